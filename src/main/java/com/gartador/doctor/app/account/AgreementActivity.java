/*
 * A screen that shows either the service agreement or the privacy policy. It picks the title and
 * asset file from the intent, then renders that file's HTML as text.
 */
package com.gartador.doctor.app.account;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.AssetTextReader;

/**
 * Shows the service agreement (extra "type" 0) or the privacy policy (type 1) from the assets.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView2() {
        // Only type 1 selects the privacy policy, so a missing or any other value shows the
        // service agreement.
        boolean privacy = getIntent().getIntExtra("type", 0) == 1;
        titleBar.setTitle(privacy ? "隐私政策" : "服务协议");
        // The asset holds HTML, which Html.fromHtml turns into styled text for the TextView.
        String text = new AssetTextReader().readAssetFile(this, privacy ? "privacy_policy.html" : "service_agreement.html");
        ((TextView) findView(R.id.agreement_text)).setText(Html.fromHtml(text));
    }

    @Override
    public void initData() {
    }

    @Override
    public void processClick(View v) {
    }
}
