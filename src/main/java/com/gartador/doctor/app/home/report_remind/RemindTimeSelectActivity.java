/*
 * Lets the user pick a follow-up reminder offset for one report and submits it. initView2 builds
 * the option list from the intent's reportId and any existing remindTime. Tapping an option in
 * onItemChildClick sets dayOffset and remindValue, and the title bar's confirm action reads those
 * two fields to either close the screen or call ApiRequest.updateRemind. On a "000" result it
 * broadcasts com.home.refresh.remind and returns the chosen date as the "data" result extra.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.RemindOption;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.DaysInputDialog;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

public class RemindTimeSelectActivity extends BaseActivity implements
        BaseQuickAdapter.OnItemChildClickListener {

    private TextView remindTipView;
    private RecyclerView recyclerView;
    private CommonContentAdapter adapter;
    private List<RemindOption> options;

    /**
     * Existing reminder instant in milliseconds from the intent; 0 means none, and it decides both
     * whether an extra option is added and which index is the custom entry.
     */
    private long remindTime = 0;
    private String reportId = "";

    /**
     * Days from today to remind: -1 means nothing to submit, 0 means submit an empty date (the 不开启
     * option), and positive values produce a date.
     */
    private int dayOffset = 0;
    /**
     * Value sent to the server with the reminder: "-1" for the off option and "1" for every dated
     * option.
     */
    private String remindValue = "-1";

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_select;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("复查提醒");
        if (getIntent().hasExtra("remindTime")) {
            remindTime = getIntent().getLongExtra("remindTime", 0);
        }
        if (getIntent().hasExtra("reportId")) {
            reportId = getIntent().getStringExtra("reportId");
        }
        remindTipView = (TextView) findView(R.id.remindContent);
        recyclerView = (RecyclerView) findView(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        options = new ArrayList<>();

        // The off option starts selected with 0 days; the days field is what onItemChildClick
        // copies into dayOffset, with -1 marking entries whose day count is not known up front.
        RemindOption option_0 = new RemindOption(0, "不开启", "-1");
        option_0.setSelected(true);
        options.add(option_0);

        RemindOption option_1 = new RemindOption(3, "3天后", "1");
        options.add(option_1);

        RemindOption option_2 = new RemindOption(7, "7天后", "1");
        options.add(option_2);

        RemindOption option_3 = new RemindOption(14, "两周后", "1");
        options.add(option_3);

        RemindOption option_4 = new RemindOption(-1, "自定义", "1");
        options.add(option_4);

        //已有提醒时间时追加一项并选中
        if (remindTime != 0) {
            dayOffset = -1;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String remind = format.format(new Date(remindTime));
            RemindOption option_5 = new RemindOption(-1, remind);
            option_5.setSelected(true);
            option_0.setSelected(false);
            options.add(option_5);
        }
        adapter = new CommonContentAdapter((List) options);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        adapter.setOnItemChildClickListener(this);
        titleBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View v) {
                confirmRemind();
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Clears every selection before marking the tapped one, so after notifyDataSetChanged
        // exactly one row is highlighted.
        for (RemindOption option : options) {
            option.setSelected(false);
        }
        RemindOption option = (RemindOption) adapter.getItem(position);
        option.setSelected(true);
        this.adapter.notifyDataSetChanged();
        dayOffset = option.getDays();
        remindValue = option.getValue();
        //点击"自定义"项时弹出天数输入框
        if (position == options.size() - 1 && remindTime == 0 ||
                position == options.size() - 2 && remindTime != 0) {
            // Both tests pick the 自定义 entry. With five options it is index 4; with an existing
            // reminder there are six options and it is still index 4, the date row being index 5.
            // Until the dialog returns a positive number, dayOffset stays at that option's -1.
            new DaysInputDialog(this).setListener(new DaysInputDialog.DaysInputListener() {
                @Override
                public void onInput(String days) {
                    if (!TextUtils.isEmpty(days)) {
                        dayOffset = Integer.valueOf(days);
                        // Zero or negative input hides the tip and resets dayOffset to -1, so
                        // confirming sends nothing.
                        if (dayOffset > 0) {
                            remindTipView.setVisibility(View.VISIBLE);
                            remindTipView.setText("系统会在" + formatRemindDate(dayOffset) + "提醒您电话联系他");
                        } else {
                            dayOffset = -1;
                            remindTipView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }).show();
        } else {
            // For preset options the tip shows the computed date; the off option (0 days) and the
            // existing-date option (-1) hide it.
            if (dayOffset > 0) {
                remindTipView.setVisibility(View.VISIBLE);
                remindTipView.setText("系统会在" + formatRemindDate(dayOffset) + "提醒您电话联系他");
            } else {
                remindTipView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Adds days to today and returns only the yyyy-MM-dd part, or "" for 0. Calendar's default
     * lenient mode carries overflow, so day-of-month 30 plus 3 becomes day 33, which rolls into
     * the following month. The format-then-parse round trip keeps the same instant at second
     * precision before the time part is split off.
     */
    public static String formatRemindDate(int days) {
        if (days == 0) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();//当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
        Date date = null;
        try {
            date = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(date).split(" ")[0];
    }

    private void confirmRemind() {
        // -1 means no new date was chosen, so the screen closes without a request; 0 still
        // submits, sending an empty date.
        if (dayOffset == -1) {
            finish();
        } else {
            submitRemind();
        }
    }

    private void submitRemind() {
        String date = formatRemindDate(dayOffset);

        // A non-empty date gets a fixed time of 09:00 appended; an empty string (dayOffset 0) is
        // sent as is.
        ApiRequest.updateRemind(reportId, remindValue, date.equals("") ? "" : date + " 09:00",
                new Subscriber() {
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        ToastUtil.showShortToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }

                    public void handleResult(HttpResult result) {
                        // "000" is the success code; other codes show the server's errorMessage
                        // and keep the screen open.
                        if (result.code.equals("000")) {
                            ToastUtil.showShortToast("操作成功");
                            Intent intent1 = new Intent();
                            // This action is the one ReportRemindActivity's receiver listens for
                            // to reload its reminder page.
                            intent1.setAction("com.home.refresh.remind");
                            sendBroadcast(intent1);

                            Intent intent = new Intent();
                            // Recomputes the date from dayOffset, so the caller receives a
                            // yyyy-MM-dd string, or "" when reminders were turned off.
                            intent.putExtra("data",formatRemindDate(dayOffset));
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast(result.errorMessage);
                        }
                    }
                });
    }
}
