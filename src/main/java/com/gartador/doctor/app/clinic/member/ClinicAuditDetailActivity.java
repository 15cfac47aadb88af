/*
 * Shows one applying doctor's registration details, ID card photos and up to three certificates,
 * and submits an agree or refuse decision. doctorId comes from the intent extra and is used by
 * both the detail request and the decision request. loadDoctorDetail fills the views and builds
 * cardUrls, the image URL list that any image tap opens in a big-image dialog. A successful
 * decision sets RESULT_OK and closes the screen, which makes the list screen reload.
 */
package com.gartador.doctor.app.clinic.member;

import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.RegisterInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ClinicAuditDetailActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nameText;
    private TextView phoneText;
    private TextView departmentText;
    private TextView ranksText;
    private TextView idCardText;
    private ImageView idCardFrontView;
    private ImageView idCardReverseView;
    private ImageView proveOneView;   //执业医生证
    private ImageView proveTwoView;
    private ImageView proveThreeView;

    private LinearLayout proveOneLayout;
    private LinearLayout proveTwoLayout;
    private LinearLayout proveThreeLayout;

    private Button agreeButton;
    private Button refuseButton;

    /**
     * Read from the "doctorId" extra that the list screen puts in the intent, and passed unchanged
     * to both server calls.
     */
    private String doctorId;
    private RegisterInfo registerInfo;
    /**
     * Null until a detail response succeeds. It holds the front and back ID images first, then
     * each certificate that is present, so it has between two and five URLs.
     */
    private List<String> cardUrls;

    /**
     * Created on the first image tap and reused for later taps.
     */
    private BigImageDialog imageDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audit_detail;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("审核详情");

        doctorId = getIntent().getStringExtra("doctorId");

        avatarView = (ImageView) findView(R.id.doctor_avatar);
        nameText = (TextView) findView(R.id.doctor_name);
        phoneText = (TextView) findView(R.id.doctor_phone);
        departmentText = (TextView) findView(R.id.doctor_department);
        ranksText = (TextView) findView(R.id.doctor_ranks);
        idCardText = (TextView) findView(R.id.doctor_idcard);
        idCardFrontView = (ImageView) findView(R.id.doctor_idcard_front);
        idCardReverseView = (ImageView) findView(R.id.doctor_idcard_reverse);
        proveOneView = (ImageView) findView(R.id.doctor_prove_one);
        proveTwoView = (ImageView) findView(R.id.doctor_prove_two);
        proveThreeView = (ImageView) findView(R.id.doctor_prove_thr);
        proveOneLayout = (LinearLayout) findView(R.id.doctor_prove_one_layout);
        proveTwoLayout = (LinearLayout) findView(R.id.doctor_prove_two_layout);
        proveThreeLayout = (LinearLayout) findView(R.id.doctor_prove_thr_layout);
        agreeButton = (Button) findView(R.id.doctor_audit_agree);
        refuseButton = (Button) findView(R.id.doctor_audit_refuse);

        // The detail request starts here, and click handlers are attached later in initData. An
        // image tap before the response arrives finds cardUrls null and does nothing.
        loadDoctorDetail();
    }

    @Override
    public void initData() {
        setOnClick(agreeButton);
        setOnClick(refuseButton);
        setOnClick(idCardFrontView);
        setOnClick(idCardReverseView);
        setOnClick(proveOneView);
        setOnClick(proveTwoView);
        setOnClick(proveThreeView);
    }



    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.doctor_audit_agree:
                // 1 means agree and 2 means refuse; these are the audit state codes that
                // passAuditingDoctor receives.
                submitAuditResult(1);
                break;
            case R.id.doctor_audit_refuse:
                submitAuditResult(2);
                break;
            default:
                // Every other registered view is one of the five images. Any of them opens the
                // same dialog with all collected URLs, whichever image was tapped, and nothing
                // happens while cardUrls is null or empty.
                if (cardUrls != null && cardUrls.size() != 0) {
                    String[] cardUrlArray = new String[cardUrls.size()];
                    cardUrls.toArray(cardUrlArray);
                    if (imageDialog == null) {
                        imageDialog = new BigImageDialog(context);
                    }
                    // The dialog is shown first and only then given the URL array to display.
                    imageDialog.show();
                    imageDialog.showUrls(cardUrlArray);
                }
                break;
        }
    }


    private void submitAuditResult(int auditState) {
        // The loading dialog is closed on both terminal events because the Rx contract delivers
        // either onCompleted or onError, never both.
        loadingDialog.show();
        ApiRequest.passAuditingDoctor(doctorId, auditState, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, "处理失败，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Object o) {
                handleSubmitResult((HttpResult) o);
            }

            public void handleSubmitResult(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "处理成功!", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                    // setResult comes before finish, so the list screen receives RESULT_OK for
                    // request 100 and reloads.
                    finish();
                } else {
                    // On a non-"000" code the screen stays open, so the user can read the message
                    // and press agree or refuse again.
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void loadDoctorDetail() {
        loadingDialog.show();
        ApiRequest.getAuditingDoctorDetail(doctorId, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, "加载失败，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Object o) {
                handleDetailResult((HttpResult) o);
            }

            // The raw HttpResult from onNext is taken here as HttpResult<RegisterInfo> without a
            // run-time type check.
            public void handleDetailResult(HttpResult<RegisterInfo> result) {
                if (result.code.equals("000")) {
                    registerInfo = result.data;
                    // A fresh list is built on each successful load, so repeated loads never
                    // duplicate URLs.
                    cardUrls = new ArrayList<>();
                    Glide.with(context).load(registerInfo.getPortrait()).into(avatarView);
                    nameText.setText(registerInfo.getName());
                    phoneText.setText(registerInfo.getTelphone());
                    departmentText.setText(registerInfo.getDepartment());
                    ranksText.setText(registerInfo.getRanks());
                    idCardText.setText(registerInfo.getIdentityCard());
                    Glide.with(context).load(registerInfo.getIdCardFront()).into(idCardFrontView);
                    Glide.with(context).load(registerInfo.getIdCardOpposite()).into(idCardReverseView);
                    cardUrls.add(registerInfo.getIdCardFront());
                    cardUrls.add(registerInfo.getIdCardOpposite());

                    // Each certificate follows the same rule: an empty URL hides its whole block,
                    // and a present one is shown, loaded and appended to cardUrls. Example:
                    // practising and rural cards present and title card empty give cardUrls of
                    // front, back, practising, rural, four entries.
                    if (TextUtils.isEmpty(registerInfo.getPracticingDoctorCard())) {
                        proveOneLayout.setVisibility(View.GONE);
                    } else {
                        proveOneLayout.setVisibility(View.VISIBLE);
                        Glide.with(context).load(registerInfo.getPracticingDoctorCard()).into(proveOneView);
                        cardUrls.add(registerInfo.getPracticingDoctorCard());
                    }

                    if (TextUtils.isEmpty(registerInfo.getPhysicianTitleCard())) {
                        proveTwoLayout.setVisibility(View.GONE);
                    } else {
                        proveTwoLayout.setVisibility(View.VISIBLE);
                        Glide.with(context).load(registerInfo.getPhysicianTitleCard()).into(proveTwoView);
                        cardUrls.add(registerInfo.getPhysicianTitleCard());
                    }

                    if (TextUtils.isEmpty(registerInfo.getCountryDoctorCard())) {
                        proveThreeLayout.setVisibility(View.GONE);
                    } else {
                        proveThreeLayout.setVisibility(View.VISIBLE);
                        Glide.with(context).load(registerInfo.getCountryDoctorCard()).into(proveThreeView);
                        cardUrls.add(registerInfo.getCountryDoctorCard());
                    }
                } else {
                    // If the first load fails, cardUrls stays null, so the image taps remain
                    // inactive and the views keep their layout defaults.
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }
}
