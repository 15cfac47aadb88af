/*
 * Shows the margin terms for a product. loadMargin reads "marginId" from the launching intent,
 * requests that margin, and fills the price, name and detail views from the reply. The untyped
 * reply data becomes a GoodMarginBean by serialising it to JSON with Gson and parsing that text
 * back. Errors are only printed, and a reply with another code or with no data leaves the views as
 * laid out.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.http.HttpResult;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.GoodMarginBean;
import com.gartador.doctor.http.ApiRequest;
import com.zzhoujay.richtext.RichText;

import rx.Subscriber;

/**
 *商品保证金说明
 */

public class GoodMarginActivity extends BaseActivity {
    private TextView priceText;
    private TextView detailText;
    private TextView nameText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_good_margin;
    }

    @Override
    public void initView2() {

        priceText = (TextView) findView(R.id.good_margin_price);
        nameText = (TextView) findView(R.id.good_margin_name);
        detailText = (TextView) findView(R.id.good_margin_detail_content);

        loadMargin();
    }

    @Override
    public void initData() {

    }

    @Override
    public void processClick(View v) {

    }

    private void loadMargin() {
        String marginId = getIntent().getStringExtra("marginId");
        // A raw Subscriber is used, so onNext receives an Object and casts it to HttpResult.
        ApiRequest.getProductMargin(marginId, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                showMargin((HttpResult) o);
            }

            public void showMargin(HttpResult object) {
                if (object.code.equals("000")) {
                    Gson gson2 = new Gson();
                    // The round trip through JSON lets data, whatever type it was parsed as, be
                    // read into the bean's fields.
                    String jsonUserStr = gson2.toJson(object.data);
                    if (object.data != null && !TextUtils.isEmpty(jsonUserStr)) {
                        GoodMarginBean goodMarginBean = gson2.fromJson(jsonUserStr, GoodMarginBean.class);
                        // The amount is shown after a yuan sign exactly as returned, with no
                        // formatting.
                        priceText.setText("¥" + goodMarginBean.getMarginAmount());
                        // HTML in the detail is first reduced to plain text by
                        // Html.fromHtml(...).toString(), and RichText then renders that text into
                        // the view.
                        RichText.from(Html.fromHtml(goodMarginBean.getMarginDetail()).toString()).into(detailText);
                        nameText.setText(goodMarginBean.getMarginName());
                    }
                }
            }
        });
    }

}
