/*
 * Shows one patient's profile. The screen opens with either a serialized patient bean or only a
 * patient id, settles on the id, then asks the server for the detail and fills the avatar, name,
 * sex, age, code, group, service, family and tag views. Each tappable row opens a related screen
 * with that id. Most edit screens are started for a result, and a successful return starts a fresh
 * detail load, which replaces the shown data and the cached patient bean. familyId and isDoctor
 * come only from the last successful load and are passed on to the family-member screen.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.sign.SignServiceActivity;
import com.gartador.doctor.app.home.servicemanager.ServiceManagerDetailActivity;
import com.gartador.doctor.app.measure.MeasureHistoryActivity;
import com.gartador.doctor.app.patient.family.PatientFamilyMemberActivity;
import com.gartador.doctor.app.tag.CompileTagActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoActivity extends BaseActivity {

    private ImageView avatarImage;
    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView signText;
    private TextView codeText;
    private TextView groupText;
    private TagFlowLayout tagNumberLayout;

    private TextView familyText;

    private RelativeLayout tagLayout;
    private RelativeLayout familyMemberLayout;
    private RelativeLayout signLayout;
    private RelativeLayout infoLayout;
    private Button sendButton;
    private Button signButton;
    private String hxId = "";
    /**
     * Holds the bean from the "patientInfo" extra at first, or null when only an id was passed;
     * each successful detail load replaces it with the server's bean.
     */
    private PatientInfo.PatientBean patient;
    private String patientId;
    /**
     * Both stay at their defaults (null and 0) until a detail load succeeds, so tapping the family
     * row before that forwards those defaults.
     */
    private String familyId;
    private int isDoctor = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_info;
    }

    @Override
    public void initView2() {

        /** 标题 */
        titleBar.setTitle(getString(R.string.patient_info));

        patient = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientInfo");
        familyMemberLayout = findView(R.id.layout_family_member);
        sendButton = findView(R.id.patient_send);
        signButton = findView(R.id.patient_sign);
        avatarImage = findView(R.id.patient_avatar);
        nameText = findView(R.id.patient_name);
        sexText = findView(R.id.tv_sex);
        ageText = findView(R.id.tv_age);
        tagNumberLayout = findView(R.id.patient_tag_number);
        groupText = findView(R.id.patient_group);
        familyText = findView(R.id.patient_family);
        signLayout = findView(R.id.patient_sign_layout);
        signText = findView(R.id.tv_sign);
        tagLayout = findView(R.id.patient_tag_layout);
        infoLayout = findView(R.id.patient_info_layout);
        codeText = findView(R.id.patient_code);

        // The id comes from the bean when one was passed, otherwise from the "patientId" string
        // extra; the bean's numeric id is turned into a string by concatenation.
        if (patient != null) {
            hxId = patient.getHxId();
            patientId = patient.getPatientId() + "";
        } else {
            patientId = getIntent().getStringExtra("patientId");
        }

        // Loading here means the views above must already be looked up, since the success callback
        // writes straight into them.
        loadPatientDetail();




    }

    @Override
    public void initData() {
        setOnClick(sendButton);
        setOnClick(tagLayout);
        setOnClick(familyMemberLayout);
        setOnClick(infoLayout);
        setOnClick(signLayout);
        setOnClick(signButton);
        setOnClick(findView(R.id.patient_measure_layout));
        setOnClick(findView(R.id.patient_report_history_layout));


    }

    @Override
    public void processClick(View v) {
        // Every case builds its own Intent; a click on an id not listed here starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            //基本信息
            case R.id.patient_info_layout:
                intent = new Intent(context, PatientInfoCompileActivity.class);
                intent.putExtra("patientId", "" + patientId);
                startActivityForResult(intent, 236);
                break;
            //编辑标签
            case R.id.patient_tag_layout:
                intent = new Intent(context, CompileTagActivity.class);
                intent.putExtra("patientId", "" + patientId);
                startActivityForResult(intent, 235);
                break;

            //家庭成员
            case R.id.layout_family_member:
                intent = new Intent(context, PatientFamilyMemberActivity.class);
                intent.putExtra("patientId", "" + patientId);
                intent.putExtra("familyId", familyId);
                intent.putExtra("isDoctor", isDoctor);
                // The phone extra is added only when a non-empty phone is known; the name is read
                // from the view, so it reflects the last loaded detail.
                if (patient != null && !TextUtils.isEmpty(patient.getTelphone())) {
                    intent.putExtra("patientPhone", patient.getTelphone());
                }
                intent.putExtra("patientName", nameText.getText().toString());
                startActivityForResult(intent, 237);
                break;

            //报告历史
            case R.id.patient_report_history_layout:
                intent = new Intent(context, PatientReportHistoryActivity.class);
                intent.putExtra("patientId", "" + patientId);
                startActivity(intent);
                break;

            //签约
            case R.id.patient_sign_layout:
                // Without a bean there is nothing to hand the detail screen, so the tap is
                // ignored. A screen opened with only an id gets a bean once the first load
                // succeeds.
                if (patient == null) {
                    return;
                }
                intent = new Intent(context, ServiceManagerDetailActivity.class);
                intent.putExtra("patientId", "" + patientId);
                intent.putExtra("patientInfo", patient);
                startActivity(intent);
                break;

            case R.id.patient_measure_layout:
                //体征数据
                intent = new Intent(this, MeasureHistoryActivity.class);
                intent.putExtra("patientId", patientId + "");
                // Prefers the bean's name and falls back to whatever the name view currently
                // shows.
                intent.putExtra("patientName", patient != null ? patient.getName() : nameText.getText().toString());
                startActivity(intent);
                break;

            case R.id.patient_sign: //立即签约
                intent = new Intent(context, SignServiceActivity.class);
                intent.putExtra("patientInfo", patient);
                // Request code 103 has no case of its own in onActivityResult, so an OK result
                // from here reloads through the default branch.
                startActivityForResult(intent, 103);
                break;

        }

    }

    /**
     * 加载患者详情
     */
    private synchronized void loadPatientDetail() {
        loadingDialog.show();
        ApiRequest.getPatientDetail(patientId + "", new HttpResultSubscriber<PatientInfo.PatientBean>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed on both completion and error, so whichever of the two
                // ends the request closes it.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<PatientInfo.PatientBean> dataHttpResult) {
                super.onNext(dataHttpResult);
                // Views change only when the result code equals "000"; for any other code the
                // server's error message is shown as a toast, and the old data and bean are left
                // as they were.
                if (dataHttpResult.code.equals("000")) {

                    PatientInfo.PatientBean bean = dataHttpResult.data;

                    familyId = bean.getFamilyId();
                    isDoctor = bean.getIsDoctor();
                    // The family row is only ever made visible here, never hidden, so once a load
                    // returns a family id it stays shown through later reloads.
                    if (!TextUtils.isEmpty(familyId)) {
                        familyMemberLayout.setVisibility(View.VISIBLE);
                    }

                    signText.setText(TextUtils.isEmpty(bean.getServiceNames()) ? "暂无" : bean.getServiceNames());

                    // Any literal "null" text inside a non-empty group name is stripped before
                    // display.
                    groupText.setText(TextUtils.isEmpty(bean.getGroupName()) ? "尚未添加" : bean.getGroupName().replace("null", ""));

                    familyText.setText(TextUtils.isEmpty(bean.getFamilyMessage()) ? "暂无家庭成员" : bean.getFamilyMessage());

                    Glide.with(context)
                            .load(bean.getPortrait())
                            .apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop())
                            .into(avatarImage);

                    nameText.setText(bean.getName());
                    sexText.setText(ViewUtil.genderText(bean.getSexy()));
                    codeText.setText(bean.getCode());
                    // A non-positive age clears the field instead of showing a number, e.g. 0
                    // gives an empty label while 35 gives "35" followed by the age suffix.
                    if (bean.getAge() > 0) {
                        ageText.setText(bean.getAge() + "岁");
                    } else {
                        ageText.setText("");
                    }

                    List<String> list = new ArrayList<>();

                    // 最多显示 9 个标签
                    int a = 9;

                    if (dataHttpResult.data.getLabelArray().size() < 9) {
                        a = dataHttpResult.data.getLabelArray().size();
                    }
                    for (int i = 0; i < a; i++) {
                        list.add(dataHttpResult.data.getLabelArray().get(i));
                    }


                    // A new adapter is set on every successful load, so reloads fully replace the
                    // old tag views rather than adding to them.
                    tagNumberLayout.setAdapter(new TagAdapter<String>(list) {

                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            // Each tag view is inflated without a parent, so the flow layout
                            // supplies its layout parameters when it adds the view.
                            View view = LayoutInflater.from(context).inflate(R.layout.short_tag_text, null);
                            TextView tag = (TextView) view.findViewById(R.id.short_tag);
                            tag.setText(s);
                            return view;
                        }
                    });
                    // The server bean replaces patient; the name and phone handed in by the
                    // caller fill in only what the server leaves empty. If the screen was opened
                    // with only an id, the server's values stand.
                    if (patient != null) {
                        if (TextUtils.isEmpty(bean.getName())) bean.setName(patient.getName());
                        if (TextUtils.isEmpty(bean.getTelphone())) bean.setTelphone(patient.getTelphone());
                    }
                    patient = bean;
                } else {
                    ToastUtil.showToastWithDuration(context, dataHttpResult.errorMessage, Toast.LENGTH_SHORT);
                }


            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than OK is ignored, so cancelling an edit screen leaves the shown data
        // as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 235:
                    // For the basic-info (236) and tag (235) edit screens this activity also
                    // reports OK to its own caller before reloading; a family-member return (237)
                    // reloads without changing this screen's result.
                    setResult(RESULT_OK);
                    loadPatientDetail();
                    break;

                case 236:
                    setResult(RESULT_OK);
                    loadPatientDetail();
                    break;

                case 237:  //刷新成员
                    loadPatientDetail();
                    break;

                default:
                    loadPatientDetail();
                    break;
            }
        }

    }



}
