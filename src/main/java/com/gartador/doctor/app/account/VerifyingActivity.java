/*
 * Waiting screen opened after a registration is accepted. Its only action is a service row that
 * opens the phone dialer with a fixed number.
 */
package com.gartador.doctor.app.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

public class VerifyingActivity extends BaseActivity {

    private LinearLayout serviceLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verifying;
    }

    @Override
    public void initView2() {
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.color_F6F6F9));
        serviceLayout = (LinearLayout) findView(R.id.llService);
    }

    @Override
    public void initData() {
        serviceLayout.setOnClickListener(this);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.llService:
                //goto 客服
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills the number into the dialer, and the user still places the
                // call, so no call permission is needed.
                Uri data = Uri.parse("tel:075500000000");
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }
}
