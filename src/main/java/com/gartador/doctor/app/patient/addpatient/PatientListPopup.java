/*
 * Shows a dropdown PopupWindow that lists patients under a count header row, with a "more" link
 * below. The owner fills it with replacePatients for a fresh result or appendPatients for a
 * further page, then calls show with an anchor view. The patients list is the adapter's own data,
 * so each change ends with notifyDataSetChanged. Tapping a patient row dismisses the popup and
 * passes the bean to PatientPopupListener.onPatientSelected, and the more link calls onMoreClick.
 */
package com.gartador.doctor.app.patient.addpatient;

import aio.yftx.library.adapter.BaseMultiItemAdapter;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.GlideImageLoader;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：
 * 患者列表弹框
 */

public class PatientListPopup implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView moreText;
    private PopupWindow popupWindow;
    private PatientPopupAdapter adapter;
    /**
     * Backs the adapter directly. After replacePatients, index 0 holds a blank bean that renders
     * as the count header, and real patients start at index 1.
     */
    private List<PatientInfo.PatientBean> patients;
    private Activity activity;
    /**
     * Total reported by the caller and shown in the header. It can exceed the number of rows
     * actually loaded.
     */
    private int totalCount = 0;
    private PatientPopupListener listener;

    public PatientListPopup(Activity activity, PatientPopupListener listener) {
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the PopupWindow becomes the view's container.
        View view = inflater.inflate(R.layout.patient_list_pop, null);
        initPopup(view);
    }

    private void initPopup(View view) {
        patients = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.pop_list);
        moreText = (TextView) view.findViewById(R.id.pop_more);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new PatientPopupAdapter();
        recyclerView.setAdapter(adapter);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fills the popup with a semi-transparent black backdrop.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50000000")));

        // INPUT_METHOD_NEEDED together with ADJUST_RESIZE lets the popup coexist with an open
        // keyboard by resizing instead of being covered.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        moreText.setOnClickListener(this);

        adapter.setOnItemClickListener(this);
    }

    /**
     * Replaces all rows and records total for the header. The more link appears once the list
     * holds more than 5 entries, header included. For example, 5 patients make 6 entries and show
     * it, while 4 make 5 and hide it.
     */
    protected void replacePatients(List<PatientInfo.PatientBean> patients, int total) {
        this.totalCount = total;
        this.patients.clear();
        // The placeholder is inserted on every call, even for an empty page.
        if (patients.size() >= 0) { // 添加一个空的用来添加头布局
            this.patients.add(new PatientInfo.PatientBean());
        }
        this.patients.addAll(patients);
        if (this.patients.size() > 5) { // 添加头布局大于5才显示“更多”
            moreText.setVisibility(View.VISIBLE);
        } else {
            moreText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds rows after the existing ones. Here the more link depends only on the size of the new
     * page: 5 or more keeps it visible, and fewer hides it.
     */
    protected void appendPatients(List<PatientInfo.PatientBean> patients) {
        this.patients.addAll(patients);
        if (patients.size() >= 5) {
            moreText.setVisibility(View.VISIBLE);
        } else {
            moreText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Skips the call when already showing. showAsDropDown places the popup below the given view.
     */
    protected void show(View view) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view);
        }
    }

    protected void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pop_more) {
            if (listener != null) {
                listener.onMoreClick();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position 0 is the header placeholder, so only taps at 1 or above select a patient. The
        // position indexes patients directly because it is the adapter's data list.
        if (position >= 1) {
            popupWindow.dismiss();
            listener.onPatientSelected(patients.get(position));
        }
    }

    /**
     * Renders two row kinds, view type 0 for the count header and 1 for a patient. convert fills a
     * row according to the type the base adapter reports for it.
     */
    private class PatientPopupAdapter extends BaseMultiItemAdapter<PatientInfo.PatientBean, BaseViewHolder> {

        public PatientPopupAdapter() {
            // Hands over the outer patients list itself, which is why replacePatients and
            // appendPatients only need to notify.
            super(patients);
            // 注册两个type
            addItemType(0, R.layout.patient_count_item);
            addItemType(1, R.layout.patient_list_pop_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, PatientInfo
                .PatientBean item) {
            switch (helper.getItemViewType()) {
                case 0: // 第一个视图，显示患者总数
                    // Shows totalCount in parentheses, so 23 becomes "(23)", and hides the
                    // header's edit control.
                    helper.setText(R.id.patient_count, String.format("(%s)", totalCount + ""));
                    helper.setVisible(R.id.patient_edit, false);
                    break;
                case 1: // 第二个视图，显示患者信息
                    helper.setText(R.id.patient_name, item.getName());
                    helper.setText(R.id.patient_sex, ViewUtil.genderText(item.getSexy()));
                    // An age of 0 or less leaves the field blank instead of printing 0岁.
                    if (item.getAge() > 0) {
                        helper.setText(R.id.patient_age, item.getAge() + "岁");
                    } else {
                        helper.setText(R.id.patient_age, "");
                    }
                    helper.setText(R.id.patient_phone, item.getTelphone());
                    helper.setText(R.id.patient_last_time, String.format("最近服务 %s",
                            TextUtils.isEmpty(item.getStartTime()) ? "暂无" : item.getStartTime()));
                    ImageView avatar = helper.getView(R.id.patient_avatar);
                    ImageView sign = helper.getView(R.id.patient_sign);
                    // isRegist 1 passes the default head icon to loadImage as the fallback image,
                    // and any other value passes the unregistered avatar.
                    if (item.getIsRegist() == 1) {
                        GlideImageLoader.getInstance().loadImage(activity, item.getPortrait()
                                , avatar, R.mipmap.icon_default_head);
                    } else {
                        GlideImageLoader.getInstance().loadImage(activity, item.getPortrait()
                                , avatar, R.mipmap.unregister_avatar);
                    }
                    // The sign badge shows only when hasSign is "1". INVISIBLE keeps its space so
                    // the row layout does not shift.
                    if (!TextUtils.isEmpty(item.getHasSign()) && item
                            .getHasSign().equals("1")) {
                        sign.setVisibility(View.VISIBLE);
                    } else {
                        sign.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks to the popup's owner. onPatientSelected runs after the popup has been dismissed.
     */
    public interface PatientPopupListener {
        void onPatientSelected(PatientInfo.PatientBean selectedPatient);

        void onMoreClick();
    }

}
