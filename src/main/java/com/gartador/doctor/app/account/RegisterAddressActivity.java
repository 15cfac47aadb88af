/*
 * Edits a registration address made of a region and a free-text detail line. Both fields start
 * from the data1 and data2 extras. Tapping the address row opens AreaListActivity, whose result
 * replaces the region text and the area id. Completing returns region, detail and area id to the
 * caller with RESULT_OK, as long as a region is set.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;

public class RegisterAddressActivity extends BaseActivity {

    private RelativeLayout addressLayout;

    private EditText regionEdit;
    private EditText detailEdit;

    /**
     * Area id of the chosen region. It is not read from the launching intent, so it stays -1
     * unless a region is picked on this screen.
     */
    private int areaId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_address;
    }

    @Override
    public void initView2() {
        regionEdit = (EditText) findView(R.id.address_region);
        addressLayout = (RelativeLayout) findView(R.id.address_layout);
        detailEdit = (EditText) findView(R.id.address_detail);

        regionEdit.setText(getIntent().getStringExtra("data1"));
        detailEdit.setText(getIntent().getStringExtra("data2"));

    }

    @Override
    public void initData() {
        setOnClick(findView(R.id.title_back));
        setOnClick(findView(R.id.title_complete));
        setOnClick(addressLayout);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_complete:
                String regionStr = regionEdit.getText().toString();
                String addressStr = detailEdit.getText().toString();

                // Only the region is required; an empty detail line is returned as an empty
                // string.
                if (TextUtils.isEmpty(regionStr)) {
                    ToastUtil.showShortToast("请选择所在地区");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("data1", regionStr);
                intent.putExtra("data2", addressStr);
                intent.putExtra("areaId", areaId);

                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.address_layout:
                //切换地址
                startActivityForResult(new Intent(this, AreaListActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the area picker. A cancelled pick leaves the previous region text and
        // area id as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String address = data.getStringExtra("address");
                regionEdit.setText(address);
                // Falls back to -1 when the picker result carries no areaId.
                areaId = data.getIntExtra("areaId", -1);
            }
        }
    }
}
