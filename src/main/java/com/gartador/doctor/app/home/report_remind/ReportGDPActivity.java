/*
 * Shows the interpretation of one report for a patient. initView2 fills the header from the
 * ReportData passed as the "data" extra, then starts two requests. The first, reportRead, returns
 * the analysis rows listed by ReportGdpAdapter. The second, getPatientDetail, overwrites the
 * header with the patient's own data and fills up to nine label tags. The analyses list is shared
 * between the request callback, which appends to it, and the adapter, which is told to refresh;
 * tapping tvAll opens the patient's report history.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.util.DateUtils;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.PatientReportHistoryActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.ReportAnalyze;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.entity.ReportSubItem;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;

public class ReportGDPActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_report_gdp;
    }

    /**
     * Read from the "data" extra and dereferenced by both requests, by bindReport and by the tvAll
     * click, so the extra must be present.
     */
    private ReportData reportData;
    private String patientId = "";

    private ImageView portraitView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private TextView checkItemView;
    private TextView allView;
    private RecyclerView recyclerView;
    private TagFlowLayout tagLayout;
    /**
     * Backing list held by reportAdapter; markReportRead appends to it and then calls
     * notifyDataSetChanged so the rows appear.
     */
    private List<ReportAnalyze> analyzes;
    private ReportGdpAdapter reportAdapter;

    @Override
    public void initView2() {
        if (getIntent().hasExtra("patientId")) {
            patientId = getIntent().getStringExtra("patientId");
        }
        reportData = (ReportData) getIntent().getSerializableExtra("data");
        titleBar.setTitle("数据解读");
        portraitView = (ImageView) findView(R.id.ivImage);
        nameView = (TextView) findView(R.id.tvName);
        sexView = (TextView) findView(R.id.tvSex);
        ageView = (TextView) findView(R.id.tvAge);
        checkItemView = (TextView) findView(R.id.tvCheckItem);
        allView = (TextView) findView(R.id.tvAll);
        tagLayout = (TagFlowLayout) findView(R.id.flowLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turning off nested scrolling stops this list from starting nested scrolls of its own.
        recyclerView.setNestedScrollingEnabled(false);
        analyzes = new ArrayList<>();
        reportAdapter = new ReportGdpAdapter(analyzes);
        recyclerView.setAdapter(reportAdapter);
        // The header is filled at once from the report, so it shows data before loadPatientDetail
        // returns and replaces it.
        bindReport(reportData);
        markReportRead();
        loadPatientDetail();
    }

    @Override
    public void initData() {
        allView.setOnClickListener(this);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.tvAll:
                Intent intent = new Intent(this, PatientReportHistoryActivity.class);
                // The patient id passed on is taken from reportData, not from the patientId extra.
                intent.putExtra("patientId", String.valueOf(reportData.getPatientId()));
                startActivity(intent);
                break;
        }
    }

    private void bindReport(ReportData reportBean) {
        Glide.with(context).load(reportBean.getPortrait())
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                .into(portraitView);
        nameView.setText(reportBean.getPatientName());
        // Sex code "0" shows 女, "1" shows 男, and anything else clears the field; equals is called
        // on the value, so getSexy must not return null.
        if (reportBean.getSexy().equals("0")) {
            sexView.setText("女");
        } else if (reportBean.getSexy().equals("1")) {
            sexView.setText("男");
        } else {
            sexView.setText("");
        }
        if (!TextUtils.isEmpty(reportBean.getAge())) {
            ageView.setText(reportBean.getAge() + "岁");
        } else {
            ageView.setText("");
        }

        List<ReportSubItem> subItems = reportBean.getCheckdatas();
        String title = "";
        // Each kind name is followed by a space, so kinds "A" and "B" give "A B "; a null list
        // leaves the title empty.
        if (subItems != null) {
            for (ReportSubItem subItem : subItems) {
                title += subItem.getCheckKindName() + " ";
            }
        }
        checkItemView.setText(title);
    }

    private void bindPatient(PatientInfo.PatientBean patientBean) {
        Glide.with(context).load(patientBean.getPortrait())
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                .into(portraitView);
        nameView.setText(patientBean.getName());
        if (patientBean.getSexy().equals("0")) {
            sexView.setText("女");
        } else if (patientBean.getSexy().equals("1")) {
            sexView.setText("男");
        } else {
            sexView.setText("");
        }
        // Here age is a number and 0 is treated as unknown, whereas bindReport treats an empty age
        // string as unknown.
        if (patientBean.getAge() != 0) {
            ageView.setText(patientBean.getAge() + "岁");
        } else {
            ageView.setText("");
        }
    }

    private void markReportRead() {
        // reportRead is sent with the report id, and its response supplies the analysis entries
        // that handleResult turns into rows.
        ApiRequest.reportRead(String.valueOf(reportData.getReportId()), new Subscriber() {
            @Override
            public void onStart() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }

            public void handleResult(HttpResult result) {
                if (result.code.equals("000")) {
                    try {
                        // result.data is untyped, so Gson serializes it back to JSON, which is
                        // reparsed as a JSONArray to hand each element to ReportAnalyze.parseBean
                        // as a JSONObject. A JSONException is only printed, and the adapter is
                        // then not notified.
                        JSONArray array = new JSONArray(new Gson().toJson(result.data));
                        for (int i = 0; i < array.length(); i++) {
                            ReportAnalyze asse = ReportAnalyze.parseBean(array.optJSONObject(i));
                            // Every row gets the report's creation time formatted by
                            // DateUtils.formatMinute, not a time taken from the row itself.
                            asse.setTime(DateUtils.formatMinute(reportData.getCreateTime()));
                            analyzes.add(asse);
                        }
                        reportAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });
    }

    private void loadPatientDetail() {
        ApiRequest.getPatientDetail(String.valueOf(reportData.getPatientId())
                , new HttpResultSubscriber<PatientInfo.PatientBean>() {
                    @Override
                    public void onNext(HttpResult<PatientInfo.PatientBean> result) {
                        super.onNext(result);
                        if (result.code.equals("000")) {
                            // The patient's details replace the header values set earlier by
                            // bindReport.
                            PatientInfo.PatientBean patient = result.data;
                            bindPatient(patient);
                            //最多显示9个标签
                            List<String> temps = new ArrayList<>();
                            // Copies at most the first nine labels: with 12 labels the loop runs 9
                            // times, with 4 it runs 4.
                            for (int i = 0; i < (result.data.getLabelArray().size() >= 9 ? 9 : result.data.getLabelArray().size()); i++) {
                                temps.add(result.data.getLabelArray().get(i));
                            }

                            tagLayout.setAdapter(new TagAdapter<String>(temps) {
                                @Override
                                public View getView(FlowLayout parent, int position, String s) {
                                    // Each tag inflates short_tag_text without a parent and sets
                                    // its short_tag view to the label.
                                    View view = LayoutInflater.from(context).inflate(R.layout.short_tag_text, null);
                                    ((TextView) view.findViewById(R.id.short_tag)).setText(s);
                                    return view;
                                }
                            });
                        } else {
                            ToastUtil.showShortToast(result.errorMessage);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are printed and the dialog dismissed, with no toast, unlike a
                        // non-"000" result.
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                });
    }
}
