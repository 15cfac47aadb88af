/*
 * Shows one image full screen: the launching intent supplies a title and an image url, Glide loads
 * the url into the image view, and the code tip appears only on one screen.
 */
package com.gartador.doctor.app.taskcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

public class FullScreenImageActivity extends BaseActivity {

    private String imageUrl;
    private ImageView fullImageView;
    private TextView codeTip;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fullscreen_image;
    }

    @Override
    public void initView2() {
        String title = getIntent().getStringExtra("title");
        imageUrl = getIntent().getStringExtra("url");
        titleBar.setTitle(title);
        fullImageView = findView(R.id.full_image_view);
        codeTip = findView(R.id.code_tip);
        // The image is loaded from the url extra as given.
        Glide.with(context).load(imageUrl).into(fullImageView);
        //在我的二维码界面特殊处理
        if (title.equals(getString(R.string.mine_qcode))) {
            // The tip is shown only when the title equals the mine_qcode string resource. Every
            // other title hides it, so its visibility never depends on the layout default.
            codeTip.setVisibility(View.VISIBLE);
        } else {
            codeTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void processClick(View v) {

    }
}
