/*
 * Binds the contact list used to add patients from the phone book, and supplies the section index
 * that a fast-scroll or letter bar reads. convert draws each row and shows a letter header only
 * where the letter changes from the row above, so the data has to be grouped by letter for the
 * headers to make sense. getSections rebuilds two SparseIntArray maps from the current items.
 * getPositionForSection and getSectionForPosition only read those maps, so getSections has to run
 * before them, and again after the data changes.
 */
package com.gartador.doctor.app.patient.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.addpatient.AddPatientByContactActivity;
import com.gartador.doctor.app.patient.addpatient.AddPatientByContactActivity.PatientContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加病人通讯录适配器
 */

public class AddPatientContactAdapter extends BaseQuickAdapter<PatientContact,BaseViewHolder>implements SectionIndexer {
    /**
     * Section titles rebuilt by getSections; index 0 is the "搜" entry that getSections adds first.
     */
    List<String> sectionLetters;

    public AddPatientContactAdapter(List<PatientContact> data) {
        super(R.layout.item_add_patient_contact, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatientContact item) {
        TextView tvLetterName = (TextView) helper.getView(R.id.contact_item_letter);
        // 姓名
        helper.setText(R.id.contact_name, item.getName());
        // 电话号码
        helper.setText(R.id.contact_phone, item.getPhone());
        // The first row has no row above to compare with, so it always shows its letter header.
        if(helper.getLayoutPosition() == 0){
            tvLetterName.setVisibility(View.VISIBLE);
            tvLetterName.setText(String.valueOf(item.getLetter()));
        } else {
            // The header appears only when this row's letter differs from the previous row's, so a
            // run of contacts under the same letter shares one header.
            if (item.getLetter() != ((PatientContact)getItem(helper.getLayoutPosition() - 1)).getLetter()) {
                tvLetterName.setVisibility(View.VISIBLE);
                tvLetterName.setText(String.valueOf(item.getLetter()));
            }else{
                tvLetterName.setVisibility(View.GONE);
            }
        }
        // A contact that is already added shows checked and disabled, so it cannot be added twice;
        // taps reach the host through the adapter's child-click listener.
        CheckBox cb_auth = (CheckBox) helper.getView(R.id.cb_attention);
        cb_auth.setChecked(item.isAdded());
        cb_auth.setEnabled(!item.isAdded());
            cb_auth.setText(item.isAdded() ? "已添加" : "添加");
        helper.addOnClickListener(R.id.cb_attention);

    }

    private SparseIntArray positionToSection;
    private SparseIntArray sectionToPosition;
    @Override
    public Object[] getSections() {
        // Both maps are recreated on each call, so they reflect the data at the time of the latest
        // getSections call.
        sectionToPosition = new SparseIntArray();
        positionToSection = new SparseIntArray();
        int count = getItemCount();
        sectionLetters = new ArrayList<>();
        sectionLetters.add("搜");
        // Section 0 is the search entry pinned to position 0; the loop then overwrites position 0
        // with the first contact's section.
        sectionToPosition.put(0, 0);
        positionToSection.put(0, 0);
        for (int i = 0; i < count; i++){
            PatientContact contact = (PatientContact)getItem(i);
            // Null items get no position entry; SparseIntArray.get returns 0 for a missing key, so
            // such a position reports section 0.
            if(contact == null){
                continue;
            }
            String l = String.valueOf(contact.getLetter());
            // Example: letters A, A, B give sections 搜, A, B, sectionToPosition {0:0, 1:0, 2:2}
            // and positionToSection {0:1, 1:1, 2:2}.
            int section = sectionLetters.size()-1;
            if(sectionLetters.get(section) != null&&!sectionLetters.get(section).equals(l)){
                sectionLetters.add(l);
                section ++;
                sectionToPosition.put(section,i);
            }
            positionToSection.put(i,section);
        }
        return sectionLetters.toArray(new String[sectionLetters.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index never put into the map returns 0 from SparseIntArray, which scrolls to the top.
        return sectionToPosition.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionToSection.get(position);
    }
}
