/*
 * Supplies the two report pages: position 0 is the report list and position 1 the reminder
 * fragment. Each fragment is created on first request and cached in a field, so later getItem
 * calls return the same instance. destroyItem is overridden to do nothing, so pages are kept when
 * they scroll out of view.
 */
package com.gartador.doctor.app.home.report_remind;

import com.gartador.doctor.common.BaseFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

//报告管理Adapter
public class ReportPagerAdapter extends FragmentPagerAdapter {

    private ReportListFragment listFragment;
    private ReportRemindFragment remindFragment;

    public ReportPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 produce a fragment; any other position returns null, and getCount
        // keeps requests within those two.
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                if (listFragment == null) {
                    listFragment = new ReportListFragment();
                }
                fragment = listFragment;
                break;
            case 1:
                if (remindFragment == null) {
                    remindFragment = new ReportRemindFragment();
                }
                fragment = remindFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Not calling super means FragmentPagerAdapter never detaches the fragment, so its view and
     * loaded data stay alive when the user switches pages.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {//空方法，取消销毁item
    }
}
