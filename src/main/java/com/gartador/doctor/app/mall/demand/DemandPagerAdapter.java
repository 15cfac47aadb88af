/*
 * Supplies the four demand-list pages, each a DemandListFragment whose "type" argument filters its
 * orders: "-1", "10", "40" and "50" for positions 0 to 3. Each fragment is created on its first
 * request and kept in a field, so later calls for the same position return the same instance.
 */
package com.gartador.doctor.app.mall.demand;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class DemandPagerAdapter extends FragmentPagerAdapter {
    private DemandListFragment fragmentProcessed;
    private DemandListFragment fragmentCompleted;

    public DemandPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 3 matches no case and returns null; getCount limits positions to
        // the four tab titles.
        Fragment f = null;
        switch (position) {
            case 0:
                if (fragmentAll == null) {
                    fragmentAll = new DemandListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "-1");
                    fragmentAll.setArguments(bundle);
                }
                f = fragmentAll;
                break;
            case 1:
                if (fragmentPending == null) {
                    fragmentPending = new DemandListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "10");
                    fragmentPending.setArguments(bundle);
                }
                f = fragmentPending;
                break;
            case 2:
                if (fragmentProcessed == null) {
                    fragmentProcessed = new DemandListFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "40");
                    fragmentProcessed.setArguments(bundle);
                }
                f = fragmentProcessed;
                break;
            case 3:
                if (fragmentCompleted == null) {
                    fragmentCompleted = new DemandListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "50");
                    fragmentCompleted.setArguments(bundle);
                }
                f = fragmentCompleted;
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        // Tied to the activity's four tab titles, which matches the four cases in getItem.
        return DoctorDemandActivity.tabTitles.length;
    }

    /**
     * Empty override that does not call super, so pages moved out of range are not detached and
     * keep their views and loaded lists.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    private DemandListFragment fragmentAll;
    private DemandListFragment fragmentPending;
}
