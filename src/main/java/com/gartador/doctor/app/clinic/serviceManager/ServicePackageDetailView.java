/*
 * Custom LinearLayout that renders one service package template: prices, name, description, term,
 * service items, a device image and a strip of extra images. onFinishInflate looks up its children
 * by id, so it must be inflated from a layout holding those ids before setData is called. A "see
 * details" link toggles the description, package info and device sections together through
 * setDetailVisibility, swapping its arrow icon each time. setData keeps the template so later
 * toggles can hide the device section when the template marks it as non-device.
 */
package com.gartador.doctor.app.clinic.serviceManager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.adapter.ServicePreviewAdapter;
import com.gartador.doctor.entity.ServiceTempletDetailInfo;
import com.gartador.doctor.entity.SignServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServicePackageDetailView extends LinearLayout {
    private TextView seeDetailsView;
    private ViewGroup servicePackInfoLayout;

    public ServicePackageDetailView(Context context) {
        super(context);
    }

    public ServicePackageDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tracks the state the toggle last applied; it starts GONE, so the first tap on the link shows
     * the details.
     */
    private int detailVisibility = View.GONE;
    private RecyclerView itemList;
    private List<SignServiceInfo.SignServiceItemInfo> serviceItems;
    ServicePreviewAdapter adapter;
    private TextView priceView;
    private TextView descView;
    private ViewGroup deviceLayout;
    private ViewGroup sampleDesLayout;
    private TextView packageNameView;
    private TextView endTimeView;
    private TextView personView;
    private TextView originalPriceView;
    private LinearLayout imgsLayout;
    private ImageView deviceImageView;
    private ImageView packImageView;

    private ServiceTempletDetailInfo templetDetail;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        itemList = (RecyclerView) findViewById(R.id.rv_servicepackage_item);
        seeDetailsView = (TextView) findViewById(R.id.tv_see_details);
        packImageView = (ImageView) findViewById(R.id.img_service_pack);
        packageNameView = (TextView) findViewById(R.id.tv_service_package_name);
        sampleDesLayout = (ViewGroup) findViewById(R.id.layout_sample_des);
        servicePackInfoLayout = (ViewGroup) findViewById(R.id.layout_servicepack_info);
        deviceLayout = (ViewGroup) findViewById(R.id.layout_device);
        originalPriceView = (TextView) findViewById(R.id.tv_original_price);
        descView = (TextView) findViewById(R.id.tv_service_des);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        personView = (TextView) findViewById(R.id.tv_person);
        priceView = (TextView) findViewById(R.id.tv_price);
        packImageView = (ImageView) findViewById(R.id.img_service_pack);
        itemList.setLayoutManager(new LinearLayoutManager(getContext()));
        serviceItems = new ArrayList<>();
        // The adapter shares serviceItems, so setData only has to fill that list and notify.
        adapter = new ServicePreviewAdapter(serviceItems);
        itemList.setAdapter(adapter);
        deviceImageView = (ImageView) findViewById(R.id.img_device);
        itemList.setNestedScrollingEnabled(false);
        imgsLayout = (LinearLayout) findViewById(R.id.layout_imgs);
        seeDetailsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable drawable;
                if (detailVisibility == GONE) {
                    setDetailVisibility(VISIBLE);
                    drawable = getContext().getResources().getDrawable(R.mipmap.icon_down_samll_arrow);
                } else {
                    drawable = getContext().getResources().getDrawable(R.mipmap.icon_right_small_arrow);
                    setDetailVisibility(GONE);
                }
                // setCompoundDrawables draws the drawable with its own bounds, so those bounds are
                // set to its minimum size first; without this the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                seeDetailsView.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    public void setData(ServiceTempletDetailInfo detail) {
        templetDetail = detail;
        // The strike-through flag is added to the paint's existing flags.
        originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Shown with a strike-through next to the sale price below.
        originalPriceView.setText("原价: ¥" + detail.getPrice());
        priceView.setText("¥" + detail.getSalesPrice());
        packageNameView.setText(detail.getName());
        descView.setText(TextUtils.isEmpty(detail.getDesc()) ? "暂无" : detail.getDesc());

        personView.setText(detail.getTagName());
        // The term and its unit are joined with no space, so a term of 6 is followed directly by
        // the unit text.
        endTimeView.setText(detail.getServiceTerm() + detail.getServiceTermUnit());

        List<SignServiceInfo.SignServiceItemInfo> data = detail.getServiceItems();
        // Items are appended to the list the adapter already holds rather than replacing it.
        serviceItems.addAll(data);
        adapter.notifyDataSetChanged();

        // The device section is shown only when a device image URL exists; setDetailVisibility may
        // later override this.
        if (TextUtils.isEmpty(detail.getDeviceImgUrl())) {
            deviceLayout.setVisibility(View.GONE);
        } else {
            deviceLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(detail.getDeviceImgUrl()).into(deviceImageView);
        }

        Glide.with(getContext()).load(detail.getImageUrl()).into(packImageView);

        // An empty image description hides the strip; otherwise each listed image gets its own row
        // view.
        if (!TextUtils.isEmpty(detail.getImgDesc())) {
            setImgAndText(detail.getImgDesc());
            imgsLayout.setVisibility(View.VISIBLE);
        } else {
            imgsLayout.setVisibility(GONE);
        }
    }

    /**
     * Applies one visibility to the detail sections. The device section follows it too, unless a
     * template is set whose isDevice value is "0", in which case it stays hidden. Before setData
     * runs, templetDetail is null and the device section simply follows.
     */
    public void setDetailVisibility(int visibility) {
        detailVisibility = visibility;
        sampleDesLayout.setVisibility(visibility);
        servicePackInfoLayout.setVisibility(visibility);

        if (templetDetail == null || !templetDetail.getIsDevice().equals("0")) {
            deviceLayout.setVisibility(visibility);
        } else {
            deviceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The text is a semicolon-separated list of image URLs, and each entry gets an inflated item
     * view appended to imgsLayout. For "a;b;", split drops the trailing empty entry, so two views
     * are added. Existing views are not removed first.
     */
    private void setImgAndText(String imgs) {
        String[] dataArgs = imgs.split(";");
        List<String> d = Arrays.asList(dataArgs);
        for (int i = 0; i < d.size(); i++) {
            View view = View.inflate(getContext(), R.layout.item_service_img, null);
            ImageView img = (ImageView) view.findViewById(R.id.item_img_service_pack);
            Glide.with(getContext()).load(dataArgs[i]).into(img);
            imgsLayout.addView(view);
        }
    }

    public void setSeeDetailsVisibility(int visibility) {
        seeDetailsView.setVisibility(visibility);
    }
}
