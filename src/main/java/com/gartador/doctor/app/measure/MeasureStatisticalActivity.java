/*
 * Shows how many measurements of each check kind fall in a chosen date range, together with their
 * total, and switches between a calendar panel and the result list. initData wires the date labels
 * and the confirm button, applies a 7-day calendar preset and makes the first request. Confirming
 * copies the calendar's range into startDate and endDate, closes the calendar and requests again.
 * loadCheckCount rebuilds statisticalList from the response, sums the counts into totalCount, and
 * shows either the list or the empty view depending on whether that sum is above zero.
 */
package com.gartador.doctor.app.measure;

import aio.yftx.library.http.HttpResult;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.LogUtil;
import com.gartador.doctor.entity.CheckStatisticalBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.calendarlibrary.CalendarList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:测量统计
 */
public class MeasureStatisticalActivity extends BaseActivity {

    private Button sureButton;
    private RecyclerView recyclerView;
    private CalendarList calendarList;
    private TextView startDateText;
    private TextView endDateText;
    private RadioGroup radioGroup;
    private TextView intervalTipText;
    private View emptyLayout;
    private FrameLayout listLayout;
    private TextView totalCountText;
    private MeasureStatisticalAdapter adapter;
    private NestedScrollView listScroll;
    private LinearLayout calendarLayout;

    /**
     * Shared with the adapter. It is cleared and refilled only when a response carries code "000".
     */
    private List<CheckStatisticalBean> statisticalList;
    /**
     * Sum of checkNumber over the latest successful response, shown as 合计 and given to the
     * adapter.
     */
    private int totalCount;

    /**
     * Sent to getCheckCount as held; the rb0 option resets both to empty.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * The list is created before initView2 hands it to the adapter.
     */
    public MeasureStatisticalActivity() {
        statisticalList = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_measure_statistical;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("测量统计");
        calendarList = (CalendarList) this.findView(R.id.calendarList);
        sureButton = (Button) this.findView(R.id.btnSure);
        startDateText = (TextView) this.findView(R.id.tvStartDate);
        endDateText = (TextView) this.findView(R.id.tvEndDate);
        radioGroup = (RadioGroup) this.findView(R.id.radioGroup);
        intervalTipText = (TextView) this.findView(R.id.tvIntervalTip);
        totalCountText = (TextView) this.findView(R.id.measure_total_count);
        recyclerView = (RecyclerView) this.findView(R.id.recyclerView);
        listScroll = (NestedScrollView) this.findView(R.id.measure_list_scroll);
        calendarLayout = (LinearLayout) this.findView(R.id.layout_calendar_view);
        listLayout = (FrameLayout) this.findView(R.id.measure_list_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MeasureStatisticalAdapter(statisticalList);
        emptyLayout = findView(R.id.empty_layout);
        ImageView emptyIcon = (ImageView) emptyLayout.findViewById(R.id.empty_icon);
        TextView emptyText = (TextView) emptyLayout.findViewById(R.id.empty_tip);
        TextView emptyTitle = (TextView) emptyLayout.findViewById(R.id.empty_title);
        // The empty view's content is set once here; its visibility is decided by
        // setCalendarVisible and loadCheckCount.
        emptyText.setVisibility(View.GONE);
        emptyIcon.setImageResource(R.mipmap.empty_view_statistical);
        emptyTitle.setText("暂无数据");
        recyclerView.setAdapter(adapter);

        // The first state shows listScroll and the empty view until the first response chooses
        // between the list and the empty view.
        setCalendarVisible(false);
   }

    @Override
    public void initData() {
        setOnClick(startDateText);
        setOnClick(endDateText);
        setOnClick(sureButton);

        calendarList.setOnDateSelected(new CalendarList.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String startDate, String endDate) {
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                // The query dates follow each pick, and btnSure reads them from the calendar again
                // before it reloads.
                MeasureStatisticalActivity.this.startDate = calendarList.getStartData();
                MeasureStatisticalActivity.this.endDate = calendarList.getEndData();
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
                // rb0 clears the dates and labels; the other options set presets of 7, 30 or 90 on
                // the calendar.
                if (checkedId == R.id.rb0) {
                    calendarList.setSelectRange(0);
                    startDate = "";
                    endDate = "";
                    startDateText.setText("开始时间");
                    endDateText.setText("结束时间");
                    sureButton.setEnabled(true);
                } else if (checkedId == R.id.rb1) {
                    calendarList.setSelectRange(7);
                } else if (checkedId == R.id.rb2) {
                    calendarList.setSelectRange(30);
                } else if (checkedId == R.id.rb3) {
                    calendarList.setSelectRange(90);
                }
            }
        });
        // The preset is applied after the date listener is registered, so any callback it triggers
        // reaches that listener.
        calendarList.setSelectRange(7);

