/*
 * Lists institutions as single-choice rows, checking one stored position and labelling each row as
 * administrator or ordinary member from its doctor type.
 */
package com.gartador.doctor.app.clinic.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.InstituteInfo;

import java.util.List;

public class InstituteAdapter extends BaseQuickAdapter<InstituteInfo, BaseViewHolder> {

    /**
     * -1 matches no layout position, so no row starts checked.
     */
    private int selectedPosition = -1;

    public InstituteAdapter(List<InstituteInfo> data) {
        super(R.layout.institution_list_item, data);
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the previously checked row is cleared as well.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, InstituteInfo item) {
        if (selectedPosition == helper.getLayoutPosition()) {
            helper.setChecked(R.id.institute_check,true);
        } else {
            helper.setChecked(R.id.institute_check,false);
        }
        // Type 5 shows the administrator label; any other value shows the ordinary member label.
        if (item.getDoctorType() == 5) {
            helper.setText(R.id.institute_type, "管理员");
        } else {
            helper.setText(R.id.institute_type, "普通成员");
        }
        helper.setText(R.id.institute_name, item.getInstituteName());
    }
}
