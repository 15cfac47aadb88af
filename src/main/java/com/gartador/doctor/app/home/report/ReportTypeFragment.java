/*
 * Shows a patient's check records in one of two modes, chosen by the "curType" argument. With no
 * type, it lists the grouped records passed in the "data" argument through recentAdapter. With a
 * type, it pages records from ApiRequest.reportChartMessageByType into measureAdapter and can swap
 * the list for a line chart. initView must run before initData, because initData attaches
 * listeners to the adapters and views that initView creates. In detail mode the days, page and
 * selectedTag fields drive each request, handleResult fills both measureItems and records from the
 * same response, and child clicks from both adapters arrive in onItemChildClick, which opens
 * MeasureUnscrambleActivity.
 */
package com.gartador.doctor.app.home.report;

import aio.yftx.library.adapter.entity.MultiItemEntity;
import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.adapter.RecentReportAdapter;
import com.gartador.doctor.app.home.report.adapter.ReportDetailAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.ChartListInfo;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.CheckDataSplitter;
import com.gartador.doctor.util.LineChartHelper;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

//检测分类模块
public class ReportTypeFragment extends BaseFragment implements BaseExpandableAdapter.OnItemChildClickListener {
    private TagFlowLayout timeTagLayout;//时间标签
    private ImageView patientSwitch;//切换按钮
    private RecyclerView list;//列表
    private LineChart chart;//图表
    private TextView historyType;//指标
    private LoadingDialog loadingDialog;//动画
    private RecentReportAdapter recentAdapter;//检测分类概式适配器
    private ReportDetailAdapter measureAdapter;//检测分类详情适配器
    /**
     * Backs recentAdapter and holds group beans together with their split child rows, so a
     * position reported by that adapter indexes this list.
     */
    private ArrayList<MultiItemEntity> items;//检测数据分类
    /**
     * Backs measureAdapter in detail mode; handleResult clears it on page 1 and appends split rows
     * for each later page.
     */
    private List<MultiItemEntity> measureItems = new ArrayList<>();//检测分类详情
    /**
     * Raw beans from every loaded page, kept unsplit because LineChartHelper draws the chart from
     * them rather than from measureItems.
     */
    private List<CheckDataBean> records;//检测分类
    private String checkType;//检测子类
    private String patientId;//用户id
    private TagAdapter<String> timeTagAdapter;//时间标签适配器

    private boolean showChart = false;//是否显示图表
    /**
     * Sent as the days parameter of each request; the tag listener sets 7, 30, 90 or -1 for tags 0
     * to 3.
     */
    private int days = 7;//默认为７天
    private String[] timeLabels = new String[]{"7天", "30天", "90天", "全部"};//时间标签数据
    /**
     * Compared with the clicked tag position so that a click on the tag already in use triggers no
     * reload.
     */
    private int selectedTag = 0;//被选择的标签
    /**
     * One-based number of the page to request next; it goes back to 1 whenever the time range
     * changes.
     */
    private int page = 1;//页数

    /**
     * Copies the given beans into the list behind recentAdapter as they are and redraws it; items
     * and recentAdapter exist only after initView has run.
     */
    public void updateRecords(List<CheckDataBean> Items) {
        items.clear();
        items.addAll(Items);
        recentAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_type;
    }

