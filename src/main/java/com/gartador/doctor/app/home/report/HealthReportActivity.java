/*
 * Displays one health report and lets the doctor answer it. On start it loads the report detail
 * and then the patient detail, and fills the header, the measurement list, the describe and advice
 * texts with their pictures, and the reminder line. The doctor edits the describe and advice text
 * in a separate editor screen, sets a recheck reminder, calls the patient or a family member, and
 * sends the answer. Sending first uploads the describe pictures one at a time, then the advice
 * pictures, and collects their URLs before submitting the report. Most click handlers read
 * reportDetail, which is only set once the report request succeeds. The loading dialog stays up
 * across both loads and across the whole upload chain.
 */
package com.gartador.doctor.app.home.report;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.entity.AdapterItem;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.util.DateUtils;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.dialog.CustomDialog;
import com.gartador.doctor.app.dialog.PatientListDialog;
import com.gartador.doctor.app.home.report.adapter.MeasureAdapter;
import com.gartador.doctor.app.home.report_remind.RemindTimeSelectActivity;
import com.gartador.doctor.app.home.report_remind.ReportGDPActivity;
import com.gartador.doctor.app.measure.MeasureHistoryActivity;
import com.gartador.doctor.app.msg.chat.adapter.PhotoAdapter;
import com.gartador.doctor.app.patient.PatientInfoCompileActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.ReportData;
import com.gartador.doctor.entity.ReportDetailInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.CheckDataSplitter;
import com.gartador.doctor.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class HealthReportActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {
    private ReportHeadLayout headLayout;
    /**
     * Set only by loadPatientDetail, so it stays null until the patient request succeeds; the
     * footer tap checks for this.
     */
    private PatientInfo.PatientBean patient;
    private RecyclerView measureList;
    private MeasureAdapter measureAdapter;
    /**
     * Filled by CheckDataSplitter from the report's check data; it is cleared and refilled in
     * place on each load, and the adapter is then notified.
     */
    private List<AdapterItem> measureItems;

    private GridView describeGrid;
    private GridView adviceGrid;

    private RelativeLayout describeLayout;
    private LinearLayout addAdviceLayout;
    private LinearLayout adviceLayout;

    private TextView describeText;
    private TextView adviceText;

    private PhotoAdapter describePicAdapter;
    private PhotoAdapter advicePicAdapter;

    /**
     * Shared by the grid, the editor screen and the upload chain. Entries loaded with the report
     * hold http(s) URLs, while entries returned by the editor may hold local file paths.
     */
    private ArrayList<ImageItem> describePics;
    private ArrayList<ImageItem> advicePics;
    /**
     * Assigned in loadReportDetail's success branch. The editor, the phone and patient handlers,
     * and loadPatientDetail all dereference it, so they depend on that load having finished.
     */
    private ReportDetailInfo reportDetail;

    private Button sendButton;

    /**
     * Comma-joined URLs built up during the upload chain and sent with submitReport; both are
     * reset before every send.
     */
    private String describePicUrls = "";
    private String advicePicUrls = "";

    /**
     * The describe and advice texts, taken from the text views when send is tapped, then passed to
     * submitReport.
     */
    private String describeContent;
    private String adviceContent;
    private TextView remindText;

    /**
     * The permission, call and member dialogs are each built on first use and reused afterwards.
     * The member dialog keeps the member list it was given the first time.
     */
    private CustomDialog permissionDialog;
    private ConfirmDialog callDialog;
    private PatientListDialog memberDialog;
    /**
     * Read from the launching intent. Holds the reminder state (remind 0 to 3) and the reminder
     * dates shown by refreshRemindText.
     */
    private ReportData reportData;

    @Override
    public void initView2() {
        titleBar.setTitle("健康报告");
        reportData = (ReportData)getIntent().getSerializableExtra("reportData");
        headLayout = (ReportHeadLayout) findView(R.id.report_head);
        measureList = (RecyclerView) findView(R.id.report_measure_list);
        sendButton = (Button) findView(R.id.report_send);

        measureList.setLayoutManager(new LinearLayoutManager(context));
        measureList.setHasFixedSize(true);
        measureList.setNestedScrollingEnabled(false);
        measureItems = new ArrayList<>();
        // The adapter works on measureItems itself, which is why loadReportDetail can refill that
        // list and then call refreshItems and notifyDataSetChanged.
        measureAdapter = new MeasureAdapter((List) measureItems);
        measureAdapter.bindToRecyclerView(measureList);
        View footView = LayoutInflater.from(context).inflate(R.layout.report_footer_layout, null);
        measureAdapter.addFooterView(footView);
        // The footer is registered for clicks so that a tap on it reaches the report_footer case
        // in processClick.
        setOnClick(footView);

        describeLayout = (RelativeLayout) findView(R.id.report_describe_layout);
        adviceLayout = (LinearLayout) findView(R.id.report_advice_layout);
        addAdviceLayout = (LinearLayout) findView(R.id.report_add_advice);
        adviceGrid = (GridView) findView(R.id.report_advice_grid);
        describeGrid = (GridView) findView(R.id.report_describe_grid);
        describeText = (TextView) findView(R.id.report_describe);
        adviceText = (TextView) findView(R.id.report_advice);
        remindText = (TextView) findView(R.id.report_visit_time);

        advicePics = new ArrayList<>();
        advicePicAdapter = new PhotoAdapter(context, advicePics);
        // Both picture grids are display only, with no delete and no add button. Pictures change
        // only through the editor result or a report load.
        advicePicAdapter.setShowDelete(false);
        advicePicAdapter.setShowAddButton(false);
        adviceGrid.setAdapter(advicePicAdapter);

        describePics = new ArrayList<>();
        describePicAdapter = new PhotoAdapter(context, describePics);
        describePicAdapter.setShowDelete(false);
        describePicAdapter.setShowAddButton(false);
        describeGrid.setAdapter(describePicAdapter);

        // Passing true chains loadPatientDetail after the report arrives, and the patient
        // request's callbacks are what dismiss the loading dialog.
        loadReportDetail(true);
        CallPhonePermission.requestCallPhone(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_health_report;
    }

    public void onReportUpdated() {

    }


    @Override
    public void initData() {
        setOnClick(findView(R.id.report_add_advice));
        setOnClick(findView(R.id.report_visit_remind));
        setOnClick(describeLayout);
        setOnClick(adviceLayout);
        setOnClick(sendButton);
        measureAdapter.setOnItemChildClickListener(this);
        // The header reports its clicks to this activity, which handles them in processClick under
        // the patient_avatar and patient_phone cases.
        headLayout.setOnTelClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, ReportGDPActivity.class);
        reportData.setPatientId(Integer.valueOf(reportDetail.getPatientId()));
        intent.putExtra("data", reportData);
        intent.putExtra("patientId", reportDetail.getPatientId());
        startActivity(intent);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.report_visit_remind:        //复查提醒
                // Only states 0 (no reminder) and 1 (reminder set) can be edited. In states 2 and
                // 3 the tap does nothing.
                if (reportData.getRemind() <= 1) {
                    Intent intent = new Intent(context, RemindTimeSelectActivity.class);
                    intent.putExtra("reportId", "" + reportData.getReportId());
                    intent.putExtra("remindTime", reportData.getRemindCheckDate());
                    // The selected date comes back in onActivityResult under request code 0x66.
                    startActivityForResult(intent, 0x66);
                }
                break;
            case R.id.report_describe_layout:
            case R.id.report_add_advice:
            case R.id.report_advice_layout:
                openAdviceEditor();
                break;
            case R.id.report_send:
                adviceContent = adviceText.getText().toString();
                describeContent = describeText.getText().toString();
                // Both texts are required. If either is empty, a toast is shown and nothing is
                // uploaded or sent.
                if (TextUtils.isEmpty(describeContent) || TextUtils.isEmpty(adviceContent)) {
                    ToastUtil.showToastWithDuration(context, "请补充医嘱", Toast.LENGTH_SHORT);
                    return;
                }
                loadingDialog.show();
                // Resetting the URL strings means a send that failed partway and is retried does
                // not append URLs from the earlier attempt.
                describePicUrls = "";
                advicePicUrls = "";
                // The upload chain always runs describe pictures (type 5) first and advice
                // pictures (type 4) second. For example, with 2 describe pictures and 1 advice
                // picture the calls go (5,0), (5,1), (4,0), then submitReport.
                if (describePics != null && describePics.size() > 0) {
                    uploadPictures(5, 0);
                } else if (advicePics != null && advicePics.size() > 0) {
                    uploadPictures(4, 0);
                } else {
                    submitReport();
                }
                break;
            case R.id.patient_avatar:       //点击患者头像
                openPatientEditor();
                break;
            case R.id.patient_phone://电话
                // The report's own telephone number wins. Family members are offered only when it
                // is empty, and the editor prompt appears only when there are no members either.
                if (!TextUtils.isEmpty(reportData.getTelephone())) {
                    callPhone(reportData.getTelephone());
                } else {
                    if (reportDetail.getMembers() != null && reportDetail.getMembers().size() > 0) {
                        if (memberDialog == null) {
                            memberDialog = new PatientListDialog(context, reportDetail.getMembers(), new PatientListDialog.PatientSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    // Looks up the member through reportDetail again, at the
                                    // position that was picked in the dialog.
                                    callPhone(reportDetail.getMembers().get(position).getTelephone());
                                }
                            });
                        }
                        memberDialog.show();
                    } else {
                        if (callDialog == null) {
                            callDialog = new ConfirmDialog(context, "该居民尚未留下联系方式，\n快去完善联系方式吧", new ConfirmDialog.ConfirmResultListener() {
                                @Override
                                public void onResult(Dialog dialog, boolean ok) {
                                    if (ok) {
                                        openPatientEditor();
                                    }
                                }
                            }).setSubmitText("去完善");
                        }
                        callDialog.show();
                    }
                }
                break;
            case R.id.report_footer:
                // Needs the patient detail to be loaded, because patient is set only by
                // loadPatientDetail; until then the tap does nothing.
                if (patient == null) {
                    break;
                }
                Intent intent = new Intent(context, MeasureHistoryActivity.class);
                intent.putExtra("patientId", "" + patient.getPatientId());
                intent.putExtra("patientName", patient.getName());
                startActivity(intent);
                break;
        }
    }

    public void openAdviceEditor() {
        // The editor opens only while the loaded report lacks the feedback or the advice text.
        // When both are present on the server the tap does nothing, so an answered report stays
        // read only.
        if (TextUtils.isEmpty(reportDetail.getSpFeedback()) || TextUtils.isEmpty(reportDetail.getAdvise())) {
            Intent intent = new Intent(context, AddAdviceActivity.class);
            intent.putExtra("describe", describeText.getText().toString());
            intent.putExtra("advice", adviceText.getText().toString());
            // The current texts and picture lists are passed along so the editor starts from what
            // is already shown on screen.
            intent.putExtra("describePic", describePics);
            intent.putExtra("advicePic", advicePics);
            startActivityForResult(intent, 0x65);
        }
    }

    public void openPatientEditor() {
        Intent intent = new Intent(context, PatientInfoCompileActivity.class);
        intent.putExtra("patientId", reportDetail.getPatientId());
        // When the editor returns RESULT_OK under 0x67, the patient is reloaded to refresh the
        // header.
        startActivityForResult(intent, 0x67);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x65) {        //回调
                // The editor returns the whole picture lists, which replace the current ones.
                advicePics.clear();
                describePics.clear();
                // Assumes the editor always puts both picture lists in its result, since the
                // returned lists are added with addAll.
                advicePics.addAll((ArrayList<ImageItem>) data.getSerializableExtra("advicePic"));
                describePics.addAll((ArrayList<ImageItem>) data.getSerializableExtra("describePic"));
                adviceText.setText(data.getStringExtra("advice"));
                describeText.setText(data.getStringExtra("describe"));
                // Each section's visibility follows its returned text. An empty advice shows the
                // add-advice entry instead of the advice block.
                if (!TextUtils.isEmpty(data.getStringExtra("describe"))) {
                    describeLayout.setVisibility(View.VISIBLE);

                } else {
                    describeLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(data.getStringExtra("advice"))) {
                    adviceLayout.setVisibility(View.VISIBLE);
                    addAdviceLayout.setVisibility(View.GONE);
                } else {
                    adviceLayout.setVisibility(View.GONE);
                    addAdviceLayout.setVisibility(View.VISIBLE);
                }
                describePicAdapter.notifyDataSetChanged();
                advicePicAdapter.notifyDataSetChanged();
            } else if (requestCode == 0x66) {
                // Marks this screen's own result as changed, so the launching screen can tell that
                // the reminder was edited.
                setResult(RESULT_OK);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String time = data.getStringExtra("data");
                try {
                    // The returned date is read in yyyy-MM-dd form. If parsing fails, the
                    // exception is only printed and remindCheckDate keeps its old value.
                    Date date = simpleDateFormat.parse(time);
                    reportData.setRemindCheckDate(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Any non-empty returned string marks the reminder as set (1), and an empty one
                // clears it (0).
                if (!TextUtils.isEmpty(time)) {//提交复查提醒
                    reportData.setRemind(1);
                } else {
                    reportData.setRemind(0);
                }
                refreshRemindText();
            } else if (requestCode == 0x67) {
                loadPatientDetail(reportDetail.getPatientId());
            }
        }
    }

    private void callPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortToast("电话为空");
        } else {
            // ACTION_CALL dials straight away and needs the CALL_PHONE permission, which is
            // checked first. The permission request made in initView2 is not enough to rely on
            // here.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog == null) {
                    // The dialog's confirm button opens this app's system settings page so the
                    // permission can be granted there. The call itself is dropped in that case,
                    // because of the return below.
                    permissionDialog = new CustomDialog(context, "拨打电话需要开启电话权限", new CustomDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, boolean ok) {
                            if (ok) {
                                permissionDialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                context.startActivity(intent);
                            }
                        }
                    }).setTitle("提示").setCancelText("取消").setSubmitText("去开启");
                }
                permissionDialog.show();
                return;
            }
            startActivity(intent);
        }
    }

    private void refreshRemindText() {
        // The remind value picks the text. States 1 and 2 show remindCheckDate, state 3 shows
        // recheckDate, and any other value leaves the previous text in place.
        if (reportData.getRemind() == 0) {//正常状态，需要添加提醒
            remindText.setText("添加提醒");
        } else if (reportData.getRemind() == 1) {//已复查提醒
            remindText.setText(String.format("系统会在%s提醒您联系他前来复查", DateUtils.formatCnDateFromMillis(reportData.getRemindCheckDate())));
        } else if (reportData.getRemind() == 2) {//已经提醒
            remindText.setText(String.format("%s已经提醒", DateUtils.formatCnDateFromMillis(reportData.getRemindCheckDate())));
        } else if (reportData.getRemind() == 3) {
            remindText.setText(String.format("%s已复查", DateUtils.formatCnDateFromMillis(reportData.getRecheckDate())));
        }
    }

    private synchronized void loadPatientDetail(String patientId) {
        // The dialog is shown only if it is not already up, because the report load usually leaves
        // it showing when this runs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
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
            public void onNext(HttpResult<PatientInfo.PatientBean> result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    patient = result.data;
                    // Copies the Hx id from reportDetail onto the patient, so reportDetail must
                    // already be set; both callers of this method guarantee that.
                    patient.setHxId(reportDetail.getPatientHxId());
                    headLayout.setPatientInfo(patient);
                    // The reminder line is first drawn here, after the patient arrives, rather
                    // than straight after the report loads.
                    refreshRemindText();
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void loadReportDetail(final boolean withPatient) {
        loadingDialog.setLoadingText("loading...");
        loadingDialog.show();
        // This is a raw Subscriber, so onNext receives an Object and has to cast it to the report
        // result type.
        ApiRequest.getTaskInfo(getIntent().getStringExtra("reportId"), new Subscriber() {
            @Override
            public void onCompleted() {
                // When the patient is loaded as well, the dialog stays up here and
                // loadPatientDetail's callbacks dismiss it; a refused report dismisses it itself.
                if (!withPatient) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(Object t) {
                // Any other result type would fail at this cast.
                handleResult((HttpResult<ReportDetailInfo>) t);
            }

            public void handleResult(HttpResult<ReportDetailInfo> result) {
                if (result.code.equals("000")) {
                    reportDetail = result.data;
                    if (withPatient) {
                        // The patient load starts before the rest of the report is applied. Its
                        // callbacks, rather than this request's onCompleted, close the loading
                        // dialog.
                        loadPatientDetail(result.data.getPatientId());
                    }
                    // The title date comes from the check time of the first check data entry, so
                    // the code expects at least one entry.
                    titleBar.setTitle(String.format("%s报告", DateUtils.formatCnDateFromMillis(((CheckDataBean) reportDetail.getCheckDataOuts().get(0)).getCheckTime())));
                    measureItems.clear();
                    // Composite check entries are split into separate list items. Adapter items
                    // are therefore not one-to-one with the check data entries.
                    CheckDataSplitter.splitCompositeItems(result.data.getCheckDataOuts(), measureItems);
                    measureAdapter.refreshItems();
                    measureAdapter.notifyDataSetChanged();

                    String measureString = "";
                    for (AdapterItem item : result.data.getCheckDataOuts()) {
                        // Each name is prefixed by a space. Names A and B give " A B", so the
                        // header reads "检测项目: A B".
                        measureString += (" " + (((CheckDataBean) item).getName()));
                    }
                    headLayout.setMeasureText(String.format("检测项目:%s", measureString));

                    if (!TextUtils.isEmpty(reportDetail.getSpFeedback())) {
                        describeLayout.setVisibility(View.VISIBLE);
                        describeText.setText(reportDetail.getSpFeedback());
                    } else {
                        describeLayout.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(reportDetail.getFeedbackPic())) {
                        describePics.clear();
                        // The local array shadows the field of the same name, which is why the
                        // loop adds to HealthReportActivity.this.describePics. Each
                        // comma-separated URL becomes an ImageItem whose path is that URL.
                        String[] describePics = reportDetail.getFeedbackPic().split(",");
                        for (String pic : describePics) {
                            ImageItem item = new ImageItem();
                            item.path = pic;
                            HealthReportActivity.this.describePics.add(item);
                        }
                        // The lists are cleared only when the server string is non-empty. An empty
                        // string leaves the current pictures in place.
                        describePicAdapter.notifyDataSetChanged();
                    }

                    if (!TextUtils.isEmpty(reportDetail.getAdvise())) {
                        // When the report already has advice, the send button is hidden as well,
                        // so an answered report cannot be sent again.
                        adviceLayout.setVisibility(View.VISIBLE);
                        addAdviceLayout.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                        adviceText.setText(reportDetail.getAdvise());
                    } else {
                        adviceLayout.setVisibility(View.GONE);
                        addAdviceLayout.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(reportDetail.getAdviceDoctorPic())) {
                        advicePics.clear();
                        // Same comma split as for the describe pictures. These URL paths let
                        // uploadPictures skip re-uploading the advice pictures on a later send.
                        String[] advicePics = reportDetail.getAdviceDoctorPic().split(",");
                        for (String pic : advicePics) {
                            ImageItem item = new ImageItem();
                            item.path = pic;
                            HealthReportActivity.this.advicePics.add(item);
                        }
                        advicePicAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On a refused report the dialog is dismissed here, since onCompleted keeps it
                    // up when withPatient is true.
                    loadingDialog.dismiss();
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }

    private void submitReport() {
        // The report and patient ids are taken from the launching intent, not from reportDetail.
        ApiRequest.handTask(getIntent().getStringExtra("reportId"), getIntent().getStringExtra("patientId"),
                adviceContent, advicePicUrls, describeContent, describePicUrls, new HttpResultSubscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        // Only the "000" code ends the screen with RESULT_OK. Any other code just
                        // lets onCompleted close the dialog, and no message is shown here.
                        if (result.code.equals("000")) {
                            ToastUtil.showToastWithDuration(context, "提交医嘱成功", Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });

    }

    // type 4 uploads advice pictures, type 5 describe pictures; they are uploaded one by one and the report is submitted after the last one
    private synchronized void uploadPictures(final int type, final int index) {
        // Passed to Luban's ignoreBy: images below this size, in kilobytes, are used without
        // compression. Each call handles one picture at the given index, and the next call is made
        // only after that picture is done, so uploads run strictly in order.
        int maxSize = 120;
        final String path;
        if (type == 4) {
            path = advicePics.get(index).path;
        } else if (type == 5) {
            path = describePics.get(index).path;
        } else {
            // A type other than 4 or 5 yields an empty path, which goes on to compression below.
            path = "";
        }
        // A picture loaded with the report is on the server already: its URL is sent as it is.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            if (type == 4) {
                advicePicUrls = TextUtils.isEmpty(advicePicUrls) ? path : advicePicUrls + "," + path;
            } else {
                describePicUrls = TextUtils.isEmpty(describePicUrls) ? path : describePicUrls + "," + path;
            }
            // Moves to the next index in the same list. After the last describe picture it
            // switches to the advice list, and after the last advice picture it submits.
            if (index < (type == 4 ? advicePics : describePics).size() - 1) {
                uploadPictures(type, index + 1);
            } else if (type == 5 && advicePics.size() > 0) {
                uploadPictures(4, 0);
            } else {
                submitReport();
            }
            return;
        }
        // The compressed copy is written into AppPaths.imageDir and it, rather than the original
        // file, is what gets uploaded.
        Luban.with(this).load(path).ignoreBy(maxSize).setTargetDir(AppPaths.imageDir).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                ApiUpload.getInstance().uploadImage("0", file.getPath(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure ends the chain with the dialog closed. Tapping send
                        // again restarts from the first describe picture.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // This callback runs on the OkHttp thread, and the rest of the chain,
                        // including submitReport, continues from here.
                        String result = response.body().string();
                        try {
                            JSONObject json = new JSONObject(result);
                            // On a "000" code, data holds the uploaded image URL, which is
                            // appended to the matching comma-joined string.
                            if (json.getString("code").equals("000")) {
                                String url = json.getString("data");
                                if (type == 4) {
                                    if (TextUtils.isEmpty(advicePicUrls)) {
                                        advicePicUrls = url;
                                    } else {
                                        advicePicUrls += ("," + url);
                                    }
                                    // After the last advice picture the report is submitted,
                                    // because advice pictures are always the final stage.
                                    if (index == advicePics.size() - 1) {
                                        submitReport();
                                    } else {
                                        uploadPictures(type, index + 1);
                                    }
                                } else if (type == 5) {
                                    if (TextUtils.isEmpty(describePicUrls)) {
                                        describePicUrls = url;
                                    } else {
                                        describePicUrls += ("," + url);
                                    }
                                    if (index == describePics.size() - 1) {
                                        // After the last describe picture the chain moves to the
                                        // advice pictures if there are any. Otherwise it submits
                                        // at once.
                                        if (advicePics != null && advicePics.size() > 0) {
                                            uploadPictures(4, 0);
                                        } else {
                                            submitReport();
                                        }
                                    } else {
                                        uploadPictures(type, index + 1);
                                    }
                                }

                            } else {
                                // This runs on the OkHttp callback thread, so the toast is
                                // posted to the main thread.
                                ToastUtil.showLongToastOnMainThread(json.getString("errorMessage"));
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks the expected fields, stops the
                            // chain with a generic server-error toast.
                            e.printStackTrace();
                            ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // A compression failure stops the chain silently, with only the dialog closed and
                // no report submitted.
                loadingDialog.dismiss();
            }
        }).launch();
    }
}
