/*
 * Supplies one tab page per label, creating each page's fragment on first request and caching it
 * by position. Labels with either of two fixed names get a LabelListFragment, and all others get
 * an ArticleFragment whose display type depends on the label. Each fragment receives the
 * first-level id under "first" and its own label id under "second".
 */
package com.gartador.doctor.app.garden.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.gartador.doctor.app.garden.ArticleFragment;
import com.gartador.doctor.app.garden.LabelListFragment;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.LabelBean;

import java.util.ArrayList;

public class LabelFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The length is fixed at construction from labels.size(), giving one slot per position.
     */
    private BaseFragment[] fragments;
    private ArrayList<LabelBean> labels;
    private int firstLevelId;
    private int mode = 0;

    public LabelFragmentPagerAdapter(FragmentManager fm, int mode, int firstLevelId, ArrayList<LabelBean> labels) {
        super(fm);
        fragments = new BaseFragment[labels.size()];
        this.firstLevelId = firstLevelId;
        this.labels = labels;
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragments[position] != null) {
            fragment = fragments[position];
        } else {
            // The name must equal one of the two strings exactly, so the comparison is sensitive
            // to case and whitespace.
            if (labels.get(position).getLabelName().equals("用药指导") || labels.get(position).getLabelName().equals("用药参考")) {
                LabelListFragment fragment1 = new LabelListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("first", firstLevelId);
                bundle.putInt("second", labels.get(position).getLabelId());
                fragment1.setArguments(bundle);
                fragment = fragment1;
                fragments[position] = fragment1;
            } else {
                ArticleFragment articleFragment = new ArticleFragment();
                Bundle bundle = new Bundle();
                // Display type 2 is chosen when the name contains POCT in any case or the id is
                // 12, so "poct items" gives 2, while "news" with id 5 gives 1.
                if (labels.get(position).getLabelName().toUpperCase().contains("POCT") ||
                        labels.get(position).getLabelId() == 12) {
                    bundle.putInt("showType", 2);
                } else {
                    bundle.putInt("showType", 1);
                }
                bundle.putInt("first", firstLevelId);
                bundle.putInt("second", labels.get(position).getLabelId());
                articleFragment.setArguments(bundle);
                fragment = articleFragment;
                fragments[position] = articleFragment;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab text comes from tabTitle, not from labelName.
        return labels.get(position).getTabTitle();
    }

    /**
     * This does not call the superclass, so pages scrolled out of range stay attached to the
     * FragmentManager instead of being detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
