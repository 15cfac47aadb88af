/*
 * Lays a flat list of labels out two per row as pairs of check boxes for the filter popup's
 * ListView, and writes each box's checked state back into its LabelBean. The list is held by
 * reference, so ScienceChoosePopup can refill it and call notifyDataSetChanged without building a
 * new adapter.
 */
package com.gartador.doctor.app.garden;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.LabelBean;

import java.util.List;

public class LabelGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; the popup edits this same list.
     */
    private List<LabelBean> labels;

    public LabelGridAdapter(Context context, List<LabelBean> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // Rows are the label count halved and rounded up: 5 labels give 2 + 1 = 3 rows, 4 labels
        // give 2.
        return labels.size() / 2 + labels.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position rather than a label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's two check boxes so a recycled view skips findViewById.
     */
    private class ViewHolder {
        CheckBox leftBox;
        CheckBox rightBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context
            ).inflate(R.layout.science_choose_pop_item, null);
            holder.leftBox = (CheckBox) convertView.findViewById(R.id.device_name_one);
            holder.rightBox = (CheckBox) convertView.findViewById(R.id.device_name_two);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row n covers labels 2n and 2n + 1; row 2 covers labels 4 and 5.
        final int leftIndex = position * 2;
        holder.leftBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        labels.get(leftIndex).setChecked(isChecked);
                        notifyDataSetChanged();
                    }
                });

        holder.rightBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        labels.get(leftIndex + 1).setChecked(isChecked);
                        notifyDataSetChanged();
                    }
                });

        // With an odd count the last row has only a left label: 5 labels, row 2, leftIndex 4
        // equals size - 1, so the right box is hidden.
        if (leftIndex == labels.size() - 1) {
            holder.leftBox
                    .setText(labels.get(leftIndex).getLabelName());
            holder.leftBox.setChecked(labels.get(leftIndex).isChecked());
            holder.rightBox.setVisibility(View.GONE);
        } else {
            holder.leftBox.setText(labels.get(leftIndex)
                    .getLabelName());
            holder.leftBox.setChecked(labels.get(leftIndex).isChecked());
            // Visibility is set back because a recycled row may have had its right box hidden.
            holder.rightBox.setVisibility(View.VISIBLE);
            holder.rightBox.setText(labels.get(leftIndex + 1)
                    .getLabelName());
            holder.rightBox.setChecked(labels.get(leftIndex + 1).isChecked());
        }
        return convertView;
    }
}
