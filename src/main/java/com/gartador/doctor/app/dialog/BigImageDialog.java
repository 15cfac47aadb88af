/*
 * Shows a pager of zoomable images with an "n/total" counter. showImages or showUrls install a
 * fresh ImagePagerAdapter over the images list, and onPageSelected keeps the counter in step with
 * the current page. The dialog and its adapter share that one list. viewPager and pageText are
 * only assigned in onCreate, so the show methods need the dialog to be created first.
 */
package com.gartador.doctor.app.dialog;

import aio.yftx.library.imagepicker.bean.ImageItem;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class BigImageDialog extends Dialog implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TextView  pageText;
    private Context   context;
    /**
     * Same list the current adapter reads; showUrls clears and refills it in place when it already
     * exists.
     */
    private List<ImageItem> images;

    public BigImageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public BigImageDialog(@NonNull Context context) {
        this(context, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window flags are set before super.onCreate and setContentView. KitKat up to pre-Lollipop
        // gets a translucent status bar; Lollipop and later lay content behind a black_deep status
        // bar instead.
        if (ViewUtil.isKitKatOrLater() && !ViewUtil
                .isLollipopOrLater()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (ViewUtil.isLollipopOrLater()) {
            // Windows background settings
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.black_deep));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_big_img_see);
        viewPager = (ViewPager) findViewById(R.id.vp_big_img);
        pageText = (TextView) findViewById(R.id.page_text);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }


    /**
     * Keeps the caller's list by reference, so a later showUrls clears that same list.
     */
    public void showImages(List<ImageItem> images) {
        this.images = images;
        viewPager.setAdapter(new ImagePagerAdapter(images));
        pageText.setText(1 + "/" + images.size());
    }

    /**
     * Example: three URLs become three ImageItems with only uri set, and the counter reads "1/3".
     */
    public void showUrls(String[] urls) {
        if(images == null){
            images = new ArrayList<>();
        }else {
            images.clear();
        }
        for (String url : urls) {
            ImageItem imageItem = new ImageItem();
            imageItem.uri = url;
            images.add(imageItem);
        }
        // A new adapter each time makes the pager pick up the rebuilt count.
        viewPager.setAdapter(new ImagePagerAdapter(images));
        pageText.setText(1 + "/" + urls.length);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based: the third of five pages shows "3/5".
        pageText.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Shares the list passed in; any change to it shows after the next data refresh.
         */
        List<ImageItem> items;

        public ImagePagerAdapter(List<ImageItem> items) {
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_big_img, null);
            ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            // Each page loads items.get(position).uri into a ZoomImageView.
            Glide.with(context).load(items.get(position).uri).into(imageView);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
