/*
 * Lets the user type a device code by hand, checks it with the server, and on success opens
 * DeviceDetailActivity for that code. initData registers the confirm button, so its clicks reach
 * processClick, which passes a non-empty code to bindDevice. A loading dialog stays up until the
 * request completes or fails. When the detail screen returns RESULT_OK, this screen hands
 * RESULT_OK to its own caller and closes.
 */
package com.gartador.doctor.app.mine.device;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

/**
 * 扫描手动输入设备码
 */
public class DeviceScanHandActivity extends BaseActivity {
    private EditText codeEdit;
    private Button confirmButton;
    private String deviceCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_hand;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("手动添加");
        codeEdit = findView(R.id.scan_hand_edit);
        confirmButton = findView(R.id.scan_hand_confirm);
    }

    @Override
    public void initData() {
        setOnClick(confirmButton);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.scan_hand_confirm:
                deviceCode = codeEdit.getText().toString();
                // Empty input is ignored without a message. Otherwise the code is sent exactly as
                // typed, so text made only of spaces still goes to the server.
                if (!TextUtils.isEmpty(deviceCode)){
                    bindDevice("deviceCode",deviceCode);
                }
                break;
        }
    }

    /**
     * codeType names the kind of code the server should look up; the only caller passes
     * "deviceCode". code is final so the callback can put it in the detail screen's intent.
     */
    private void bindDevice(String codeType, final String code) {
        loadingDialog.setMessage("正在验证...");
        loadingDialog.show();
        ApiRequest.doctorDeviceDetail(
                codeType, code,new HttpResultSubscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        ToastUtil.showToast(context, "服务连接异常,请稍候重试");
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Only the code "000" opens the detail screen. Any other code shows the
                        // server's errorMessage and leaves the user here to edit the code.
                        if (httpResult.code.equals("000")) {
                            Intent intent = new Intent(context, DeviceDetailActivity.class);
                            intent.putExtra("deviceCode",code);
                            startActivityForResult(intent, 100);
                        } else {
                            ToastUtil.showToast(context, httpResult.errorMessage);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of the detail screen, keeps this screen
        // open for another try.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }
}
