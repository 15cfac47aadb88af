/*
 * Hosts the two ways of adding a resident as pages of a ViewPager kept in step with a
 * CommonTabLayout: page 0 is AddPatientHandFragment and page 1 is AddPatientSearchFragment.
 * Selecting a tab moves the pager, and swiping the pager moves the tab and hides the soft
 * keyboard. Contact permissions are requested while the view is set up. The result is passed to
 * AddPatientTypePermissions, which calls back onPermissionGranted or onPermissionDenied.
 */
package com.gartador.doctor.app.patient.addpatient;

import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.TabEntity;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;

public class AddPatientTypeActivity extends BaseActivity {
    /**
     * The titles set both the tab count and the pager count, so a new title needs a matching case
     * in getItem.
     */
    private static String[] TAB_TITLES = new String[]{"手动添加", "搜索添加"};
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private TypePagerAdapter adapter;
    private InputMethodManager manager;

    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();



    public void onPermissionDenied() {
        ToastUtil.showLongToast(getString(R.string.permission_error));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_patient;
    }

    @Override
    public void initView2() {
        manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        titleBar.setTitle("新增居民");
        titleBar.setImmersive(false);
        tabLayout = findView(R.id.patient_add_tabLayout);
        viewPager = findView(R.id.viewPager);
        adapter = new TypePagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Every tab gets the same pair of launcher icons; only the titles differ.
            tabEntities.add(new TabEntity(TAB_TITLES[i], R.mipmap.ic_launcher_round, R.mipmap.ic_launcher ));
        }
        tabLayout.setTabData(tabEntities);
        viewPager.setAdapter(adapter);

        AddPatientTypePermissions.requestContactPermission(this);
    }

    @Override
    public void initData() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                manager.hideSoftInputFromWindow(tabLayout.getWindowToken(), 0);
                // Moving to the search page dismisses the hand fragment's name popup so it does
                // not stay over the other page. Once the fragment exists, getItem(0) returns the
                // cached instance rather than a new one.
                if (position == 1) {
                    ((AddPatientHandFragment)adapter.getItem(0)).refreshList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    public void onPermissionGranted() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddPatientTypePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Keeps one instance of each fragment in fields so that getItem returns the same object on
     * later calls.
     */
    private class TypePagerAdapter extends FragmentStatePagerAdapter {
        private AddPatientSearchFragment searchFragment;
        private AddPatientHandFragment handFragment;


        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // A position other than 0 or 1 returns null; getCount limits positions to the two
            // titles.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (handFragment == null) {
                        handFragment =  new AddPatientHandFragment();
                    }
                    fragment = handFragment;
                    break;
                case 1:
                    if (searchFragment == null) {
                        searchFragment = new AddPatientSearchFragment();
                    }
                    fragment = searchFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // After a configuration change the FragmentManager can restore a fragment that getItem
            // did not create. Storing what instantiateItem returns keeps the cached fields
            // pointing at the fragments actually on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                handFragment = (AddPatientHandFragment) item;
            } else if (position == 1) {
                searchFragment = (AddPatientSearchFragment) item;
            }
            return item;

        }

        /**
         * destroyItem does not call super, so pages are not removed from the FragmentManager when
         * they leave the pager's range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
