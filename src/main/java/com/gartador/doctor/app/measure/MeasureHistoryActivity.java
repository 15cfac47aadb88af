/*
 * Shows one patient's measurement records as a paged list. A line chart sits above the list for
 * most check types, and a calendar panel lets the user pick a date range. initView2 reads
 * patientId and patientName from the intent, builds the views and loads page 1; when that load
 * completes, the patient's medical info is fetched into the check-type popup. The fields
 * checkType, startDate, endDate and pageIndex hold the query state. Picking a type, confirming a
 * date range or scrolling to the end updates them and calls loadMeasureList, which replaces or
 * appends records and redraws the chart.
 */
package com.gartador.doctor.app.measure;

import aio.yftx.library.KeyValue;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.util.StatusBarUtils;
import aio.yftx.library.view.TitleBar;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.gartador.doctor.MessageCodes;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ChartValuePopup;
import com.gartador.doctor.app.dialog.CheckTypePopup;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.LineChartHelper;
import com.gartador.doctor.util.LogUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.ChartListInfo;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.PatientMedicalInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.view.calendarlibrary.CalendarList;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Describe:测量历史
 */
public class MeasureHistoryActivity extends BaseActivity implements BaseQuickAdapter.LoadMoreListener {
    private Button sureButton;
    private LinearLayout checkItemLayout;
    private LinearLayout dateLayout;
    private LinearLayout calendarLayout;
    private TextView checkNameText;
    private TextView checkDateText;
    private RecyclerView recyclerView;
    private CalendarList calendarList;
    private RadioGroup radioGroup;
    private LineChart lineChart;
    private LinearLayout chartLayout;
    private View dividerLine;
    private TextView startDateText;
    private TextView endDateText;
    /**
     * Built over the same records list object, so clearing or adding to records and then calling
     * notifyDataSetChanged is how the list on screen changes.
     */
    private MeasureHistoryAdapter adapter;

    private CheckTypePopup checkItemPopup;

    /**
     * Shows one record when a chart point is tapped; it is created here and again lazily if it is
     * ever null.
     */
    private ChartValuePopup detailPopup;

    /**
     * These two title-bar actions swap each other out: fullScreenAction requests landscape and
     * hides the list, and zoomAction requests portrait and shows the list again.
     */
    private TitleBar.TextAction fullScreenAction;
    private TitleBar.ImageAction zoomAction;

    private String patientId = "";
    private String patientName = "";
    /**
     * Both dates go to measureList exactly as held; they change only when btnSure is pressed or
     * the rb0 option resets them to empty.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * Holds every loaded page in request order. A chart entry's x value is used as an index into
     * this list.
     */
    private List<CheckDataBean> records;
    /**
     * The page most recently requested. Responses compare their own page with it to drop stale
     * results, and onError steps it back.
     */
    private int pageIndex = 1;

