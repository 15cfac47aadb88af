/*
 * Binds articles to two-column grid cells. Each cell's image and category label are sized to half
 * the screen width less 16dp, and the horizontal padding is chosen by column. The category name is
 * shown in upper case, and the cover is loaded with one shared option set.
 */
package com.gartador.doctor.app.garden.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.util.DensityUtil;
import com.gartador.doctor.util.RoundedBitmapTransform;

import java.util.List;

public class ArticleGridAdapter extends BaseQuickAdapter<ArticleInfo.ArticleBean, BaseViewHolder> {
    /**
     * Created once with the rounding value 10 and reused for every cell.
     */
    RequestOptions imageOptions = new RequestOptions().transform(new RoundedBitmapTransform(mContext, 10));

    public ArticleGridAdapter(@Nullable List<ArticleInfo.ArticleBean> data) {
        super(R.layout.yifu_college_list_item2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleInfo.ArticleBean item) {
        ImageView image = helper.getView(R.id.college_image);
        TextView tvType = helper.getView(R.id.college_type);
        RelativeLayout layout = helper.getView(R.id.layout_article);
        // The screen width is read on every bind, so the size follows the current display metrics.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // With a 1080px screen where 16dp is 48px, the width is 540 - 48 = 492px.
        params.width = (outMetrics.widthPixels / 2) - DensityUtil.dp2px(mContext, 16);
        image.setLayoutParams(params);
        // The same params object is given to the label, so the label gets the image's width; since
        // both views share one instance, a later change to it affects both.
        tvType.setLayoutParams(params);
        // Two-column grid: even positions pad on the left, odd positions on the right
        if (helper.getLayoutPosition() % 2 == 0) {
            // Outer edges get 12dp and inner edges 4dp, so the gap between the columns is 4 + 4 =
            // 8dp; the bottom padding is 8dp in both columns.
            layout.setPadding(DensityUtil.dp2px(mContext, 12), DensityUtil.dp2px(mContext, 0), DensityUtil.dp2px(mContext, 4), DensityUtil.dp2px(mContext, 8));
        } else {
            layout.setPadding(DensityUtil.dp2px(mContext, 4), DensityUtil.dp2px(mContext, 0), DensityUtil.dp2px(mContext, 12), DensityUtil.dp2px(mContext, 8));
        }
        // Upper-casing uses the default locale.
        helper.setText(R.id.college_type, item.getCategoryName().toUpperCase());
        Glide.with(mContext).load(item.getCoverImg()).apply(imageOptions).into(image);
    }
}
