/*
 * Supplies a ViewPager with pages taken from a caller-owned list of fragments, so page order and
 * count follow that list exactly.
 */
package com.gartador.doctor.app.clinic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartador.doctor.common.BaseFragment;

import java.util.List;

public class ClinicPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public ClinicPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager shows nothing and has no position to ask
        // getItem for.
        return fragments == null ? 0 : fragments.size();
    }
}
