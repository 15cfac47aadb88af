/*
 * Supplies the two pages of QuickAddActivity. Each fragment is created on its first request and
 * cached in a field, so every getItem call for a position returns the same instance.
 * QuickAddActivity depends on this to forward results and the back key to the live second page.
 */
package com.gartador.doctor.app.home.newservice.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.home.newservice.QuickAddActivity;
import com.gartador.doctor.app.home.newservice.fragment.SignServiceFragment;
import com.gartador.doctor.app.home.servicemanager.ServiceManagerListFragment;
import com.gartador.doctor.common.BaseFragment;

public class QuickAddPagerAdapter extends FragmentStatePagerAdapter {

    private SignServiceFragment newServiceFragment;
    private ServiceManagerListFragment serviceManagerFragment;

    public QuickAddPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles come from QuickAddActivity.tabTitles, while the fragment's "title" argument
        // comes from MainActivity.pageTitles at the same index.
        return QuickAddActivity.tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                if (newServiceFragment == null) {
                    newServiceFragment = new SignServiceFragment();
                    //传参
                    Bundle bundle = new Bundle();
                    // Arguments are set only once, at creation, before the fragment is attached.
                    bundle.putString("title", MainActivity.pageTitles[position]);
                    bundle.putString("app_mode", "mode_doctor");
                    newServiceFragment.setArguments(bundle);
                }
                fragment = newServiceFragment;
                break;
            case 1:
                if (serviceManagerFragment == null) {
                    serviceManagerFragment = new ServiceManagerListFragment();
                    //传参
                    Bundle bundle = new Bundle();
                    bundle.putString("title", MainActivity.pageTitles[position]);
                    bundle.putString("app_mode", "mode_doctor");
                    serviceManagerFragment.setArguments(bundle);
                }
                fragment = serviceManagerFragment;
                break;
        }
        // Positions other than 0 and 1 return null.
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * The empty body skips the superclass, which would remove the fragment and save its state.
     * Pages leaving the offscreen range therefore stay attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return QuickAddActivity.tabTitles.length;
    }
}
