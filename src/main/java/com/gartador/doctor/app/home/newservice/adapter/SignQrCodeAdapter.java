/*
 * Lists residents with a name, a masked phone number and a marker on one selected row.
 * selectedPosition starts at the first row and is compared with each row's layout position during
 * binding, so a change repaints the whole list.
 */
package com.gartador.doctor.app.home.newservice.adapter;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.SignQrCodeBean;

import java.util.List;

public class SignQrCodeAdapter extends BaseQuickAdapter<SignQrCodeBean, BaseViewHolder> {

    private int selectedPosition = 0;

    public SignQrCodeAdapter(List<SignQrCodeBean> data) {
        super(R.layout.sign_qrcode_item, data);
    }

    public void setSelectedPosition(int position) {
        // Skips the full rebind when the position does not change.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, SignQrCodeBean m) {
        TextView name, phone;
        ImageView state;
        name = helper.getView(R.id.sign_qrcode_name);
        phone = helper.getView(R.id.sign_qrcode_phone);
        state = helper.getView(R.id.sign_qrcode_state);
        name.setText(m.getPatientName());
        String phoneStr = m.getTelphone();
        // Numbers longer than 8 characters keep the first 3 characters and everything from index 7
        // on, with six asterisks between: "abcdefghijk" becomes "abc******hijk". Shorter numbers
        // are shown whole; a null number would throw.
        if (phoneStr.length() > 8) {
            // mask the digits at positions 3..6
            phoneStr = phoneStr.substring(0, 3) + "******" + phoneStr.substring(7);
            phone.setText(phoneStr);
        } else {
            phone.setText(phoneStr);
        }
        if (selectedPosition == helper.getLayoutPosition()) {
            state.setVisibility(View.VISIBLE);
        } else {
            state.setVisibility(View.GONE);
        }
    }
}
