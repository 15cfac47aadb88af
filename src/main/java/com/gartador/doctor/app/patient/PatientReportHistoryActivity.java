/*
 * Shows one patient's profile and a paged list of their health reports, and opens a report's
 * detail or the full measurement history from it. initView reads the patient id from the intent,
 * wires the list to the shared reports list and starts the profile request and the first report
 * page at once; the two requests run independently. Load-more raises pageIndex before each
 * request, and the response handler either appends the page or steps pageIndex back so the same
 * page is asked for again. A tap on a row passes that report, tagged with the patient id, to the
 * report screen.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.adapter.BaseRecyclerAdapter;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.HealthReportActivity;
import com.gartador.doctor.app.measure.MeasureHistoryActivity;
import com.gartador.doctor.app.patient.adapter.ReportHistoryAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Serves as its own item-click and load-more listener for the report adapter.
 */
public class PatientReportHistoryActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.LoadMoreListener {

    /**
     * One-based report page last requested; onLoadMore raises it before the call, and failed later
     * pages lower it again.
     */
    private int pageIndex = 1;

    private ImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private TextView phoneView;
    private TextView ageView;

    private TagFlowLayout tagLayout;

    private RecyclerView recyclerView;
    /**
     * Sent with both requests and parsed as an integer in openReportDetail, so it must hold
     * numeric text.
     */
    private String patientId = "";
    /**
     * The same list instance the adapter shows; handleResult clears or extends it and then
     * notifies the adapter.
     */
    private List<ReportData> reports;
    private ReportHistoryAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_report_history;
    }

    @Override
    public void initView() {
        // Overwrites the empty default with the intent extra, which may be null if the caller did
        // not set it.
        patientId = getIntent().getStringExtra("patientId");
        titleBar.setTitle("历史报告");

        avatarView = (ImageView) findView(R.id.patient_avatar);
        nameView = (TextView) findView(R.id.patient_name);
        sexView = (TextView) findView(R.id.tv_sex);
        ageView = (TextView) findView(R.id.tv_age);
        tagLayout = (TagFlowLayout) findView(R.id.patient_tag_layout);

        phoneView = (TextView) findView(R.id.patient_phone);
        recyclerView = (RecyclerView) findView(R.id.patient_report_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        reports = new ArrayList<>();
        // The adapter wraps reports itself, so changes to that list appear after
        // notifyDataSetChanged.
        adapter = new ReportHistoryAdapter(reports);
        recyclerView.setAdapter(adapter);

        loadPatientDetail();

        loadReportList();
    }

    @Override
    public void initData() {
        setOnClick(findView(R.id.tv_all));

        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this, recyclerView);

        // Replaces the listener set two lines above; both end in openReportDetail, so a tap
        // behaves the same either way.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                openReportDetail(position);
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()){
            case R.id.tv_all:
                Intent intent = new Intent(context,MeasureHistoryActivity.class);
                intent.putExtra("patientId",patientId);
                // Passes whatever nameView shows at tap time, which is only the patient's name
                // once the profile request has filled it.
                intent.putExtra("patientName",nameView.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, int pos) {
        openReportDetail(pos);
    }


    private void openReportDetail(int pos) {
        ReportData report = (ReportData) adapter.getItem(pos);
        // Integer.valueOf throws NumberFormatException if patientId is not numeric; the id is
        // written onto the report before it is sent on.
        report.setPatientId(Integer.valueOf(patientId));
        Intent intent = new Intent(context, HealthReportActivity.class);
        // The id goes as text through string concatenation, and the whole report object goes
        // alongside it.
        intent.putExtra("reportId", report.getReportId() + "");
        intent.putExtra("reportData", report);
        startActivity(intent);
    }

    //-------加载更多
    @Override
    public void onLoadMore() {
        // Raised before the request; both error paths in loadReportList lower it again for pages
        // above one.
        pageIndex++;
        loadReportList();
    }

    //-------加载用户详细信息-----------------------------------------
    private synchronized void loadPatientDetail() {
        // Dismissed in onCompleted or onError, whichever the request ends with.
        loadingDialog.show();
        ApiRequest.getPatientDetail(patientId, new HttpResultSubscriber<PatientInfo.PatientBean>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<PatientInfo.PatientBean> httpResult) {
                super.onNext(httpResult);
                // "000" is the success code checked by every handler here; any other code shows
                // the server's error message instead.
                if (httpResult.code.equals("000")) {
                    PatientInfo.PatientBean patient = httpResult.data;
                    Glide.with(context).load(patient.getPortrait()).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(avatarView);
                    nameView.setText(patient.getName());
                    sexView.setText(ViewUtil.genderText(patient.getSexy()));
                    // A zero or negative age leaves the field blank rather than showing "0岁".
                    if (patient.getAge()>0){
                        ageView.setText(patient.getAge() + "岁");
                    }else{
                        ageView.setText("");
                    }

                    //加载标签
                    List<String> shortTagList = new ArrayList<>();
                    // Shows at most nine labels: twelve labels give the first nine, four labels
                    // give all four.
                    for (int i = 0; i < (httpResult.data.getLabelArray().size() >= 9 ? 9 : httpResult.data.getLabelArray().size()); i++) {
                        shortTagList.add(httpResult.data.getLabelArray().get(i));
                    }
                    tagLayout.setAdapter(new TagAdapter<String>(shortTagList) {
                        @Override
                        public View getView(FlowLayout p, int position, String o) {
                            View view = LayoutInflater.from(context).inflate(R.layout.short_tag_text, null);
                            ((TextView) view.findViewById(R.id.short_tag)).setText(o);
                            return view;
                        }
                    });
                    // A null or empty phone number shows as "无".
                    phoneView.setText(TextUtils.isEmpty(patient.getTelphone()) ? "无" : patient.getTelphone());
                } else {
                    // The profile views keep whatever they held before.
                    ToastUtil.showToastWithDuration(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    //----------加载报告列表-----------------------------
    private void loadReportList() {
        ApiRequest.patientReportList(patientId, pageIndex, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Example: a failure on page 3 sets pageIndex back to 2, so the next onLoadMore
                // asks for page 3 again.
                boolean firstPage = pageIndex == 1;
                if (pageIndex > 1)
                    pageIndex--;

                // Only a failed first page ends load-more; failures from page 2 on call
                // loadMoreFail so the same page can be retried.
                if (firstPage) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreFail();
                }
                ToastUtil.showToast(DoctorApplication.getInstance(),"服务器连接异常,请稍后重试");
            }

            @Override
            public void onNext(Object obj) {
                handleResult((HttpResult) obj);
            }

            public void handleResult(HttpResult httpResult) {
                if (httpResult.code.equals("000")) {
                    // A first-page result replaces the list instead of appending to it.
                    if (pageIndex == 1)
                        reports.clear();

                    try {
                        // Gson turns the untyped data back into JSON so org.json can read its
                        // "records" array; a missing array counts as an empty page.
                        JSONObject obj = new JSONObject(new Gson().toJson(httpResult.data));
                        JSONArray array = obj.optJSONArray("records");
                        List<ReportData> temp = new ArrayList<>();
                        if(array!=null) {
                            for (int i = 0; i < array.length(); i++) {
                                ReportData report = ReportData.parseBean(array.optJSONObject(i));
                                temp.add(report);
                            }
                        }
                        reports.addAll(temp);
                        adapter.notifyDataSetChanged();

                        // Ten is taken as a full page: with 23 records the pages hold 10, 10 and
                        // 3, and only the third ends load-more.
                        if (temp.size() >= 10) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A first-page failure only shows the message; the load-more state is left as
                    // it was.
                    if (pageIndex > 1) {
                        pageIndex--;
                        adapter.loadMoreFail();
                    }
                    ToastUtil.showToast(DoctorApplication.getInstance(),httpResult.errorMessage);
                }
            }
        });
    }
}
