/*
 * Lets the user pick one of two hospital types. The choice is tracked as type 0 or 1, and a check
 * mark is shown beside the chosen option. The starting choice comes from the data extra, and
 * completing returns the chosen label under data with RESULT_OK.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

public class RegisterSelectActivity extends BaseActivity {
    private ImageView checkIcon1;
    private ImageView checkIcon2;
    /**
     * 0 maps to the first hospital label and 1 to the second, both in the return value and in
     * which check icon is shown.
     */
    private int type = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_select;
    }

    @Override
    public void initView2() {
        checkIcon1 = (ImageView) findView(R.id.hospital_check_1);
        checkIcon2 = (ImageView) findView(R.id.hospital_check_2);

        // Only an exact match with the first label selects 0. Any other text, including an empty
        // string, selects 1.
        type = getIntent().getStringExtra("data").equals("卫生室") ? 0 : 1;
        updateCheckState();
    }

    @Override
    public void initData() {
        setOnClick(findView(R.id.title_back));
        setOnClick(findView(R.id.title_complete));
        setOnClick(findView(R.id.hospital_type_1));
        setOnClick(findView(R.id.hospital_type_2));
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_complete:
                Intent intent = new Intent();
                // These labels must match what RegisterNextActivity compares against when it maps
                // the type to a request code.
                intent.putExtra("data", type == 0 ? "卫生室" : "诊所");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.hospital_type_1:
                type = 0;
                updateCheckState();
                break;
            case R.id.hospital_type_2:
                type = 1;
                updateCheckState();
                break;
        }
    }

    /**
     * Exactly one icon is visible at a time, and GONE takes the other out of the layout entirely.
     */
    private void updateCheckState() {
        if (type == 0) {
            checkIcon1.setVisibility(View.VISIBLE);
            checkIcon2.setVisibility(View.GONE);
        } else if (type == 1) {
            checkIcon1.setVisibility(View.GONE);
            checkIcon2.setVisibility(View.VISIBLE);
        }
    }
}
