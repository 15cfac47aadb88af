/*
 * Lets the user pick residents from a paged, searchable server list and returns the picks to the
 * caller. initView reads the "single" flag and any earlier picks from the "list" extra, then
 * requests page 1. initData wires search on Enter, pull-to-refresh, load-more and row taps, and
 * each of these adjusts keyword or page before calling loadPatients. Picks live in
 * selectedPatients, separate from the loaded rows in allPatients, and each load re-checks rows
 * that match a pick. The title bar action removes duplicate picks by patientId and returns them as
 * RESULT_OK under "list".
 */
package com.gartador.doctor.app.patient.creategroup;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.PatientInfo.PatientBean;
import com.gartador.doctor.http.ApiRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 描述：
 * 选择患者
 */

public class ChoosePatientActivity extends BaseActivity {

    /**
     * Rows loaded so far across pages. The adapter holds this same list, so changes here only need
     * a notify call.
     */
    private List<PatientBean> allPatients;
    /**
     * Picks survive searches, refreshes and paging, so they can include beans that are no longer
     * loaded.
     */
    private List<PatientBean> selectedPatients;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PatientSelectAdapter adapter;
    /**
     * In single mode the checkmark is tracked by the adapter's checkedPosition rather than each
     * bean's checked flag.
     */
    private boolean single = false;
    /**
     * 1-based page sent by loadPatients. It is stepped back when a later page fails.
     */
    private int page = 1;
    /**
     * Search text sent with every request. It is updated only when Enter is pressed, with spaces
     * removed.
     */
    private String keyword = "";
    private EditText searchEdit;
    private String separator = ",";

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_patient;
    }

    @Override
    public void initView() {
        single = getIntent().getBooleanExtra("single", false);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.choose_group_list_refresh);
        recyclerView = (RecyclerView) findView(R.id.choose_group_list);
        searchEdit = (EditText) findView(R.id.search_edit);
        searchEdit.setHint("搜索姓名/身份证/手机号/居民码");
        ViewUtil.setNoSpaceFilter(searchEdit);
        ImageView search = (ImageView) findView(R.id.layout_super_search);
        search.setVisibility(View.GONE);

        titleBar.setTitle("选择居民");
        titleBar.addAction(new TitleBar.TextAction(getResources().getString(R.string.dl_ok)) {
            @Override
            public void performAction(View v) {
                // An empty selection is refused with a toast. Otherwise duplicates are removed
                // before the list goes back to the caller.
                if (selectedPatients.size() <= 0) {
                    ToastUtil.showLongToast("请选择至少一名患者");
                } else {
                    //去掉重复数据
                    removeDuplicates();
                    Intent i = new Intent();
                    i.putExtra("list", ((Serializable) selectedPatients));
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
        allPatients = new ArrayList<>();
        adapter = new PatientSelectAdapter(allPatients, single);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary,
                R.color.colorPrimaryDark);
        // Earlier picks passed in by the caller. Without them the selection starts empty.
        selectedPatients = (List<PatientBean>)
                getIntent().getSerializableExtra("list");
        if (selectedPatients == null) {
            selectedPatients = new ArrayList<>();
        }
        loadPatients();
    }

    @Override
    public void initData() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索按钮
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent
                 .ACTION_DOWN) {
                    //点击搜索的时候隐藏软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // A new search restarts from page 1, so loadPatients clears the old rows
                    // before adding results.
                    keyword = searchEdit.getText().toString().replace(" ","");
                    page = 1;
                    loadPatients();
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshLayout.setRefreshing(true);
                loadPatients();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances the page before the request, and loadPatients undoes this on failure.
                page ++ ;
                loadPatients();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int
             position) {
                // Toggles the tapped bean in selectedPatients, and remove relies on PatientBean
                // equality. In single mode a new pick first clears the others, and the checkmark
                // moves through setCheckedPosition instead of the bean flag.
                PatientBean item = allPatients.get(position);
                if (item.isChecked()) {
                    selectedPatients.remove(item);
                } else {
                    if (single) {
                        selectedPatients.clear();
                    }
                    selectedPatients.add(item);
                }
                if (!single) {
                    item.setChecked(!item.isChecked());
                } else {
                    ChoosePatientActivity.this.adapter.setCheckedPosition(position);
                }
                ChoosePatientActivity.this.adapter.notifyItemChanged(position);
            }
        });
    }

    //去掉重复数据
    private void removeDuplicates() {
        // Keeps the first bean seen for each patientId, in order: picks with ids 3, 5, 3 become 3,
        // 5. isSame stays true only when no kept bean already has that id.
        List<PatientBean> newList = new ArrayList<>();
        for (PatientBean i : selectedPatients) {
            if (newList.size() > 0) {
                boolean isSame = true;
                for (PatientBean j : newList) {
                    if (j.getPatientId() == (i.getPatientId())) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) {
                    newList.add(i);
                }
            } else {
                newList.add(i);
            }
        }
        selectedPatients.clear();
        selectedPatients.addAll(newList);
    }

    @Override
    public void processClick(View v) {

    }

    /**
     * Fetches 10 rows for the current keyword and page. Page 1 replaces all rows, and later pages
     * append. Load-more closes once page reaches totalPage or an empty page arrives: page 3 of 3
     * calls loadMoreEnd, while page 2 of 3 calls loadMoreComplete.
     */
    private void loadPatients() {
        ApiRequest.searchAllPatient(keyword, page, 10, new Subscriber<HttpResult<PatientInfo>>() {
            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                // A failed first page ends load-more. A failed later page steps page back, so the
                // next load-more retries the same page.
                if (page == 1) {
                    adapter.loadMoreEnd();
                } else {
                    page--;
                    adapter.loadMoreFail();
                }
                e.printStackTrace();
                ToastUtil.showToast(context, "获取居民列表失败");
            }

            @Override
            public void onCompleted() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(HttpResult<PatientInfo> result) {
                if (result.code.equals("000")) {
                    int totalPage = result.data.getTotalPage();
                    if (page == 1) {
                        allPatients.clear();
                    }
                    allPatients.addAll(result.data.getList());
                    //把已经选择的数据选中
                    if (selectedPatients.size() > 0) {
                        for (int i = 0; i < allPatients.size(); i++) {
                            if (selectedPatients.contains(allPatients.get
                             (i))) { //包含该数据
                                if (!single) {
                                    allPatients.get(i).setChecked(true);
                                } else {
                                    // In single mode, if several rows match, the last matching
                                    // index is the one left checked.
                                    adapter.setCheckedPosition(i);
                                }
                            }
                        }
                    }
                    if (page < totalPage && result.data.getList().size()
                     != 0) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }
}
