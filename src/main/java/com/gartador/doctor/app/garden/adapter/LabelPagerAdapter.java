/*
 * Supplies the tab pages listed in the static GardenFragment.tabs, choosing each fragment by the
 * tab's label id rather than its position. Ids 1 and 2 both map to HealthScienceFragment, with
 * type 0 and type 1; ids 3 and 4 map to the two article list fragments. Each fragment is created
 * once, given its label id, and reused for later requests. The page count also reads
 * GardenFragment.tabs, so that shared list must hold LabelBean objects and stay in step with the
 * pager.
 */
package com.gartador.doctor.app.garden.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.gartador.doctor.app.garden.ArticleListFragment;
import com.gartador.doctor.app.garden.ArticleListFragment2;
import com.gartador.doctor.app.garden.GardenFragment;
import com.gartador.doctor.app.garden.HealthScienceFragment;
import com.gartador.doctor.entity.LabelBean;

public class LabelPagerAdapter extends FragmentPagerAdapter {

    /**
     * One cached fragment per supported label id, each null until its id is first requested.
     */
    private HealthScienceFragment typeZeroFragment;
    private HealthScienceFragment typeOneFragment;
    private ArticleListFragment2 typeTwoFragment;
    private ArticleListFragment typeThreeFragment;

    public LabelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Elements are cast to LabelBean, so any other element type throws ClassCastException
        // here.
        LabelBean labelBean = (LabelBean) GardenFragment.tabs.get(position);
        Fragment fragment = null;
        // Ids other than 1 to 4 match no case and return null.
        switch (labelBean.getLabelId()) {
            case 1:
                // Because caching is by label id, an id yields the same instance even if its tab
                // moves to another position.
                if (typeZeroFragment == null) {
                    typeZeroFragment = new HealthScienceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("labelId", labelBean.getLabelId());
                    // Type 0 tells this page apart from id 2, which uses the same fragment class
                    // with type 1.
                    bundle.putInt("type", 0);
                    typeZeroFragment.setArguments(bundle);
                }
                fragment = typeZeroFragment;
                break;
            case 2:
                if (typeOneFragment == null) {
                    typeOneFragment = new HealthScienceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("labelId", labelBean.getLabelId());
                    bundle.putInt("type", 1);
                    typeOneFragment.setArguments(bundle);
                }
                fragment = typeOneFragment;
                break;
            case 3:
                if (typeTwoFragment == null) {
                    typeTwoFragment = new ArticleListFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("labelId", labelBean.getLabelId());
                    typeTwoFragment.setArguments(bundle);
                }
                fragment = typeTwoFragment;
                break;
            case 4:
                if (typeThreeFragment == null) {
                    typeThreeFragment = new ArticleListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("labelId", labelBean.getLabelId());
                    typeThreeFragment.setArguments(bundle);
                }
                fragment = typeThreeFragment;
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return GardenFragment.tabs.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unlike LabelFragmentPagerAdapter, this detaches pages that leave the offscreen range.
        super.destroyItem(container, position, object);
    }
}
