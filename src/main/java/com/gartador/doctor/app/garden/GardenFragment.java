/*
 * Fetches a list of labels, shows them as tabs in a CommonTabLayout and pages through them with a
 * ViewPager whose LabelPagerAdapter is created only after the labels arrive. The two listeners set
 * in initData keep tab taps and page swipes in step, and each page selection logs the tab title.
 * The labels live in the public static tabs list, which each successful fetch clears and refills
 * before the tabs and adapter are rebuilt; the page whose label id is 2 is then preselected.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.LabelPagerAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.LabelBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
* 花园功能
* 获取Label 放入 tab指示器中
* */
public class GardenFragment extends BaseFragment {

    private CommonTabLayout tabLayout;  //标签指示器
    private ViewPager viewPager;
    private LabelPagerAdapter pagerAdapter;

    /**
     * Static, so every instance shares it and each successful label fetch replaces its contents.
     */
    public static ArrayList<ITabEntity> tabs = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doctor_graden;
    }

    @Override
    public void initView() {

        viewPager = findView(R.id.garden_pager);
        tabLayout = findView(R.id.garden_tabLayout);
        // Keeps up to four pages on each side of the current one alive, so their content is not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void initData() {

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // setCurrentItem fires onPageSelected, which logs the selected tab title for taps
                // and swipes alike.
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

                // Indexes tabs by page position, so it relies on the pager adapter having the same
                // order and size as tabs.
                MobclickAgent.onEvent(GardenFragment.this.getActivity(), "garden_tab", tabs.get(position).getTabTitle());

                // Mirrors a swipe back into the tab indicator.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void lazyLoad() {

        onMoreClick();  //开始懒加载 获取labels
    }

    @Override
    public void onViewClick(View view) {

    }

    /*
    * 加载指示器标签*/
    private void onMoreClick() {
        // Failures are ignored, leaving any earlier tabs and pager in place.
        ApiRequest.getLabels(1, "", new HttpResultSubscriber<List<LabelBean>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HttpResult<List<LabelBean>> response) {
                if (response.code.equals("000")) {

                    // tabs is refilled before setTabData and before the new adapter is created and
                    // set.
                    tabs.clear();
                    tabs.addAll(response.data);
                    tabLayout.setTabData(tabs);
                    pagerAdapter = new LabelPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);

                    // Preselects the tab whose label id is 2; if several match the last one wins,
                    // and if none match nothing is selected here.
                    for (int i = 0; i< response.data.size(); i++){
                        if(response.data.get(i).getLabelId() == 2){
                            viewPager.setCurrentItem(i);
                            tabLayout.setCurrentTab(i);
                        }
                    }
                }
            }
        });
    }
}
