/*
 * Supplies four statistics tabs for one service, each a ServiceStatisticsListFragment given the
 * service id and a list type from 1 to 4 equal to its position plus one. Fragments are built on
 * first request and kept in fields. Because destroyItem is left empty, each tab keeps its fragment
 * for the life of this adapter.
 */
package com.gartador.doctor.app.home.servicemanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.gartador.doctor.app.home.newservice.QuickAddActivity;
import com.gartador.doctor.app.home.servicemanager.ServiceStatisticsListFragment;

/**
 * 患者服务统计页面,加载的Fragment
 */
public class ServicePagerAdapter extends FragmentStatePagerAdapter{

    private ServiceStatisticsListFragment fragmentOne;
    private ServiceStatisticsListFragment fragmentTwo;
    private ServiceStatisticsListFragment fragmentThree;
    private ServiceStatisticsListFragment fragmentFour;

    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int serviceId = 1;
    public ServicePagerAdapter(FragmentManager fm,int serviceId) {
        super(fm);
        this.serviceId = serviceId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from QuickAddActivity.tabTitles by position, so that array needs at least
        // four entries.
        return QuickAddActivity.tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 to 3 are handled and any other position returns null; getCount keeps
        // the pager within that range.
        switch (position) {
            case 0:
                if (fragmentOne == null) {
                    fragmentOne = new ServiceStatisticsListFragment();
                    fragmentOne.setQueryParams(serviceId,1);
                }
                fragment = fragmentOne;
                break;
            case 1:
                if (fragmentTwo == null) {
                    fragmentTwo = new ServiceStatisticsListFragment();
                    fragmentTwo.setQueryParams(serviceId,2);
                }
                fragment = fragmentTwo;
                break;
            case 2:
                if (fragmentThree == null) {
                    fragmentThree = new ServiceStatisticsListFragment();
                    fragmentThree.setQueryParams(serviceId,3);
                }
                fragment = fragmentThree;
                break;
            case 3:
                if (fragmentFour == null) {
                    fragmentFour = new ServiceStatisticsListFragment();
                    fragmentFour.setQueryParams(serviceId,4);
                }
                fragment = fragmentFour;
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
        return 4;
    }

    /**
     * Does nothing, so the base class never removes a page's fragment when the page leaves the
     * pager's range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
