/*
 * Shows a name, avatar and QR-code image either for the doctor or for an institution, depending on
 * the "type" intent extra. With type 1 the DoctorInfo comes from the "data" extra, or from
 * ApiRequest.getDoctorInfo when that extra is absent. showDoctorInfo then fills the views and adds
 * a share action to the title bar. Any other type reads a ClinicInfo from "data" and fills the
 * same three views directly.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.share.ShareActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicInfo;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;

public class ClinicDoctorCodeActivity extends BaseActivity {

    private TextView nameText;
    private ImageView avatarView, qrCodeView;
    private ClinicInfo clinicInfo;
    private DoctorInfo doctorInfo;
    /**
     * Shared by both branches: the default head icon shows while loading, and the loaded avatar is
     * circle-cropped.
     */
    RequestOptions avatarOptions = new RequestOptions().placeholder(R.mipmap.icon_default_head).circleCrop();

    @Override
    public int getLayoutId() {
        return R.layout.activity_doctor_code;
    }

    @Override
    public void initView2() {
        nameText = (TextView) findView(R.id.doctor_code_name);
        avatarView = (ImageView) findView(R.id.doctor_code_avatar);
        qrCodeView = (ImageView) findView(R.id.doctor_code_view);

        // A missing extra yields -1, so only an explicit 1 selects the doctor view. Every other
        // value, including no extra at all, takes the institution branch, which expects a
        // ClinicInfo in "data".
        if (getIntent().getIntExtra("type", -1) == 1) {
            titleBar.setTitle("我的二维码");
            doctorInfo = (DoctorInfo) getIntent().getSerializableExtra("data");
            if (doctorInfo != null) {
                showDoctorInfo();
            } else
                fetchDoctorInfo();
        } else {
            titleBar.setTitle("机构二维码");
            clinicInfo = (ClinicInfo) getIntent().getSerializableExtra("data");
            nameText.setText(clinicInfo.getName());
            Glide.with(context).load(clinicInfo.getPortrait()).apply(avatarOptions).into(avatarView);
            Glide.with(context).load(clinicInfo.getQrCodeUrl()).into(qrCodeView);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void processClick(View v) {

    }

    private void fetchDoctorInfo() {
        loadingDialog.setMessage("正在获取信息...");
        loadingDialog.show();
        // onNext passes the result to handleResult, while onCompleted and onError each dismiss the
        // loading dialog.
        ApiRequest.getDoctorInfo(new Subscriber<HttpResult<DoctorInfo>>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToast(context, "获取信息失败，请检查网络");
            }

            @Override
            public void onNext(HttpResult<DoctorInfo> httpResult) {
                handleResult(httpResult);
            }

            public void handleResult(HttpResult<DoctorInfo> httpResult) {
                // "000" is the success code. Only then is doctorInfo replaced and the views
                // filled; otherwise the server's error message is toasted.
                if (httpResult.code.equals("000")) {
                    doctorInfo = httpResult.data;
                    showDoctorInfo();
                } else
                    ToastUtil.showToast(context, httpResult.errorMessage);
            }
        });
    }

    private void showDoctorInfo() {
        nameText.setText(doctorInfo.getName());
        Glide.with(context).load(doctorInfo.getPortrait()).apply(avatarOptions).into(avatarView);
        Glide.with(context).load(doctorInfo.getQcodeInfo()).into(qrCodeView);

        // The share action is added only for the doctor's own code, and only after doctorInfo is
        // known, so the button never appears before the data.
        if (getIntent().getIntExtra("type", -1) == 1) {
            titleBar.addAction(new TitleBar.ImageAction(R.mipmap.nav_share_icon) {
                @Override
                public void performAction(View view) {
                    if (doctorInfo != null) {
                        // Records the "home_share_click" analytics event, then opens ShareActivity
                        // with the doctor as "indexInfo" and type 0.
                        MobclickAgent.onEvent(context, "home_share_click");
                        Intent intent = new Intent(context, ShareActivity.class);
                        intent.putExtra("indexInfo", doctorInfo);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