        loadCheckCount();
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.tvStartDate:
                // Both date labels open or close the calendar panel.
                setCalendarVisible(!(calendarLayout.getVisibility() == View.VISIBLE));
                break;
            case R.id.tvEndDate:
                setCalendarVisible(!(calendarLayout.getVisibility() == View.VISIBLE));
                break;
            case R.id.btnSure:
                startDate = calendarList.getStartData();
                endDate = calendarList.getEndData();
                // clearCheck calls the change listener with -1, which matches no branch, so the
                // dates just read are kept.
                radioGroup.clearCheck();
                // Normally pressed while the calendar is open, so this closes it before the
                // reload.
                setCalendarVisible(!(calendarLayout.getVisibility() == View.VISIBLE));
                loadCheckCount();
                break;
        }
    }

    /**
     * 切换UI
     *
     * @param b 是否显示日历
     */
    private void setCalendarVisible(boolean b) {
        // Opening the calendar also shows the interval tip and listLayout and hides the list and
        // the empty view; closing does the reverse. loadCheckCount later sets these views again
        // from its own result.
        if (b) {
            calendarLayout.setVisibility(View.VISIBLE);
            listScroll.setVisibility(View.GONE);
            intervalTipText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            calendarLayout.setVisibility(View.GONE);
            listScroll.setVisibility(View.VISIBLE);
            intervalTipText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取测量次数
     */
    private void loadCheckCount() {
        // onCompleted and onError do nothing, so a failed request leaves the previous results and
        // panels as they were.
        ApiRequest.getCheckCount(startDate, endDate, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                super.onNext(httpResult);
                // Only code "000" updates the screen; other codes are ignored without a message.
                if (httpResult.code.equals("000")) {
                    statisticalList.clear();
                    totalCount = 0;
                    List<CheckStatisticalBean> list = new ArrayList<CheckStatisticalBean>();
                    try {
                        // The data is turned back into JSON text with Gson and parsed with
                        // org.json. A missing checkNumber counts as 0. A parse error stops the
                        // loop, keeping the items read so far and their sum.
                        JSONArray jsonArray = new JSONArray(new Gson().toJson(httpResult.data));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            CheckStatisticalBean statisticalBean = new CheckStatisticalBean();
                            statisticalBean.setCheckKindName(jsonObject.optString("checkKindName"));
                            statisticalBean.setCheckNumber(jsonObject.optInt("checkNumber"));
                            totalCount+=statisticalBean.getCheckNumber();
                            list.add(statisticalBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    totalCountText.setText(String.format("合计：%s次",totalCount));
                    // The adapter gets the sum. For example, counts 3 and 5 give a total
                    // of 8 and pass 8.
                    adapter.setTotal(totalCount);
                    // A zero total shows only the empty view and leaves statisticalList empty. For
                    // example, two kinds that each have 0 give a total of 0, and neither is
                    // listed.
                    if (totalCount>0){
                        statisticalList.addAll(list);
                        totalCountText.setVisibility(View.VISIBLE);
                        listScroll.setVisibility(View.VISIBLE);
                        calendarLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }else {
                        totalCountText.setVisibility(View.GONE);
                        listScroll.setVisibility(View.GONE);
                        calendarLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Called on both branches, so the adapter also sees the list after it has been
                    // cleared.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
