/*
 * Shows a horizontally paged strip of health reports with a page indicator and loads the data
 * itself. initViews reuses the hot-read layout, sets a horizontal LinearLayoutManager with a
 * ScrollSnapHelper so the list moves page by page, and starts getReportData; loadData repeats that
 * request. Each successful response is turned into ReportData objects and replaces the reports
 * list. Both the view and the indicator are then shown or hidden according to whether any report
 * came back. Snap callbacks move the indicator, and taps on rows or buttons open the report
 * screen, the reminder time picker or the analysis screen.
 */
package com.gartador.doctor.app.home;

import aio.yftx.library.adapter.BaseRecyclerAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.app.home.report_remind.RemindTimeSelectActivity;
import com.gartador.doctor.app.home.report_remind.ReportGDPActivity;
import com.gartador.doctor.app.home.report_remind.ReportListAdapter;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;
import com.gartador.doctor.view.UIndicator;
import com.gartador.doctor.view.ScrollSnapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTaskView extends FrameLayout implements BaseRecyclerAdapter.OnItemChildClickListener, BaseRecyclerAdapter.OnItemClickListener, View.OnClickListener {

    private Context context;

    private RecyclerView recyclerView;

    private TextView tvTitle, tvMore;
    /**
     * Page dots that the snap helper's listener keeps in step with the snapped page; they are
     * rebuilt on each non-empty response.
     */
    private UIndicator indicator;

    private ReportListAdapter adapter;
    private List<ReportData> reports;
    /**
     * Kept as a field so that bindListeners can attach the page listener after initViews has
     * attached the helper to the list.
     */
    private ScrollSnapHelper snapHelper;

    public HotTaskView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_hot_sale_view, this);
        initViews();
    }

    public HotTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_hot_sale_view, this);
        initViews();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMore = (TextView) findViewById(R.id.tvMore);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        indicator = (UIndicator) findViewById(R.id.indicator);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        snapHelper = new ScrollSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        // The title is a fixed literal here rather than a string resource.
        tvTitle.setText("报告推送");
        TextFormatUtil.setBoldText(tvTitle);
        tvMore.setVisibility(View.INVISIBLE);

        // This layout shows the view element and hides the divider line, the reverse of what the
        // article section does with the line.
        findViewById(R.id.view).setVisibility(View.VISIBLE);
        findViewById(R.id.line).setVisibility(View.GONE);

        reports = new ArrayList<>();
        adapter = new ReportListAdapter(reports,0);
        recyclerView.setAdapter(adapter);

        bindListeners();
        getReportData();
    }

    private void bindListeners() {
        tvMore.setOnClickListener(this);
        adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) this);
        adapter.setOnItemChildClickListener((BaseRecyclerAdapter.OnItemChildClickListener) this);

        snapHelper.setOnPageChangeListener(new ScrollSnapHelper.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i("lsy", "position=" + position);
                // A snapped position can equal reports.size(), one past the last index. It is
                // clamped so the indicator stays in range: with 3 reports, position 3 selects dot
                // 2.
                if (position == reports.size()) {
                    indicator.setSelection(reports.size() - 1);
                } else {
                    indicator.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        // Tapping the card body opens the report screen with the full report object and the id as
        // a String, built by joining it to an empty string.
        ReportData report = (ReportData) adapter.getItem(position);

        Intent intent = new Intent(this.context, HealthReportActivity.class);
        intent.putExtra("reportId", "" + report.getReportId());
        intent.putExtra("reportData", report);
        this.context.startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
        ReportData reportData = (ReportData) adapter.getItem(position);

        // Child views are told apart by id. The remind button opens the reminder time picker with
        // only the report id, and the analysis button opens ReportGDPActivity with the whole
        // report. Any other child falls back to the same screen as a tap on the whole row.
        if (view.getId() == R.id.btnRemind) {
            Intent intent = new Intent(this.context, RemindTimeSelectActivity.class);
            intent.putExtra("reportId", "" + reportData.getReportId());
            this.context.startActivity(intent);
        } else if (view.getId() == R.id.btnAnalysis) {
            Intent intent = new Intent(this.context, ReportGDPActivity.class);
            intent.putExtra("data", reportData);
            this.context.startActivity(intent);
        } else {
            Intent intent = new Intent(this.context, HealthReportActivity.class);
            intent.putExtra("reportId", "" + reportData.getReportId());
            intent.putExtra("reportData", reportData);
            this.context.startActivity(intent);
        }
    }

    public void loadData(){
        getReportData();
    }

    private void getReportData() {
        // The first call comes from the constructor. loadData() repeats exactly the same request.
        ApiRequest.getReportCenter("",-1,-1,1,3, new HttpSubscriber() {

            @Override
            public void onNext(HttpResult o) {
                // Any code other than "000" leaves the reports, the view and the indicator as they
                // were.
                if (o.code.equals("000")) {
                    try {
                        // The response data arrives untyped, so Gson turns it back into JSON and
                        // org.json parses it to read the records array. Data that does not
                        // serialize to a JSON object throws JSONException, and the update is
                        // skipped.
                        JSONObject object = new JSONObject(new Gson().toJson(o.data));
                        JSONArray array = object.optJSONArray("records");

                        // Reports are collected into a separate list first, so the shown reports
                        // are replaced only after the whole array has been read.
                        List<ReportData> newData = new ArrayList<>();

                        // A missing records key leaves the list empty, which hides the section
                        // below.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                ReportData report = ReportData.parseBean(array.optJSONObject(i));
                                newData.add(report);
                            }
                        }

                        reports.clear();
                        reports.addAll(newData);
                        adapter.notifyDataSetChanged();

                        if (newData.size() > 0) {
                            // Going back to the first page keeps the list in line with the
                            // indicator, which is rebuilt from position 0.
                            recyclerView.scrollToPosition(0);
                            setVisibility(View.VISIBLE);

                            indicator.setVisibility(View.VISIBLE);
                            // Passes 0 and the new count, so the dots are rebuilt for each
                            // response.
                            indicator.initIndicator(0, newData.size());
                        } else {
                            setVisibility(View.GONE);

                            indicator.setVisibility(View.GONE);
                        }
                    } catch (JSONException e1) {
                        // A JSON failure is only logged, and the previous reports and visibility
                        // stay in place.
                        e1.printStackTrace();
                    }
                }

            }
        });
    }
}