    @Override
    public void initView() {
        //初始化
        loadingDialog = new LoadingDialog(getActivity(), "loading...");
        patientSwitch = (ImageView) findView(R.id.report_patient_switch);
        chart = (LineChart) findView(R.id.report_chart);
        chart.setNoDataText(getString(R.string.chart_nodata));
        list = (RecyclerView) findView(R.id.report_list);
        timeTagLayout = (TagFlowLayout) findView(R.id.report_time_tag);
        historyType = (TextView) findView(R.id.report_history_type);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        //初始化分类适配器
        items = new ArrayList<>();
        recentAdapter = new RecentReportAdapter(items);
        recentAdapter.bindToRecyclerView(list);
        // The empty view is attached only when the "empty" argument is true; otherwise an empty
        // list shows nothing in its place.
        if (getArguments().getBoolean("empty")) {
            ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_empty_view, null);
            emptyView.setEmptyTip("还没测量记录,试试点击下方测量~", this);
            recentAdapter.setEmptyView(emptyView);
        }
        records = new ArrayList<>();
        //初始化分类详情适配器
        measureAdapter = new ReportDetailAdapter((List) measureItems);
        days = 7;
        //初始化时间标签
        timeTagAdapter = new TagAdapter<String>(Arrays.asList(timeLabels)) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.task_history_label_text, null);
                tv.setText(s);
                return tv;
            }
        };
        timeTagLayout.setAdapter(timeTagAdapter);
        // Tag 0 is preselected so the tags match the starting state of days = 7 and selectedTag =
        // 0.
        timeTagAdapter.setSelectedList(new int[]{0});
        patientId = getArguments().getString("patientId");
        checkType = getArguments().getString("curType");
        //初始化标签
        if (!TextUtils.isEmpty(checkType)) {   //详情页
            list.setAdapter(measureAdapter);
            // The chart toggle is offered only for types that LineChartHelper reports as
            // multi-value.
            if (LineChartHelper.isMultiValueType(checkType)) {
                patientSwitch.setVisibility(View.VISIBLE);
            } else {
                patientSwitch.setVisibility(View.GONE);
            }
            timeTagLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            historyType.setVisibility(View.GONE);
            if (showChart) {
                list.setVisibility(View.GONE);
                chart.setVisibility(View.VISIBLE);
            }
            loadChartData("");
        } else {//主页
            // Splits the beans from the "data" argument into items, the list recentAdapter already
            // wraps, before the redraw below.
            CheckDataSplitter.splitCompositeItems((List) getArguments().getSerializable("data"), items);
            list.setAdapter(recentAdapter);
            patientSwitch.setVisibility(View.GONE);
            timeTagLayout.setVisibility(View.GONE);
            historyType.setVisibility(View.VISIBLE);
            if (showChart) {
                list.setVisibility(View.VISIBLE);
                chart.setVisibility(View.GONE);
            }
            //更新列表
            recentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        //点击事件
        setOnClick(patientSwitch);
        //列表上拉加载
        measureAdapter.setOnLoadMoreListener(new BaseExpandableAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadChartData("");
            }
        }, list);
        //时间标签的点击事件
        timeTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A new range restarts at page 1; loadChartData reads days and page at call time,
                // so setting selectedTag afterwards does not change the request.
                if (selectedTag != position) {
                    switch (position) {
                        case 0: {
                            days = 7;
                            break;
                        }
                        case 1: {
                            days = 30;
                            break;
                        }
                        case 2: {
                            days = 90;
                            break;
                        }
                        case 3: {
                            days = -1;
                            break;
                        }
                    }
                    page = 1;
                    loadChartData("");
                    selectedTag = position;
                } else {
                    // Clicking the current tag again re-applies its selection and refreshes the
                    // tag views instead of reloading data.
                    timeTagAdapter.setSelectedList(new int[]{position});
                    timeTagAdapter.notifyDataChanged();
                }
                return false;
            }
        });
        // Both adapters report child clicks to this fragment, and onItemChildClick tells them
        // apart by reference.
        measureAdapter.setOnItemChildClickListener(this);
        recentAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public void lazyLoad() {
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.report_patient_switch: {
                // The chart is drawn from records (the unsplit beans), while switching back to the
                // list only redraws measureItems.
                showChart = !showChart;
                if (showChart) {
                    chart.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    LineChartHelper.renderCheckData(chart, records, checkType);
                } else {
                    chart.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    measureAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onItemChildClick(BaseExpandableAdapter adapter, View view, int position) {
        // Each branch pairs the source adapter with the clicked view, and the position indexes the
        // list that adapter wraps. The casts therefore rely on report_more_layout being bound on
        // group rows and report_detail_layout on child rows.
        if (adapter == recentAdapter && view.getId() == R.id.report_more_layout) {
            CheckDataBean model = (CheckDataBean) items.get(position);
            // Groups that can show more are expanded or collapsed in place; any other group opens
            // the detail screen directly.
            if (model.getMoreAble()) {
                if (model.isExpanded()) {
                    adapter.collapseItem(position);
                } else {
                    adapter.expandItem(position);
                }
            } else {
                openDetail(model);
            }
        } else if (adapter == measureAdapter && view.getId() == R.id.report_more_layout) {
            CheckDataBean model = (CheckDataBean) measureItems.get(position);
            if (model.getMoreAble()) {
                if (model.isExpanded()) {
                    adapter.collapseItem(position);
                } else {
                    adapter.expandItem(position);
                }
            } else {
                openDetail(model);
            }
        } else if (adapter == recentAdapter && view.getId() == R.id.report_detail_layout) {
            openItemDetail((CheckItemBean) items.get(position));
        } else if (adapter == measureAdapter && view.getId() == R.id.report_detail_layout) {
            openItemDetail((CheckItemBean) measureItems.get(position));
        }
    }

    /**
     * 检测分类的详情显示
     */
    private void openDetail(CheckDataBean checkDataBean) {
        // The first sub item supplies the type code and the unit, so the bean needs at least one
        // sub item. The "data" extra is the summary text of all sub items with that unit string
        // removed; String.replace removes every occurrence, not only the last.
        MobclickAgent.onEvent(getActivity(), "report_detail");
        Intent intent = new Intent(getActivity(), MeasureUnscrambleActivity.class);
        intent.putExtra("patientId", patientId);
        intent.putExtra("checkKindCode", checkDataBean.getType());
        intent.putExtra("checkTypeCode", checkDataBean.getSubItems().get(0).getCode());
        intent.putExtra("data", TextFormatUtil.buildItemSummary(checkDataBean.getSubItems()).toString().replace(
                checkDataBean.getSubItems().get(0).getUnit(), ""));
        intent.putExtra("time", checkDataBean.getCheckTime());
        intent.putExtra("unit", checkDataBean.getSubItems().get(0).getUnit());
        startActivity(intent);
    }

    /**
     * 检测每项的详情显示
     */
    private void openItemDetail(CheckItemBean checkItemBean) {
        // Sends the same extras as openDetail, taken from a single child item with its raw value
        // instead of a summary.
        MobclickAgent.onEvent(getActivity(), "report_detail");
        Intent intent = new Intent(getActivity(), MeasureUnscrambleActivity.class);
        intent.putExtra("patientId", patientId);
        intent.putExtra("checkKindCode", checkItemBean.getGroupType());
        intent.putExtra("checkTypeCode", checkItemBean.getCode());
        intent.putExtra("data", checkItemBean.getValue());
        intent.putExtra("time", checkItemBean.getMeasureTime());
        intent.putExtra("unit", checkItemBean.getUnit());
        startActivity(intent);
    }

    /**
     * 加载图表
     */
    private void loadChartData(String keywords) {
        // The loading dialog appears only for page 1, so later pages rely on the list's load-more
        // footer. Every caller here passes an empty keywords argument.
        if (loadingDialog != null && page == 1) {
            loadingDialog.show();
        }
        // Captured so the callbacks can tell whether days or page changed while this request was
        // in flight.
        final int requestPage = page;
        final int requestDays = days;
        ApiRequest.reportChartMessageByType(patientId, checkType + "",
                days + "", keywords, page, new Subscriber<HttpResult<ChartListInfo>>() {
                    @Override
                    public void onCompleted() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        e.printStackTrace();
                        // Only the latest request rolls back. For example, if page 3 fails while
                        // page is still 3, page becomes 2, and the next load-more asks for 3
                        // again.
                        if (requestDays == days && requestPage == page) {
                            if (page > 1) {
                                page--;
                            }
                            measureAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onNext(HttpResult<ChartListInfo> chartListInfo) {
                        // Drops a reply for an older range or page, such as a 7-day reply that
                        // arrives after the user switched to 30 days.
                        if (requestDays != days || requestPage != page) {
                            return;
                        }
                        handleResult(chartListInfo);
                    }
                });
    }

    /**
     * 结果处理
     */
    public void handleResult(HttpResult<ChartListInfo> result) {
        // Only a code of "000" updates the data; any other code shows errorMessage in a short
        // toast and leaves the lists and page untouched.
        if (result.code.equals("000")) {
            // Page 1 replaces earlier results, so switching ranges never mixes old records with
            // new ones.
            if (page == 1) {
                records.clear();
                measureItems.clear();
            }
            if (result.data.getRecords() != null && result.data.getRecords().size() > 0) {
                CheckDataSplitter.splitCompositeItems(result.data.getRecords(), measureItems);
                records.addAll(result.data.getRecords());
                measureAdapter.loadMoreComplete();
            } else {
                if (LineChartHelper.isMultiValueType(checkType)) {
                    LineChartHelper.renderCheckData(chart, records, checkType);
                }
                measureAdapter.loadMoreEnd();
            }
            // Only the view currently visible is refreshed; the other one is refreshed when
            // onViewClick switches to it.
            if (showChart) {
                LineChartHelper.renderCheckData(chart, records, checkType);
            } else {
                measureAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToastWithDuration(getActivity(), result.errorMessage, Toast.LENGTH_SHORT);
        }
    }
}
