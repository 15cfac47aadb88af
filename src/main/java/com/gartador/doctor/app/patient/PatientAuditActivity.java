/*
 * Lists family-signing requests waiting for the doctor in two tabs: tab 0 is pending audit and tab
 * 1 is pending archive. Each tab is fetched from the server by its tab index and cached in its own
 * list. The adapter always renders displayedList, which is refilled from the selected tab's cache,
 * and switching to a tab whose cache is empty triggers a fetch. Tapping a row on tab 0 opens
 * PatientAuditDetailActivity, and a RESULT_OK coming back from it reloads the list. The row button
 * approves directly through handleAudit, which reloads on success, and pull-to-refresh also
 * reloads the selected tab.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.PtrHandler;
import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.CustomHintDialog;
import com.gartador.doctor.app.patient.adapter.PatientAuditAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.PatientAuditInfo;
import com.gartador.doctor.entity.TabEntity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class PatientAuditActivity extends BaseActivity {

    /**
     * The index in this array is both the tab position and the type sent to the server: 0 is
     * pending audit and 1 is pending archive.
     */
    private static String[] tabTitles = {"待审核", "待建档"};
    private RecyclerView recyclerView;
    private LinearLayout tipLayout;
    private PatientAuditAdapter adapter;
    private List<PatientAuditInfo> pendingAuditList; //待审核
    private List<PatientAuditInfo> pendingArchiveList; //待建档
    /**
     * The adapter is built on this same list instance. It is assigned only in initView2, and later
     * updates clear and refill it in place before calling notifyDataSetChanged.
     */
    private List<PatientAuditInfo> displayedList; //界面显示
    private CommonTabLayout tabLayout;
    /**
     * loadSignAuditList reads this when the request is sent. The result is stored under that tab
     * and shown only if that tab is still selected when the response arrives.
     */
    private int selectedTab = 0;
    private CustomHintDialog tipDialog;
    private ArrayList<ITabEntity> tabEntities = new ArrayList<>();
    private PtrFrameLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_audit;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("待审核签约");
        tabLayout = (CommonTabLayout) findView(R.id.patient_audit_tabLayout);
        recyclerView = (RecyclerView) findView(R.id.patient_audit_list);
        tipLayout = (LinearLayout) findView(R.id.patient_audit_tip);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        displayedList = new ArrayList<>();
        pendingAuditList = new ArrayList<>();
        pendingArchiveList = new ArrayList<>();

        adapter = new PatientAuditAdapter(displayedList);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);
        recyclerView.setAdapter(adapter);
        refreshLayout = (PtrFrameLayout) findView(R.id.patient_audit_list_ptrframelayout);
        refreshLayout.setPullToRefresh(true);
        // One tab entity is made per title, so the tab count follows tabTitles, and every tab gets
        // the same pair of icons.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], R.mipmap.ic_launcher_round, R.mipmap.ic_launcher));
        }
        tabLayout.setTabData(tabEntities);

        // The first load runs with selectedTab still 0, so it fills the pending-audit tab.
        loadSignAuditList();
    }

    @Override
    public void initData() {
        adapter.setOnButtonClickListener(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadSignAuditList();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {//list item监听
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only pending-audit rows open the detail screen; taps on pending-archive rows do
                // nothing. Request code 100 is not checked in onActivityResult.
                if (selectedTab == 0) {
                    Intent intent = new Intent(context, PatientAuditDetailActivity.class);
                    intent.putExtra("patientId", displayedList.get(position).getPatientId());
                    startActivityForResult(intent, 100);
                }
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selectedTab = position;
                // The new tab index is passed to the adapter before its rows are replaced.
                adapter.setState(selectedTab);
                if (selectedTab == 0) {
                    tipLayout.setVisibility(View.GONE);
                    // A non-empty cache is shown without a request. An empty one, for example on a
                    // tab never loaded yet, is fetched instead, and the handler shows it because
                    // selectedTab already equals this tab when the request is sent.
                    if (pendingAuditList.size() > 0) {
                        displayedList.clear();
                        displayedList.addAll(pendingAuditList);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadSignAuditList();
                    }
                } else if (selectedTab == 1) {
                    tipLayout.setVisibility(View.VISIBLE);
                    if (pendingArchiveList.size() > 0) {
                        displayedList.clear();
                        displayedList.addAll(pendingArchiveList);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadSignAuditList();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.patient_audit_state:
                // The tag must be an Integer holding the row position in displayedList, or the
                // cast throws. It therefore refers to whichever tab is currently showing.
                int index = (int) v.getTag(); //获取该条目位置
                String memberId = displayedList.get(index).getPatientId();
                // The row button always sends approval action 1; refusal with action 3 is sent
                // only from the detail screen.
                handleAudit(memberId, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, such as the one the detail screen sets after handling an audit, reloads
        // the currently selected tab.
        if (resultCode == RESULT_OK) {
            loadSignAuditList();
        }
    }

    /**
     * 获取待处理(审核、建档)
     * <p>
     * 请求参数 type(0.待审核、1.待建档)
     */
    private synchronized void loadSignAuditList() {
        loadingDialog.show();
        // The tab is captured so a response is filed under the tab it was requested for. Example:
        // request tab 0, switch to tab 1, then the response arrives; pendingAuditList is refilled
        // but displayedList keeps tab 1's rows.
        final int requestTab = selectedTab;
        ApiRequest.getSignAuditing(requestTab, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((HttpResult<List<PatientAuditInfo>>) o);
            }

            @Override
            public void onCompleted() {
                // Both end paths stop the pull-to-refresh animation and dismiss the loading
                // dialog, whichever of them started the load.
                refreshLayout.refreshComplete();
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.refreshComplete();
                loadingDialog.dismiss();
            }

            public void handleResult(HttpResult<List<PatientAuditInfo>> result) {
                if (result.code.equals("000")) {
                    if (requestTab == 0) {
                        pendingAuditList.clear();
                        pendingAuditList.addAll(result.data);
                    } else if (requestTab == 1) {
                        pendingArchiveList.clear();
                        pendingArchiveList.addAll(result.data);
                    }
                    if (requestTab == selectedTab && (requestTab == 0 || requestTab == 1)) {
                        displayedList.clear();
                        displayedList.addAll(requestTab == 0 ? pendingAuditList : pendingArchiveList);
                    }
                    // This runs even when the tab no longer matches, in which case it only redraws
                    // the unchanged rows.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    /**
     * 处理待办(审核、建档)
     * <p>
     * action 审核状态(1.审核通过、3.拒绝)
     */

    private void handleAudit(String signServiceId, int action) {
        // The message stays on the shared loadingDialog afterwards, since loadSignAuditList shows
        // the dialog without resetting its message.
        loadingDialog.setMessage("正在处理...");
        loadingDialog.show();
        ApiRequest.handlingSignAuditing(signServiceId, action, "", new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "处理失败");
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "处理成功");
                    // On success the selected tab is reloaded, and RESULT_OK is set for whatever
                    // started this activity.
                    loadSignAuditList();
                    setResult(RESULT_OK);
                } else if (result.code.equals("001")) {
                    // Code 001 shows a hint dialog that is created once and reused. Closing it
                    // reloads the list and sets RESULT_OK, the same as on success.
                    if (tipDialog == null) {
                        tipDialog = new CustomHintDialog(context, new CustomHintDialog.CloseListener() {
                            @Override
                            public void onClose(Dialog dialog) {
                                tipDialog.dismiss();
                                loadSignAuditList();
                                setResult(RESULT_OK);
                            }
                        });
                    }
                    tipDialog.show();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }
}
