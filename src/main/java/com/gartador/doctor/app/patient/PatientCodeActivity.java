/*
 * Shows a patient's code, name and QR image from the PatientCodeInfo passed in the patientInfo
 * extra, and offers three actions. The back area and the add button both just finish. The
 * complete-info button opens PatientInfoActivity with the patient's id and leaves this screen in
 * place underneath it.
 */
package com.gartador.doctor.app.patient;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.PatientCodeInfo;

/**
 * 描述：患者二维码信息
 */

public class PatientCodeActivity extends BaseActivity {

    private ImageView qrcodeImage;
    private TextView codeText;
    private TextView nameText;
    private LinearLayout backLayout;
    private Button perfectInfoButton;
    private Button addButton;
    private PatientCodeInfo patientCodeInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_code;
    }

    @Override
    public void initView2() {
        // The extra must be present, because the fields below dereference it directly.
        patientCodeInfo = (PatientCodeInfo) getIntent().getSerializableExtra("patientInfo");
        backLayout = (LinearLayout) findView(R.id.patient_qrcode_back);
        qrcodeImage = (ImageView) findView(R.id.patient_qrcode_img);
        codeText = (TextView) findView(R.id.patient_code);
        perfectInfoButton = (Button) findView(R.id.patient_perfect_info);
        addButton = (Button) findView(R.id.patient_add);
        nameText = (TextView) findView(R.id.patient_name);

        codeText.setText(patientCodeInfo.getCode());
        nameText.setText(patientCodeInfo.getPatientName());
        // The placeholder image shows until the QR image has loaded from its URL.
        Glide.with(context).load(patientCodeInfo.getQrcodeUrl())
                .apply(RequestOptions.placeholderOf(R.mipmap.service_avatar))
                .into(qrcodeImage);
    }

    @Override
    public void initData() {
        setOnClick(backLayout);
        setOnClick(addButton);
        setOnClick(perfectInfoButton);
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == R.id.patient_qrcode_back) {
            finish();
        } else if (v.getId() == R.id.patient_perfect_info) { //完善信息
            Intent intent = new Intent(context, PatientInfoActivity.class);
            intent.putExtra("patientId", patientCodeInfo.getPatientId());
            startActivity(intent);
        } else if (v.getId() == R.id.patient_add) { //继续添加
            // This has the same effect as back: the screen simply closes.
            finish();
        }
    }
}
