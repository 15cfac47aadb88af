/*
 * Drop-down filter panel built on a PopupWindow holding a list of label check boxes (through
 * LabelGridAdapter), video and picture mode check boxes, and cancel and complete buttons. The
 * owner creates it, registers an OnChooseListener, feeds labels through setLabels and shows it
 * under an anchor view. The buttons report back through onChoose, after which the owner reads
 * getModeValue and getSelectedIds and closes it with dismiss. Check states stay between showings,
 * since nothing here resets them.
 */
package com.gartador.doctor.app.garden;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class ScienceChoosePopup implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private Button cancelButton;
    private Button completeButton;
    private ListView listView;
    /**
     * The same list instance the adapter uses; setLabels refills it in place so the adapter sees
     * the change.
     */
    private List<LabelBean> labels;
    private LabelGridAdapter adapter;
    private CheckBox videoCheck;
    private CheckBox picCheck;

    private String modeValue = "";

    @SuppressWarnings("deprecation")
    public ScienceChoosePopup(Activity activity) {
        this.activity = activity;
        LayoutInflater inflate = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.science_choose_pop, null);
        initView(view);
    }

    private void initView(View view) {

        labels = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.science_choose_list);
        cancelButton = (Button) view.findViewById(R.id.science_choose_cancel);
        completeButton = (Button) view.findViewById(R.id.science_choose_complete);
        videoCheck = (CheckBox) view.findViewById(R.id.science_mode_video);
        picCheck = (CheckBox) view.findViewById(R.id.science_mode_pic);

        // Clicks on these surrounding views toggle the mode check boxes, so the whole row area
        // acts as the switch.
        View video = view.findViewById(R.id.science_mode_video_control);
        View pic = view.findViewById(R.id.science_mode_pic_control);


        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        video.setOnClickListener(this);
        pic.setOnClickListener(this);

        adapter = new LabelGridAdapter(activity, labels);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);	//点击外面，主动隐藏popup
        popupWindow.setFocusable(true);		//获取焦点

        // A transparent background is set so the window has a background drawable, which
        // PopupWindow relies on for dismissing on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.science_mode_video_control:   //控件点击

                // Flips the video box from its current state.
                if (videoCheck.isChecked() == false) {
                    videoCheck.setChecked(true);
                } else {
                    videoCheck.setChecked(false);
                }

                break;
            case R.id.science_mode_pic_control:     //控件点击

                // Flips the picture box from its current state.
                if (picCheck.isChecked() == false) {
                    picCheck.setChecked(true);
                } else {
                    picCheck.setChecked(false);
                }

                break;

            case R.id.science_choose_cancel:
                // Cancel and complete only report to the listener; closing the popup is left to
                // it.
                if (listener != null) {
                    listener.onChoose(false);
                }
                break;
            case R.id.science_choose_complete:
                if (listener != null) {
                    listener.onChoose(true);
                }
                break;
            default:
                break;
        }
    }

    /*
    * 加载label-filter
    * */
    public void setLabels(List<LabelBean> labels) {
        // Copies the given labels into the existing list instead of keeping the caller's list.
        this.labels.clear();
        this.labels.addAll(labels);
        adapter.notifyDataSetChanged();
    }

    //选择监听类
    private OnChooseListener listener;

    public void setListener(OnChooseListener listener) {
        this.listener = listener;
    }

    public interface OnChooseListener {
        void onChoose(boolean complete);
    }

    /*
    获取标签的选中情况，传递给文章页（过滤作用）
    * */
    public String getSelectedIds() {
        // Joins checked ids in list order with commas: ids 3 and 7 checked give "3,7", none
        // checked gives an empty string.
        String value = "";
        for (LabelBean label : labels) {
            if (label.isChecked()) {
                if (TextUtils.isEmpty(value)) {
                    value = "" + label.getLabelId();
                } else {
                    value = value + "," + label.getLabelId();
                }
            }
        }
        return value;
    }

    public String getModeValue() {
        // Both modes give "0,1", video alone gives "1", and picture alone or neither both give
        // "0".
        if (videoCheck.isChecked() && picCheck.isChecked()) {
            modeValue = "0,1";
        } else if (videoCheck.isChecked()) {
            modeValue = "1";
        } else {
            modeValue = "0";
        }
        return modeValue;
    }

    protected void show(final View v) {
        // The guard makes a repeated show a no-op, and dismiss does the same when already hidden.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v);
        }
    }

    protected void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


}
