/*
 * Binds one selectable resident row per PatientBean and also acts as a SectionIndexer based on
 * each bean's initial letter. convert fills the name, age, sex and avatar, plus a checkbox whose
 * state comes from the bean's checked flag in multi-select mode or from checkedPosition in single
 * mode. getSections rebuilds both position maps on each call, and getPositionForSection and
 * getSectionForPosition read what it last built.
 */
package com.gartador.doctor.app.patient.creategroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.PatientInfo.PatientBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * 首字母排序的联系人的Adapter
 */

public class PatientSelectAdapter extends BaseQuickAdapter<PatientInfo
        .PatientBean, BaseViewHolder> implements SectionIndexer {

    /**
     * Set once in the constructor. It decides where the checked state is read from.
     */
    private boolean single = false;
    /**
     * Nothing in this class changes it, so the checkbox is shown on every row.
     */
    private boolean showCheck = true;
    private SparseIntArray sectionPositions;
    private SparseIntArray positionSections;
    List<String> sectionLetters;
    /**
     * Layout position of the single checked row, where -1 means none.
     */
    private int checkedPosition = -1;

    public PatientSelectAdapter(List<PatientInfo
            .PatientBean> data, boolean single) {
        super(R.layout.create_group_list_item, data);
        this.single = single;
    }


    @SuppressLint("SetTextI18n")
    @Override protected void convert(BaseViewHolder helper, PatientBean item) {
        TextView name = helper.getView(R.id.patient_name);
        TextView sex = helper.getView(R.id.patient_sex);
        TextView age = helper.getView(R.id.patient_age);
        CheckBox checkBox=helper.getView(R.id.patient_check);
        ImageView avatar = helper.getView(R.id.patient_avatar);
        TextView letter = helper.getView(R.id.create_group_letter);

        Glide.with(context).load(item.getPortrait()).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(avatar);


        //居民姓名
        if(!TextUtils.isEmpty(item.getPatientName())){
            name.setText(item.getPatientName());
        }else {
            name.setText(item.getName());
        }
        //居民年龄
        if (item.getAge() > 0) {
            age.setText(item.getAge() + "岁");
        } else {
            age.setText("");
        }
        //居民性别
        sex.setText(ViewUtil.genderText(item.getSexy()));

        Glide.with(context).load(item.getPortrait()).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(avatar);

        // The checkbox is not clickable, so taps reach the row's item click listener, which owns
        // the toggling.
        checkBox.setClickable(false);
        if (showCheck) {
            checkBox.setVisibility(View.VISIBLE);
            if (!single) {
                checkBox.setChecked(item.isChecked());
            } else {
                // Single mode ignores the bean flag and checks only the row at checkedPosition.
                if (helper.getLayoutPosition() == checkedPosition) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Letter headers are hidden on every row.
        letter.setVisibility(View.GONE);
    }

    /**
     * Section 0 is a fixed search entry at position 0, and each change of initial letter between
     * neighbouring items opens a new section at that item. For example, initials A, A, B give
     * sections [搜, A, B], sectionPositions {0:0, 1:0, 2:2} and positionSections {0:1, 1:1, 2:2}.
     */
    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        positionSections = new SparseIntArray();
        int count = getItemCount();
        sectionLetters = new ArrayList<>();
        sectionLetters.add("搜");
        sectionPositions.put(0, 0);
        positionSections.put(0, 0);
        for (int i = 0; i < count; i++) {
            String letter = String.valueOf(getItem(i).getInitialLetter());
            int section = sectionLetters.size() - 1;
            if (sectionLetters.get(section) != null && !sectionLetters
                    .get(section).equals(letter)) {
                sectionLetters.add(letter);
                section++;
                sectionPositions.put(section, i);
            }
            positionSections.put(i, section);
        }
        return sectionLetters.toArray(new String[sectionLetters
                .size()]);
    }

    /**
     * Both lookups need getSections to have run first, since the maps are created there. Unknown
     * keys return SparseIntArray's default of 0.
     */
    @Override
    public int getPositionForSection(int section) {
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    /**
     * Redraws every row, so the old checkmark clears as the new one appears.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }
}