    /**
     * True while the list and chart are shown, false while the calendar panel is shown; layoutDate
     * and btnSure flip it, and layoutCheckItem sets it back to true.
     */
    private boolean listVisible = true;
    /**
     * Key of the type picked in the popup; empty at start, when the label reads 全部. The chart is
     * shown and drawn only when it is non-empty and not "4".
     */
    private String checkType = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_measure_history;
    }

    @Override
    public void initView2() {
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");

        titleBar.setTitle(patientName + "-测量记录");
        titleBar.setTitleSize(16);
        titleBar.setTitleColor(context.getResources().getColor(R.color.white));
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.color_00CE97));
        titleBar.setLeftImageResource(R.mipmap.nav_arrow_back_white);
        titleBar.setActionTextColor(Color.parseColor("#ffffff"));
        StatusBarUtils.clearLightStatusBar(this);

        checkItemLayout = (LinearLayout) this.findView(R.id.layoutCheckItem);
        dateLayout = (LinearLayout) this.findView(R.id.layoutDate);
        checkNameText = (TextView) this.findView(R.id.checkName);
        checkDateText = (TextView) this.findView(R.id.checkDate);
        dividerLine = findView(R.id.line);
        calendarLayout = (LinearLayout) this.findView(R.id.calendarLayout);
        calendarList = (CalendarList) this.findView(R.id.calendarList);
        sureButton = (Button) this.findView(R.id.btnSure);
        startDateText = (TextView) this.findView(R.id.tvStartDate);
        endDateText = (TextView) this.findView(R.id.tvEndDate);
        radioGroup = (RadioGroup) this.findView(R.id.radioGroup);
        lineChart = (LineChart) this.findView(R.id.chartView);
        lineChart.setNoDataText(getString(R.string.chart_nodata));
        chartLayout = (LinearLayout) this.findView(R.id.chartView_layout);
        recyclerView = (RecyclerView) this.findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        records = new ArrayList<>();
        adapter = new MeasureHistoryAdapter(records);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        ListEmptyView listEmptyView = (ListEmptyView) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        listEmptyView.setEmptyIcon(R.mipmap.empty_book_icon);
        listEmptyView.setEmptyTitle("暂无数据");
        listEmptyView.setEmptyText("");
        adapter.setEmptyView(listEmptyView);
        checkItemPopup = new CheckTypePopup(this);
        detailPopup = new ChartValuePopup(context);

        checkNameText.setText("全部");
        // Passing true makes this first load chain into loadPatientMedical, which is the only
        // place the popup receives the patient's medical info.
        loadMeasureList(pageIndex, true);

        // Not added to the title bar here; onTypeSelected adds it once a type that has a chart is
        // chosen.
        fullScreenAction = new TitleBar.TextAction("全屏") {
            @Override
            public void performAction(View view) {
                titleBar.removeAction(fullScreenAction);
                titleBar.addAction(zoomAction);//更改右上角菜单
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                recyclerView.setVisibility(View.GONE);
            }
        };
        zoomAction = new TitleBar.ImageAction(R.mipmap.icon_nav_zoom) {
            @Override
            public void performAction(View view) {
                titleBar.removeAction(zoomAction);
                titleBar.addAction(fullScreenAction);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                recyclerView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void initData() {
        // These three views use this activity as their click listener, and their ids are the cases
        // handled in processClick.
        checkItemLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // onLoadMore runs when the list reaches its end and asks for the next page.
        adapter.setOnLoadMoreListener(this, recyclerView);

        checkItemPopup.setOnTypeSelectListener(new CheckTypePopup.TypeSelectListener() {
            @Override
            public void onTypeSelected(KeyValue type) {
                // Choosing the type that is already current does nothing, so it causes no reload.
                if (!type.getKey().equals(checkType)) {
                    checkType = type.getKey();
                    checkNameText.setText(type.getValue());
                    if (TextUtils.isEmpty(checkType) || checkType.equals("4")) {
                        chartLayout.setVisibility(View.GONE);
                        titleBar.removeAction(fullScreenAction);//更改右上角菜单
                    } else {
                        chartLayout.setVisibility(View.VISIBLE);
                        // Removing before adding keeps a single copy of the action when one
                        // charted type replaces another.
                        titleBar.removeAction(fullScreenAction);//更改右上角菜单
                        titleBar.addAction(fullScreenAction);//更改右上角菜单
                    }
                    // Resetting the page before the request makes any response still pending for
                    // an older page fail the stale check in handleResult.
                    pageIndex = 1;
                    loadMeasureList(pageIndex, false);
                }
            }
        });
        calendarList.setOnDateSelected(new CalendarList.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String startDate, String endDate) {
                // A pick only updates the labels and enables the button; the query dates are
                // copied from the calendar when btnSure is pressed.
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                sureButton.setEnabled(true);
                LogUtil.log("dev", "startDate=" + startDate + ",endDate=" + endDate);
            }

            @Override
            public void onDateUnselected() {
                sureButton.setEnabled(false);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb0 clears the query dates and labels. The other options only change the
                // calendar's range (6, 29 or 89) and leave the query dates unchanged until
                // btnSure.
                if (checkedId == R.id.rb0) {
                    calendarList.setSelectRange(0);
                    startDate = "";
                    endDate = "";
                    startDateText.setText("开始时间");
                    endDateText.setText("结束时间");
                    sureButton.setEnabled(true);
                } else if (checkedId == R.id.rb1) {
                    calendarList.setSelectRange(6);
                } else if (checkedId == R.id.rb2) {
                    calendarList.setSelectRange(29);
                } else if (checkedId == R.id.rb3) {
                    calendarList.setSelectRange(89);
                }
            }
        });
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x value is cast to int and used as an index into records, so chart x
                // values must match record positions. No popup opens for types that
                // MessageCodes.isPushType accepts.
                if (!MessageCodes.isPushType(checkType)) {
                    if (detailPopup == null) {
                        detailPopup = new ChartValuePopup(context);
                    }
                    detailPopup.setCheckData(records.get((int) e.getX()));
                    // The popup is anchored to the title bar, centred horizontally and offset
                    // 206dp downward.
                    detailPopup.showAtLocation(titleBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtil.dpToPx(context, 206.0F));
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.layoutCheckItem:
                // While the calendar is open, the first tap on the type row only returns to the
                // list; the popup opens on a tap made while the list is shown.
                if (!listVisible) {
                    recyclerView.setVisibility(View.VISIBLE);
                    calendarLayout.setVisibility(View.GONE);
                    listVisible = !listVisible;
                } else {
                    if (checkItemPopup == null) {
                        checkItemPopup = new CheckTypePopup(this);
                    }
                    checkItemPopup.showAsDropDown(dividerLine);
                }
                break;
            case R.id.layoutDate:
                // Flips between the list (with the chart, for charted types) and the calendar. The
                // calendar is given its initial selection only when it has no end date yet.
                listVisible = !listVisible;
                if (listVisible) {
                    if (!TextUtils.isEmpty(checkType) && !checkType.equals("4")) {
                        chartLayout.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    calendarLayout.setVisibility(View.GONE);
                } else {
                    chartLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    calendarLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(calendarList.getEndData())) {
                        calendarList.initSelection();
                    }
                }
                break;
            case R.id.btnSure:
                // Uses the same toggle as layoutDate, so a press while the calendar is open
                // returns to the list. It then copies the calendar's range into the query and
                // reloads from page 1.
                listVisible = !listVisible;
                if (listVisible) {
                    if (!TextUtils.isEmpty(checkType) && !checkType.equals("4")) {
                        chartLayout.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    calendarLayout.setVisibility(View.GONE);
                } else {
                    chartLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    calendarLayout.setVisibility(View.VISIBLE);
                }
                startDate = calendarList.getStartData();
                endDate = calendarList.getEndData();
                // clearCheck calls the change listener with -1, which matches no branch, so the
                // dates just read are kept.
                radioGroup.clearCheck();
                pageIndex = 1;
                loadMeasureList(pageIndex, false);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onError steps it back so that the next scroll
        // to the end asks for the same page again.
        pageIndex++;
        loadMeasureList(pageIndex, false);
    }

    @Override
    protected void onDestroy() {
        // Leaving while in full-screen mode still requests portrait before the activity is
        // destroyed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    /**
     * 获取患者档案信息
     */
    private void loadPatientMedical() {
        // Runs only from loadMeasureList's onCompleted on the first load, so the loading dialog
        // opened for page 1 stays up until this request ends.
        ApiRequest.getPatientMedical(patientId, new Subscriber() {
            @Override
            public void onNext(Object object) {
                handleResult((HttpResult<List<PatientMedicalInfo>>) object);
            }

            @Override
            public void onCompleted() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                e.printStackTrace();
            }

            public void handleResult(HttpResult<List<PatientMedicalInfo>> result) {
                // Only code "000" passes the data to the popup; any other code is ignored without
                // a message.
                if (result.code.equals("000")) {
                    checkItemPopup.setPatientMedical(result.data);
                }
            }
        });
    }

    /**
     * 获取测量列表
     *
     * @param pageIndex   页数
     * @param loadMedical 是否加载档案信息
     */
    private void loadMeasureList(int pageIndex, boolean loadMedical) {
        // The pageIndex parameter shadows the field. Callbacks use the parameter for the page this
        // request asked for, and MeasureHistoryActivity.this.pageIndex for the current page. The
        // query takes checkType and the dates as they are at call time.
        ApiRequest.measureList(patientId, pageIndex, checkType, startDate, endDate, new Subscriber() {
            @Override
            public void onNext(Object object) {
                handleResult((HttpResult<ChartListInfo>) object);
            }

            @Override
            public void onStart() {
                // Only page 1 shows the dialog; later pages rely on the adapter's load-more state.
                if (pageIndex == 1) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                // With loadMedical set, the dialog stays open and loadPatientMedical dismisses it
                // when its own request ends.
                if (!loadMedical) {
                    loadingDialog.dismiss();
                } else {
                    loadPatientMedical();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
                // For example, if page 3 fails, the field goes from 3 to 2, so the next onLoadMore
                // requests page 3 again.
                if (MeasureHistoryActivity.this.pageIndex > 1) {
                    MeasureHistoryActivity.this.pageIndex--;
                }
                // A failed first page ends load-more; a failed later page marks load-more as
                // failed instead.
                if (pageIndex == 1) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreFail();
                }
            }

            public void handleResult(HttpResult<ChartListInfo> result) {
                if (result.code.equals("000")) {
                    ChartListInfo data = result.data;
                    // A page that is no longer the current one belongs to an earlier request and
                    // is dropped.
                    if (pageIndex != MeasureHistoryActivity.this.pageIndex) {
                        return;
                    }
                    // This checks the field, not the parameter; both are equal at this point.
                    if (MeasureHistoryActivity.this.pageIndex == 1) {
                        records.clear();
                    }
                    // Pages are appended, so a record's position matches its order across all
                    // loaded pages.
                    records.addAll(data.getRecords());
                    adapter.notifyDataSetChanged();
                    // Twenty or more records keep load-more open. For example, 12 records on page
                    // 2 call loadMoreEnd, and no request for page 3 follows.
                    if (data.getRecords().size() >= 20) {
                        adapter.loadMoreComplete();// 显示加载更多
                    } else {
                        adapter.loadMoreEnd();// 显示没有更多数据
                    }

                    // The chart is redrawn from all records loaded so far; for an empty type or
                    // "4" it is left untouched.
                    if (!TextUtils.isEmpty(checkType) && !checkType.equals("4")) {
                        LineChartHelper.renderCheckData(lineChart, records, checkType);
                    }
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });
    }
}
