/*
 * Shows the interpretation of one check result for a patient. initView2 reads the patient id, raw
 * value, check codes, unit and time from the launching intent, then fetches the patient details.
 * Only a successful detail reply (code "000") fills in name and age and starts the interpretation
 * request. That second reply fills in the judgement, normal range, meanings and item name, and
 * shows the value with its abnormal parts in red.
 */
package com.gartador.doctor.app.home.report;

import aio.yftx.library.http.HttpResult;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.UnscrambleBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

/**
 * 检查报告解读
 */

public class MeasureUnscrambleActivity extends BaseActivity {
    private TextView nameView;
    private TextView timeView;
    private TextView ageView;
    private TextView dataView;
    private TextView judgeView;
    private TextView rangeView;
    private TextView meanView;
    private TextView meanTipView;
    private TextView clinicalView;
    private TextView clinicalTipView;
    private TextView projectView;


    /**
     * Each is set once from intent extras in initView2 and read by the two request methods:
     * patientId keys the detail request, and the next three are sent to the interpretation call.
     */
    private String patientId;
    private String checkKindCode;
    private String checkTypeCode;
    private String reportData;
    /**
     * Appended after the value text, so it lies outside every colored span.
     */
    private String unit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_measure_unscramble;
    }

    @Override
    public void processClick(View view) {

    }

    @Override
    public void initView2() {
        titleBar.setTitle("数据解读");

        // The extras must be read before requestPatientDetail runs, because the asynchronous chain
        // reads these fields.
        patientId = getIntent().getStringExtra("patientId");
        reportData = getIntent().getStringExtra("data");
        checkKindCode = getIntent().getStringExtra("checkKindCode");
        checkTypeCode = getIntent().getStringExtra("checkTypeCode");
        unit = getIntent().getStringExtra("unit");
        nameView = (TextView) findView(R.id.measure_name);
        timeView = (TextView) findView(R.id.measure_time);
        ageView = (TextView) findView(R.id.measure_age);
        projectView = (TextView) findView(R.id.measure_project);
        dataView = (TextView) findView(R.id.measure_data);
        judgeView = (TextView) findView(R.id.measure_judge);
        rangeView = (TextView) findView(R.id.measure_range);
        meanView = (TextView) findView(R.id.measure_mean);
        meanTipView = (TextView) findView(R.id.measure_mean_tip);
        clinicalView = (TextView) findView(R.id.measure_clinical);
        clinicalTipView = (TextView) findView(R.id.measure_clinical_tip);
        // The date comes straight from the intent, so it shows even if both requests fail.
        timeView.setText("检查日期：" + getIntent().getStringExtra("time"));  //测量时间
        requestPatientDetail();
    }

    @Override
    public void initData() {

    }

    /**
     * 获取患者详情
     */
    private void requestPatientDetail() {
        // The subscriber is typed to PatientBean, so result.data needs no conversion; a network
        // error only shows a toast and leaves name, age and interpretation empty.
        ApiRequest.getPatientDetail(patientId, new HttpResultSubscriber<PatientInfo.PatientBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(context, "网络异常");
            }

            @Override
            public void onNext(HttpResult<PatientInfo.PatientBean> result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    nameView.setText("姓名：" + result.data.getName());  //姓名
                    // An age of 0 shows as "--"; for example, 45 shows as "年龄：45岁".
                    ageView.setText("年龄：" + (result.data.getAge() == 0 ? "--" : result.data.getAge() + "岁"));   //年龄
                    // Chained here so the interpretation loads only after the patient details
                    // succeed; a failed detail reply never loads it.
                    requestInterpretation();  //加载解读
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }

            }
        });
    }

    /**
     * 报告解读
     */
    private void requestInterpretation() {
        // Uses a raw subscriber, so result.data arrives untyped and is converted below.
        ApiRequest.interpret(checkKindCode,
                checkTypeCode,
                reportData, new HttpResultSubscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        super.onNext(result);
                        // Requires the success code, non-null data and a non-empty string form of
                        // that data before parsing; otherwise the server message is shown as a
                        // toast.
                        if (result.code.equals("000") && result.data != null && !TextUtils.isEmpty(result.data.toString())) {
                            Gson gson = new Gson();
                            // Serializing the untyped data back to JSON and parsing it again turns
                            // Gson's generic structure into an UnscrambleBean.
                            UnscrambleBean bean = gson.fromJson(gson.toJson(result.data), UnscrambleBean.class);
                            judgeView.setText(bean.getQuotaJudge()); //检测指标判断
                            //项目意义
                            if (!TextUtils.isEmpty(bean.getItemMean())) {
                                meanView.setText(bean.getItemMean());
                            } else {
                                // With no item meaning, both the text and its heading are hidden
                                // rather than left blank.
                                meanView.setVisibility(View.GONE);
                                meanTipView.setVisibility(View.GONE);
                            }
                            rangeView.setText(bean.getNormalData()); //项目正常范围
                            //临床意义
                            if (!TextUtils.isEmpty(bean.getClinicalTob())) {
                                clinicalView.setText(bean.getClinicalTob());
                            } else {
                                // The same rule as for the item meaning: an empty clinical text
                                // hides the text and its heading.
                                clinicalView.setVisibility(View.GONE);
                                clinicalTipView.setVisibility(View.GONE);
                            }
                            projectView.setText(String.format("检查项目：%s", bean.getItemName())); //检查项目
                            //检测数值含有/时表示含有多项，按异常项分别标色
                            if (!TextUtils.isEmpty(bean.getData())) {
                                // Parts of a multi-part value are separated by '/'; the length of
                                // ss[0] sets where the first part ends for the span offsets.
                                String[] ss = bean.getData().split("/");
                                // The unit is appended after the value, so offsets computed on
                                // getData() still point at the same characters.
                                SpannableString builder = new SpannableString(bean.getData() + unit);
                                // The judgement text is grey when abnormal is empty or 0, and red
                                // for any other number.
                                if (TextUtils.isEmpty(bean.getAbnormal()) || Integer.parseInt(bean.getAbnormal()) == 0) {
                                    judgeView.setTextColor(Color.parseColor("#333333"));
                                } else {
                                    judgeView.setTextColor(Color.parseColor("#FF5A49"));
                                }
                                if (ss.length > 1) {
                                    // An empty abnormalNum, or one below 1, means no part is
                                    // marked, so the text stays uncolored.
                                    if (TextUtils.isEmpty(bean.getAbnormalNum())
                                            || Integer.parseInt(bean.getAbnormalNum()) < 1) {
                                    } else {
                                        // abnormalNum picks which part turns red. For data
                                        // "150/85", where ss[0] is "150": 1 colors 0–3 ("150"), 2
                                        // colors 4–6 ("85"), 3 colors both, and values above 3
                                        // color nothing. With three parts, case 2 colors
                                        // everything after the first slash.
                                        switch (Integer.parseInt(bean.getAbnormalNum())) {
                                            case 1:
                                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), 0, ss[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                break;
                                            case 2:
                                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), ss[0].length() + 1, bean.getData().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                break;
                                            case 3:
                                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), 0, ss[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), ss[0].length() + 1, bean.getData().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                break;
                                        }
                                    }
                                } else {
                                    // A single value turns red only when abnormal is exactly 1;
                                    // with one part, ss[0] covers the whole value.
                                    if (TextUtils.isEmpty(bean.getAbnormal()) || Integer.parseInt(bean.getAbnormal()) != 1) {
                                    } else {
                                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A49")), 0, ss[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                }
                                // When data is empty this line is skipped and dataView keeps its
                                // layout text.
                                dataView.setText(builder); //检测数值
                            }
                        } else {
                            ToastUtil.showToast(context, result.errorMessage);
                        }
                    }
                });
    }


}
