/*
 * Lists the QR code entries passed in the "list" extra and shows the selected entry's ticket
 * image, loaded with Glide, in a larger image view, starting with the first entry. A non-empty
 * "title" extra shows as text in place of the success image. Tapping a row selects it and loads
 * its image, and the back layout closes the screen.
 */
package com.gartador.doctor.app.home.newservice.sign;

import aio.yftx.library.b.BaseQuickAdapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.adapter.SignQrCodeAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.SignQrCodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码
 */
public class SignQrCodeActivity extends BaseActivity {

    private RecyclerView qrCodeList;
    private SignQrCodeAdapter qrCodeAdapter;
    private List<SignQrCodeBean> qrCodes;
    private ImageView qrCodeImage;
    private LinearLayout backLayout;
    private TextView titleView;
    private ImageView successImage;
    private String title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_qrcode;
    }

    @Override
    public void initView2() {
        title = getIntent().getStringExtra("title");
        qrCodeList = (RecyclerView) findView(R.id.sign_qrcode_list);
        qrCodeImage = (ImageView) findView(R.id.sign_qrcode_img);
        backLayout = (LinearLayout) findView(R.id.sign_qrcode_back);
        titleView = (TextView) findView(R.id.sign_qrcode_title);
        successImage = (ImageView) findView(R.id.sign_qrcode_success);
        qrCodeList.setLayoutManager(new LinearLayoutManager(context));
        qrCodes = new ArrayList<>();
        // The "list" extra must be present, since addAll of null throws a NullPointerException.
        qrCodes.addAll((ArrayList<SignQrCodeBean>) getIntent().getSerializableExtra("list"));
        qrCodeAdapter = new SignQrCodeAdapter(qrCodes);
        qrCodeList.setAdapter(qrCodeAdapter);
        // A title hides the success image; without one, the success image shows and the title view
        // is hidden.
        if (!TextUtils.isEmpty(title)) {
            successImage.setVisibility(View.GONE);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            successImage.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
        // With an empty list the large image keeps whatever the layout gives it.
        if (qrCodes.size() > 0) {
            Glide.with(context).load(qrCodes.get(0).getTicket()).into(qrCodeImage);
        }
    }

    @Override
    public void initData() {
        setOnClick(backLayout);
        qrCodeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tells the adapter which row is selected before the large image is replaced.
                qrCodeAdapter.setSelectedPosition(position);
                // getTicket() is passed to Glide as the image source for the tapped entry.
                Glide.with(context).load(qrCodes.get(position).getTicket()).into(qrCodeImage);
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.sign_qrcode_back:
                finish();
                break;
        }
    }
}
