/*
 * Shows a four-tab service list with a search box, a filter popup and a header of service counts
 * that can be folded. Each Enter search, tab tap, filter confirm or refresh looks up the pager
 * child for currentPosition through instantiateItem. It then calls that child's search or
 * onMoreClick with the shared keyword, filterId, filterName and filterTag fields, so those fields
 * carry the query from tab to tab. Search history is kept in shared preferences under
 * "service_search_history" as one underscore-joined string, and it is loaded into historyList each
 * time search mode starts. loadServiceCounts fills the header numbers and rewrites the tab titles
 * with a count for each status.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerPagerAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.util.LogUtil;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ServiceManagerCountBean;
import com.gartador.doctor.entity.TabEntity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;
import com.gartador.doctor.view.SuperSearchPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceManagerListFragment extends BaseFragment {

    private LinearLayout searchHistoryLayout;
    private TagFlowLayout searchHistoryFlow;
    private ImageView searchHistoryClear;
    private TextView searchCancel;
    /**
     * Backing list for the history tags. It is rebuilt from the stored string each time search
     * mode starts, and each Enter search also appends to it.
     */
    private List<String> historyList;
    /**
     * The stored history joined with "_", for example "a_b". Text that itself contains "_" is
     * split into two tags the next time it is loaded.
     */
    private String searchHistory;
    private TagAdapter<String> historyAdapter;
    private InputMethodManager inputMethodManager;

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private ServiceManagerPagerAdapter pagerAdapter;
    private LoadingDialog loadingDialog;

    private View listHeadView;
    private TextView todaySignCount1;
    private TextView allSignCount1;
    private TextView todayServiceCount1;
    private TextView allServiceCount1;

    private TextView todaySignCount2;
    private TextView allSignCount2;
    private TextView todayServiceCount2;
    private TextView allServiceCount2;

    private TextView todaySignCount3;
    private TextView allSignCount3;
    private TextView todayServiceCount3;
    private TextView allServiceCount3;

    private LinearLayout numberLayout1;
    private LinearLayout numberLayout2;
    private LinearLayout numberLayout3;
    private LinearLayout expandLayout;
    private ImageView expandArrow;
    private TextView expandState;

    private EditText searchEdit;
    private ImageView superSearchIcon;
    /**
     * Each title has one %s slot for a status count: initTabLayout fills in 0 and
     * loadServiceCounts fills in the server values, so a pending count of 3 gives "待处理(3)".
     */
    private String[] tabTitles = {"待处理(%s)", "已逾期(%s)", "跟进中(%s)", "已完成(%s)"};
    /**
     * The same list is reused: loadServiceCounts clears it, refills it in tab order and passes it
     * to setTabData again.
     */
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private SuperSearchPopup filterPopup;
    /**
     * Filter chosen in the popup. -1 with an empty name and an empty tag means no filter, which
     * also brings back the plain filter icon.
     */
    private int filterId = -1;
    private String filterName = "";// filter name
    private String filterTag = "";// filter tag

    /**
     * Last submitted search text, which tab switches and filter confirms pass on again.
     */
    private String keyword = "";// search keyword
    /**
     * Both tab taps and pager swipes update this, so lookups reach the child of the tab on screen.
     */
    private int currentPosition = 0;// current tab position

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_manager_list;
    }

    @Override
    public void initView() {
        // Created here because loadServiceCounts, which initData calls, shows this dialog;
        // initView must therefore run before initData.
        loadingDialog = new LoadingDialog(getActivity(), "正在加载中...");
        //输入法管理类
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchCancel = (TextView) findView(R.id.search_cancel);
        searchHistoryLayout = (LinearLayout) findView(R.id.search_history_layout);
        searchHistoryFlow = (TagFlowLayout) searchHistoryLayout.findViewById(R.id.search_history_flow);
        searchHistoryClear = (ImageView) searchHistoryLayout.findViewById(R.id.search_history_clear);

        historyList = new ArrayList<>();
        // The adapter wraps historyList itself, so clearing or filling that list and then calling
        // notifyDataChanged redraws the tags.
        historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sys_label_text,
                        null);
                tv.setText(o);
                return tv;
            }
        };
        searchHistoryFlow.setAdapter(historyAdapter);

        // The header holds three rows of four counts. Row 1 opens the type screen, rows 2 and 3
        // open the detail screen, and expandLayout shows or hides rows 2 and 3.
        listHeadView = findView(R.id.service_manager_list_head);
        todaySignCount1 = (TextView) listHeadView.findViewById(R.id.service_manager_today_sign1);
        allSignCount1 = (TextView) listHeadView.findViewById(R.id.service_manager_all_sign1);
        todayServiceCount1 = (TextView) listHeadView.findViewById(R.id.service_manager_today_service1);
        allServiceCount1 = (TextView) listHeadView.findViewById(R.id.service_manager_all_service1);

        todaySignCount2 = (TextView) listHeadView.findViewById(R.id.service_manager_today_sign2);
        allSignCount2 = (TextView) listHeadView.findViewById(R.id.service_manager_all_sign2);
        todayServiceCount2 = (TextView) listHeadView.findViewById(R.id.service_manager_today_service2);
        allServiceCount2 = (TextView) listHeadView.findViewById(R.id.service_manager_all_service2);

        todaySignCount3 = (TextView) listHeadView.findViewById(R.id.service_manager_today_sign3);
        allSignCount3 = (TextView) listHeadView.findViewById(R.id.service_manager_all_sign3);
        todayServiceCount3 = (TextView) listHeadView.findViewById(R.id.service_manager_today_service3);
        allServiceCount3 = (TextView) listHeadView.findViewById(R.id.service_manager_all_service3);

        numberLayout1 = (LinearLayout) listHeadView.findViewById(R.id.service_manager_number_layout1);
        numberLayout2 = (LinearLayout) listHeadView.findViewById(R.id.service_manager_number_layout2);
        numberLayout3 = (LinearLayout) listHeadView.findViewById(R.id.service_manager_number_layout3);

        expandLayout = (LinearLayout) listHeadView.findViewById(R.id.service_manager_expand_layout);
        expandArrow = (ImageView) listHeadView.findViewById(R.id.service_manager_expand_arrow);
        expandState = (TextView) listHeadView.findViewById(R.id.service_manager_expand_state);


        searchEdit = (EditText) findView(R.id.search_edit);
        searchEdit.setHint("搜索姓名/标签/服务包");
        superSearchIcon = (ImageView) findView(R.id.layout_super_search);

        // Tabs are built with zero counts before any data arrives.
        initTabLayout();
    }

    @Override
    public void initData() {
        initViewPager();
        initFilterPopup();
        loadServiceCounts();
    }

    @Override
    public void initListener() {
        setOnClick(superSearchIcon);
        setOnClick(searchHistoryClear);
        setOnClick(searchCancel);
        setOnClick(expandLayout);
        setOnClick(numberLayout1);
        setOnClick(numberLayout2);
        setOnClick(numberLayout3);

        // Gaining focus enters search mode, which reloads the history from preferences; losing
        // focus does nothing here.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSearchMode(true);
                }
            }
        });
        //搜索框的键盘搜索键点击回调
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event starts a search, so the key-up that follows it
                // does not run the search a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = searchEdit.getText().toString();
                    // The visible list receives the text even when it is empty or repeated; the
                    // next time search mode starts, the list is rebuilt from the stored string.
                    historyList.add(content);
                    if (TextUtils.isEmpty(searchHistory)) {
                        // With no stored history yet, the text becomes the whole string, even when
                        // it is empty.
                        searchHistory = content;
                    } else {
                        // The check compares against each stored entry. Empty content, or content
                        // equal to an existing entry, is not stored again.
                        if (!TextUtils.isEmpty(content) && !Arrays.asList(searchHistory.split("_")).contains(content)) {
                            searchHistory = searchHistory + "_" + content;
                        }
                    }
                    // The string is written back on every Enter, even when it has not changed.
                    SharedPrefsUtils.putSharedValue(getActivity(), "service_search_history", searchHistory);
                    LogUtil.log("mStrHistory:" + searchHistory);

                    setSearchMode(false);
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //强制隐藏键盘

                    // The pager child class has the same simple name in the fragment subpackage,
                    // hence the full name; the adapter returns the child for the current tab.
                    com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment fragment = (com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
                    if (fragment != null) {
                        // keyword is saved only when a child is found; later tab taps and filter
                        // confirms reuse it.
                        keyword = content;
                        fragment.search(keyword, filterId, filterName, filterTag);
                    }

                }
                // Returning false lets the EditText's own key handling run as well.
                return false;
            }
        });
        searchHistoryFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a tag only fills the box; the search runs when Enter is pressed.
                searchEdit.setText(historyList.get(position));
                return false;
            }
        });

    }

    private void initTabLayout() {
        tabLayout = (CommonTabLayout) findView(R.id.service_manager_tabLayout);

        for (int i = 0; i < tabTitles.length; i++) {
            // Every title starts at 0, so the second tab reads "已逾期(0)".
            String title = String.format(tabTitles[i], 0);
            tabEntities.add(new TabEntity(title, 0, 0));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position is stored before the lookup, so the child of the new tab gets the
                // current keyword and filter.
                currentPosition = position;
                viewPager.setCurrentItem(position);
                com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment fragment = (com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
                if (fragment != null) {
                    fragment.search(keyword, filterId, filterName, filterTag);
                }

            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * The popup is built only once; the null check stops a second call from replacing it and its
     * listener.
     */
    private void initFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new SuperSearchPopup(getActivity(), SuperSearchPopup.PageType.SERVICE);
            filterPopup.setListener(new SuperSearchPopup.OnSearchConfirmListener() {
                @Override
                public void onConfirm(int type, int conditionId, String name, String tag, int categoryId, String categoryName) {
                    if (filterPopup != null) {
                        filterPopup.dismiss();// search and dismiss
                    }
                    // The filter is stored before the search so that later tab taps and Enter
                    // searches reuse it.
                    filterId = conditionId;
                    filterName = name;
                    filterTag = tag;

                    // The icon shows whether a filter is active: -1 with an empty name and tag
                    // restores the default icon, and anything else shows the other icon.
                    if (conditionId == -1 && TextUtils.isEmpty(name) && TextUtils.isEmpty(tag)) {
                        superSearchIcon.setImageResource(R.mipmap.clinic_title_choose);

                    } else {
                        superSearchIcon.setImageResource(R.mipmap.clinic_title_choose_p);
                    }

                    com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment fragment = (com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
                    if (fragment != null) {
                        // Passes the values just stored, together with the current keyword.
                        fragment.search(keyword, conditionId, name, tag);
                    }
                }
            });
        }
    }

    private void initViewPager() {
        viewPager = (ViewPager) findView(R.id.service_manager_viewpager);
        // The children are managed by the activity's fragment manager, not by a child manager of
        // this fragment.
        pagerAdapter = new ServiceManagerPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab strip and the position but, unlike a tab tap, does not
                // call search on the new child.
                tabLayout.setCurrentTab(position);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.layout_super_search:// show filter popup
                if (filterPopup != null) {
                    filterPopup.showAtLocation2(superSearchIcon);
                }
                break;
            case R.id.search_cancel:
                setSearchMode(false);
                break;
            case R.id.search_history_clear:
                // Clears the stored and the shown history together and empties the search box.
                searchHistory = "";
                SharedPrefsUtils.putSharedValue(getActivity(), "service_search_history", searchHistory);
                historyList.clear();
                searchEdit.setText("");
                historyAdapter.notifyDataChanged();
                break;
            // 查看服务统计数量类型
            case R.id.service_manager_number_layout1:
                startActivity(new Intent(getActivity(), ServiceStatisticsTypeActivity.class));
                break;
            // 查看服务统计数量详情（type=1）
            case R.id.service_manager_number_layout2:
                Intent intent1 = new Intent(getActivity(), ServiceStatisticsDetailActivity.class);
                intent1.putExtra("type", 1);
                startActivity(intent1);
                break;
            // 查看服务统计数量详情（type=2）
            case R.id.service_manager_number_layout3:
                Intent intent2 = new Intent(getActivity(), ServiceStatisticsDetailActivity.class);
                intent2.putExtra("type", 2);
                startActivity(intent2);
                break;
            // 展开或者收缩
            case R.id.service_manager_expand_layout:
                // Row 2's visibility decides the direction. Rows 2 and 3 always change together,
                // and the arrow turns to 0 when they are shown and to -90 when they are hidden.
                if (numberLayout2.getVisibility() == View.GONE) {
                    numberLayout2.setVisibility(View.VISIBLE);
                    numberLayout3.setVisibility(View.VISIBLE);
                    expandState.setText("收起");
                    expandArrow.animate().rotation(0);
                } else {
                    numberLayout2.setVisibility(View.GONE);
                    numberLayout3.setVisibility(View.GONE);
                    expandState.setText("展开");
                    expandArrow.animate().rotation(-90);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK reloads the counts and the current tab; any other
        // result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            onMoreClick();
        }
    }

    /**
     * Reloads the header counts and asks the current tab's child to reload its list.
     */
    public void onMoreClick() {
        loadServiceCounts();

        com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment fragment = (com.gartador.doctor.app.home.servicemanager.fragment.ServiceManagerListFragment) pagerAdapter.instantiateItem(viewPager, currentPosition);
        if (fragment != null) {
            fragment.onMoreClick();
        }

    }


    /**
     * Dismiss search history layout
     *
     * @return true:if search history was visible, set invisible now.
     */
    public boolean dismissSearchHistory() {
        // Returns true only when the history was showing and search mode has just been left;
        // otherwise nothing changes.
        boolean dissmiss = false;
        if (searchHistoryLayout.getVisibility() == View.VISIBLE) {
            setSearchMode(false);
            dissmiss = true;
        }
        return dissmiss;
    }

    /**
     * @param start <code>true</code>:start search mode <code>false</code>:cancel search mode
     */
    private void setSearchMode(boolean start) {
        // Leaving search mode hides the history, swaps cancel for the filter icon, drops focus and
        // hides the keyboard.
        if (!start) {
            searchHistoryLayout.setVisibility(View.GONE);
            superSearchIcon.setVisibility(View.VISIBLE);
            searchCancel.setVisibility(View.GONE);
            searchEdit.clearFocus();
            // hide inputMethod
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } else {
            // The history is cleared and reloaded from preferences, so the tags match the stored
            // string: "a_b" gives the tags a and b.
            historyList.clear();
            searchHistoryLayout.setVisibility(View.VISIBLE);
            superSearchIcon.setVisibility(View.GONE);
            searchCancel.setVisibility(View.VISIBLE);
            searchHistory = (String) SharedPrefsUtils.getSharedValue(getActivity(), "service_search_history", "");
            if (!TextUtils.isEmpty(searchHistory)) {
                String[] historys = searchHistory.split("_");
                historyList.addAll(Arrays.asList(historys));
            }
            LogUtil.log("mStrHistory:" + searchHistory);
            historyAdapter.notifyDataChanged();
        }
    }

    // 加载服务统计数量
    private void loadServiceCounts() {
        // The dialog is dismissed on both the completion path and the error path.
        loadingDialog.show();
        ApiRequest.serviceManagerCount(new HttpResultSubscriber<ServiceManagerCountBean>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<ServiceManagerCountBean> serviceManagerCountBeanHttpResult) {
                // Only code "000" updates the header and the tabs; any other code shows
                // errorMessage in a toast.
                if (serviceManagerCountBeanHttpResult.code.equals("000")) {
                    ServiceManagerCountBean data = serviceManagerCountBeanHttpResult.data;
                    // 服务统计
                    todaySignCount1.setText(String.valueOf(data.getToDaySignNum()));
                    allSignCount1.setText(String.valueOf(data.getTotalSignNum()));
                    todayServiceCount1.setText(String.valueOf(data.getToDayServiceNum()));
                    allServiceCount1.setText(String.valueOf(data.getTotalServiceNum()));
                    // 家庭服务统计
                    todaySignCount2.setText(String.valueOf(data.getFamilytoDaySignNum()));
                    todayServiceCount2.setText(String.valueOf(data.getFamilytoDayServiceNum()));
                    allServiceCount2.setText(String.valueOf(data.getFamilyServiceNum()));
                    allSignCount2.setText(String.valueOf(data.getFamilySignNum()));
                    // 私人服务统计
                    todaySignCount3.setText(String.valueOf(data.getPersonaltoDaySignNum()));
                    todayServiceCount3.setText(String.valueOf(data.getPersonaltoDayServiceNum()));
                    allServiceCount3.setText(String.valueOf(data.getPersonalServiceNum()));
                    allSignCount3.setText(String.valueOf(data.getPersonalSignNum()));
                    // Tab数量统计
                    tabEntities.clear();
                    String title1 = String.format(tabTitles[0], data.getPendingNum());
                    tabEntities.add(new TabEntity(title1, 0, 0));

                    String title2 = String.format(tabTitles[1], data.getOverdueNum());
                    tabEntities.add(new TabEntity(title2, 0, 0));

                    String title3 = String.format(tabTitles[2], data.getFollowUpNum());
                    tabEntities.add(new TabEntity(title3, 0, 0));

                    String title4 = String.format(tabTitles[3], data.getCompleteSignNum());
                    tabEntities.add(new TabEntity(title4, 0, 0));

                    tabLayout.setTabData(tabEntities);
                } else {
                    ToastUtil.showToast(getActivity(), serviceManagerCountBeanHttpResult.errorMessage);
                }
            }
        });
    }

}
