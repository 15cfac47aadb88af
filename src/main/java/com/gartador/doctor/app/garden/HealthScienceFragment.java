/*
 * Shows the child labels of the label id given in its arguments as sliding tabs over a ViewPager
 * of article lists, and drives a filter popup for the current tab. lazyLoad fetches the children
 * through onMoreClick, which rebuilds labels and the LabelFragmentPagerAdapter; when labelId is 2
 * it then fetches a further level for a tab through loadChildLabels. The first successful child
 * fetch creates the ScienceChoosePopup and later ones replace its labels. Tapping the choose view
 * shows the popup, and its completion callback passes the chosen mode and label ids to the current
 * page's ArticleFragment through filter.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.tablayout.SlidingTabLayout;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.LabelFragmentPagerAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.LabelBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
* 在fragment中嵌套文章列表
* */

public class HealthScienceFragment extends BaseFragment implements ScienceChoosePopup.OnChooseListener {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private LabelFragmentPagerAdapter pagerAdapter;
    private LinearLayout chooseView;

    private ScienceChoosePopup popup;

    /**
     * Parent id for the tab fetch; 1 adds a leading "全部" tab with id -1, and 2 turns on
     * child-label loading for the popup.
     */
    private int labelId = -1;
    /**
     * Tab-ordered labels, indexed by position in both the tab and page listeners.
     */
    private ArrayList<LabelBean> labels = new ArrayList<>();
    /**
     * Read from the "type" argument and passed unchanged to LabelFragmentPagerAdapter.
     */
    private int type = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_science;
    }

    @Override
    public void initView() {

        labelId = getArguments().getInt("labelId", 0);
        type = getArguments().getInt("type", 0);

        tabLayout = findView(R.id.health_science_tabLayout);
        viewPager = findView(R.id.health_science_pager);
        chooseView = findView(R.id.health_science_choose);
    }

    @Override
    public void initData() {

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // labels is indexed by tab position, including the added "全部" entry when labelId
                // is 1.
                // Filter labels are fetched only under parent 2 and only for the tab with id 12.
                // Other tabs keep whatever labels the popup last held.
                if (labelId == 2 && labels.get(position).getLabelId() == 12) {
                    //切换二级栏位时获取三级栏位内容
                    loadChildLabels(position);
                }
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

                MobclickAgent.onEvent(HealthScienceFragment.this.getActivity(), "garden_tab", labels.get(position).getTabTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setOnClick(chooseView);
    }

    @Override
    public void lazyLoad() {

        // Re-read before the fetch so the request uses the current argument value.
        labelId = getArguments().getInt("labelId", 0);

        onMoreClick();  //开始懒加载 根据labelId获取标签
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.health_science_choose:
                MobclickAgent.onEvent(getActivity(), "garden_screen");
                // The popup exists only after loadChildLabels has succeeded once, so before that a
                // tap only logs the event.
                if (popup != null) {

                    popup.show(tabLayout);
                }
                break;
            default:
                break;
        }
    }

    /*
    * 点击完成，标签，视频/图片筛选功能
    * */
    @Override
    public void onChoose(boolean complete) {
        // Only a page that is an ArticleFragment is filtered; the popup's mode string becomes its
        // keyword and the comma-joined ids its label filter.
        if (complete) {

            //过滤 - 更新ArticleFragment
            if (pagerAdapter.getItem(tabLayout.getCurrentTab()) instanceof ArticleFragment) {
                ((ArticleFragment) pagerAdapter.getItem(tabLayout.getCurrentTab()))
                        .filter(popup.getModeValue(), popup.getSelectedIds());
            }
            popup.dismiss();
        } else {
            // Cancel only closes the popup; its check boxes keep whatever the user set.
            popup.dismiss();
        }
    }

    /*
    * 以LabelId作为父类id获取标签界面
    * */
    private void onMoreClick() {

        // The parent id is sent as a string, so labelId 2 becomes "2".
        ApiRequest.getLabels(2, "" + labelId, new HttpResultSubscriber<List<LabelBean>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(HttpResult<List<LabelBean>> response) {
                if (response.code.equals("000")) {

                    labels.clear();

                    if (labelId == 1) {
                        LabelBean labelBean = new LabelBean();
                        labelBean.setLabelName("全部");
                        labelBean.setLabelId(-1);
                        labels.add(labelBean);
                    }
                    labels.addAll(response.data);

                    // Keeps every tab's page alive; with 6 labels the limit is 6.
                    viewPager.setOffscreenPageLimit(labels.size());

                    pagerAdapter = new LabelFragmentPagerAdapter(getChildFragmentManager(), type, labelId, labels);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);

                    // Tab 0's children are loaded here; the tab listener covers later selections,
                    // and only for label id 12.
                    if (labelId == 2) {
                        //初始化界面时，获取第一个标签之下的所有标签内容
                        loadChildLabels(0);
                    }
                }
            }
        });
    }

    /*
    * 点击tab栏刷新 筛选内容
    * */
    private void loadChildLabels(int position) {

        // Fetches the children of the label at that tab position, using the same request kind as
        // the tab fetch.
        ApiRequest.getLabels(2, "" + labels.get(position).getLabelId(), new HttpResultSubscriber<List<LabelBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(HttpResult<List<LabelBean>> response) {
                if (response.code.equals("000")) {

                    // Created once with this fragment as its listener; later responses only
                    // replace its labels.
                    if (popup == null) {
                        popup = new ScienceChoosePopup(getActivity());
                        popup.setListener(HealthScienceFragment.this);
                    }
                    popup.setLabels(response.data);
                }
            }
        });
    }
}
