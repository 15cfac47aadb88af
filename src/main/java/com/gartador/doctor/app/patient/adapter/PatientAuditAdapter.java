/*
 * Binds audit-list rows showing the patient name with a family count, service names, sign time and
 * an action button, and forwards button taps to a listener set by the host. setState switches
 * between the unaudited (0) and audited (1) modes and rebinds every row. In mode 1 the button is
 * hidden and taps on it are not forwarded.
 */
package com.gartador.doctor.app.patient.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.PatientAuditInfo;

import java.util.List;

/**
 * 审核列表
 */

public class PatientAuditAdapter extends BaseQuickAdapter<PatientAuditInfo, BaseViewHolder> {

    //0:未审核1：已审核
    private int state=0;
    public PatientAuditAdapter(List<PatientAuditInfo> data) {
        super(R.layout.patient_audit_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatientAuditInfo item) {
        TextView nameText = (TextView) helper.getView(R.id.patient_audit_name);
        TextView serviceText = (TextView) helper.getView(R.id.patient_audit_service);
        TextView timeText = (TextView) helper.getView(R.id.patient_audit_time);
        TextView stateText = (TextView) helper.getView(R.id.patient_audit_state);

        // A count below 2 shows the name alone; a count of 3 gives "name及家属(3人)".
        if (item.getFamilyMemberNum() < 2) {
            nameText.setText(String.format("%s", item.getPatientName()));
        } else {
            nameText.setText(String.format(
                    "%s及家属(%s人)", item.getPatientName(), item.getFamilyMemberNum() + ""));
        }
        serviceText.setText(item.getServiceNames());
        timeText.setText(item.getSignTime());

        // The tag carries the layout position so the host listener can find the tapped item.
        stateText.setTag(helper.getLayoutPosition());
        if (state==1){
            // INVISIBLE rather than GONE keeps the row's layout the same in both modes.
            stateText.setVisibility(View.INVISIBLE);
        }else{
            stateText.setVisibility(View.VISIBLE);
        }
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time, so a tap after setState(1) is ignored even before
                // the row is rebound.
                if (onButtonClickListener != null && state == 0) {
                    onButtonClickListener.onClick(v);
                }
            }
        });
    }

    private View.OnClickListener onButtonClickListener;


    public void setOnButtonClickListener(View.OnClickListener onItemClickListener) {
        this.onButtonClickListener = onItemClickListener;
    }

    /**
     * Rebinds all rows so every button's visibility matches the new mode.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }
}
