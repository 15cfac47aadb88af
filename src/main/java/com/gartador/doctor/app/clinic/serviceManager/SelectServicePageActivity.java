/*
 * Lets the user pick service packages to recommend, spread across tabs. Product tags are fetched
 * first; once they arrive, initTabs builds one list fragment per tag plus a leading tab with an
 * empty category, and binds them to the pager. The fragments share this activity's selectedTags
 * list, which holds the string ids of checked services; toggleTag changes it and makes every
 * fragment redraw. The search box reloads only the first tab. The complete button returns the
 * checked services of that first tab as a serializable "service" extra with RESULT_OK.
 */
package com.gartador.doctor.app.clinic.serviceManager;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.tablayout.SlidingTabLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务推荐--选择服务包
 */
public class SelectServicePageActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Stays null until tags load; loadTags sizes it to one more than the tag count before initTabs
     * fills it.
     */
    private String[] titles;

    /**
     * Index 0 always holds the empty-category tab, which search and the complete button both rely
     * on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<TagBean> tags;
    private Button completeButton;
    private EditText searchEdit;
    /**
     * Shared by reference with every fragment through getSelectedTags, so toggles are seen without
     * copying.
     */
    private List<String> selectedTags;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_service_page;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("服务推荐");
        tabLayout = (SlidingTabLayout) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.layout_content);
        completeButton = (Button) findView(R.id.btn_complete);
        searchEdit = (EditText) findView(R.id.search_edit);

        selectedTags = new ArrayList<>();
        tags = new ArrayList<>();
        loadTags();
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public void initData() {
        setOnClick(completeButton);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //  先隐藏键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(),
                            0);

                    // No tags have loaded yet, so there is no list to search; the action is still
                    // consumed.
                    if (fragments.isEmpty()) {
                        return true;
                    }
                    // Both the tab strip and the pager are moved so the results appear where the
                    // search ran.
                    tabLayout.setCurrentTab(0);
                    viewPager.setCurrentItem(0);
                    Fragment f = fragments.get(0);
                    String key = searchEdit.getText().toString();
                    if (f instanceof ServicePackageSelectFragment) {
                        ((ServicePackageSelectFragment) f).loadServices(key);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.btn_complete: {
                // Without tabs the result is an empty list, which falls through to the prompt
                // below.
                List<ClinicPackageServiceInfo> services = fragments.isEmpty() ? new ArrayList<ClinicPackageServiceInfo>()
                        : ((ServicePackageSelectFragment) fragments.get(0)).getCheckedServices();
                if (services.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("service", (Serializable) services);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(context, "请选择您要推荐的服务包");
                }
                break;
            }
        }
    }


    /**
     * With three tags, titles has length 4. Slot 0 gets the all-items title and category "", and
     * slots 1 to 3 take the name and id of tags 0 to 2.
     */
    private void initTabs() {
        for (int i = 0; i < titles.length; i++) {
            ServicePackageSelectFragment fragment = new ServicePackageSelectFragment();
            if (i == 0) {
                titles[i] = "全部";
                fragment.setCategory("");
            } else {
                titles[i] = tags.get(i - 1).getTagName();
                fragment.setCategory(tags.get(i - 1).getTagId());
            }
            fragments.add(fragment);
        }
        tabLayout.setViewPager(viewPager, titles, this, fragments);
    }


    private void loadTags() {
        ApiRequest.pageProductTags(new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(context, "服务标签加载失败");
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> response) {
                super.onNext(response);
                if (response.code.equals("000")) {
                    tags.clear();
                    tags.addAll(response.data);
                    // When no tags come back, no tabs are created and fragments stays empty.
                    if (tags.size() > 0) {
                        titles = new String[tags.size() + 1];

                        initTabs();
                    }
                }
            }
        });
    }

    /**
     * Adds the id when absent and removes it when present, so the list never holds the same id
     * twice. Each fragment then rebinds its rows so the checkboxes match.
     */
    public void toggleTag(String tag) {
        if (selectedTags.contains(tag)) {
            selectedTags.remove(tag);
        } else {
            selectedTags.add(tag);
        }

        for (Fragment f : fragments
                ) {
            if (f instanceof ServicePackageSelectFragment) {
                ((ServicePackageSelectFragment) f).onMoreClick();
            }
        }
    }

}
