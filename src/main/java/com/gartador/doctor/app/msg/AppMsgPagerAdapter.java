/*
 * Supplies the fragments for the message screen's two pages: position 0 is the notification list
 * and position 1 is the comment list. Each fragment is created the first time its position is
 * requested and kept in a field, so later requests for that position return the same instance.
 */
package com.gartador.doctor.app.msg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gartador.doctor.common.BaseFragment;

/**
 * app通知和评论的adapter
 */

public class AppMsgPagerAdapter extends FragmentPagerAdapter {

    private NotifyListFragment notifyFragment;
    private CommentListFragment commentFragment;

    public AppMsgPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position other than 0 or 1.
        BaseFragment fragment = null;
        switch (position) {
            case 0://通知
                if (notifyFragment == null) {
                    notifyFragment = new NotifyListFragment();
                }
                fragment = notifyFragment;
                break;
            case 1:
                if (commentFragment == null) {
                    commentFragment = new CommentListFragment();
                }
                fragment = commentFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return AppMsgActivity.titles.length;
    }
}
