/*
 * Backs a ListView whose first three rows are fixed entries, followed by one row per patient.
 * Position 0 is an "add resident" entry, position 1 a "pending audit" entry with an optional hint,
 * position 2 a header with the patient count and an edit toggle, and positions 3 onward are
 * patients. getItemViewType assigns a view type to each of these positions, and getView uses that
 * type to inflate or reuse the matching layout and to bind it. Edit mode is shared state: the
 * header's button flips it, patient rows then show checkboxes that write into each bean, and
 * setEditable can force it off.
 */
package com.gartador.doctor.app.patient.adapter;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.swipe.SwipeMenuLayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PatientListAdapter extends BaseAdapter {

    private Context context;
    private List<PatientInfo.PatientBean> patients;
    /**
     * Shown in the header row; it is supplied separately, so it can differ from patients.size().
     */
    private int patientCount = 0;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Receives both row taps and delete taps on patient rows.
     */
    protected View.OnClickListener onItemClickListener;
    /**
     * True while patient rows show checkboxes; it is only consulted when rows are bound.
     */
    private boolean editMode = false;
    /**
     * Controls only whether the header's edit button is visible.
     */
    private boolean showEditButton = false;

    /**
     * Text shown on the pending-audit row; an empty value hides the number view.
     */
    private String auditHint = "";

    private OnEditModeListener editModeListener;

    /**
     * Forwards both delete and row taps to onItemClickListener; the view's tag holds the list
     * position, not the index into patients.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.patient_delete:
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                    break;
                case R.id.patient_layout:
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public PatientListAdapter(Context context, List<PatientInfo.PatientBean> patients) {
        this.context = context;
        this.patients = patients;
    }

    @Override
    public int getItemViewType(int position) {

        // Maps position 0 to type 2, 1 to type 3, 2 to type 0, and everything else to type 1. For
        // example, the first patient at position 3 is type 1.
        if (position == 0) {
            return 2;
        }
        if (position == 1) {
            return 3;
        }
        if (position == 2) {
            return 0;
        }
        return 1;
    }

    /**
     * Does not call notifyDataSetChanged, so the new count shows only on the next rebind.
     */
    public void setPatientCount(int patientCount) {
        this.patientCount = patientCount;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values from getItemViewType so that ListView recycles
        // each convertView only into rows of the same type.
        return 4;
    }

    @Override
    public int getCount() {
        // The three fixed rows come first, so an empty patient list still gives 3 rows.
        return patients.size() + 3;
    }

    @Override
    public Object getItem(int position) {
        // Only valid for positions 3 and above; position 3 maps to patients.get(0).
        return patients.get(position - 3);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientViewHolder holder;
        // A recycled convertView always has the same type as this position, so its tag is a holder
        // filled for this layout.
        if (getItemViewType(position) == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.patient_custom_item, null);
                holder = new PatientViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.patient_custom_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.patient_custom_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.patient_custom_number);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = ((PatientViewHolder) convertView.getTag());
            }
        } else if (getItemViewType(position) == 3) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.patient_custom_item, null);
                holder = new PatientViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.patient_custom_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.patient_custom_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.patient_custom_number);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = ((PatientViewHolder) convertView.getTag());
            }
        } else if (getItemViewType(position) == 0) {
            // Only the count and edit views are filled for the header; the other holder fields
            // stay null.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.patient_count_item, null);

                holder = new PatientViewHolder();
                holder.countView = (TextView) convertView.findViewById(R.id.patient_count);
                holder.editView = (TextView) convertView.findViewById(R.id.patient_edit);
                convertView.setTag(holder);
            } else {
                holder = ((PatientViewHolder) convertView.getTag());
            }
        } else {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.patient_list_item, null);
                holder = new PatientViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.patient_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.patient_name);
                holder.signIcon = (ImageView) convertView.findViewById(R.id.patient_sign);
                holder.ageView = (TextView) convertView.findViewById(R.id.patient_age);
                holder.labelLayout = (TagFlowLayout) convertView.findViewById(R.id.patient_label);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.patient_check);
                holder.sexView = (TextView) convertView.findViewById(R.id.patient_sex);
                holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.patient_swipe_layout);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.patient_layout);
                holder.deleteView = (TextView) convertView.findViewById(R.id.patient_delete);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {

                holder = (PatientViewHolder) convertView.getTag();
            }
        }
        // Patient rows set every view on each bind, because the view may have been recycled from
        // another patient.
        if (getItemViewType(position) == 1) {
            // The first patient row hides its divider so no line sits directly under the header.
            if (position == 3) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Tags hold the list position; the host subtracts 3 to get the patient index.
            holder.rowLayout.setTag(position);
            holder.deleteView.setTag(position);
            final PatientInfo.PatientBean bean = (PatientInfo.PatientBean) getItem(position);
            holder.nameView.setText(bean.getName());
            // An age of 0 or below clears the text instead of showing "0岁".
            if (bean.getAge() > 0) {
                holder.ageView.setText(bean.getAge() + "岁");
            } else {
                holder.ageView.setText("");
            }
            // Only "1" shows the sign icon; INVISIBLE keeps its space so names stay aligned.
            if (bean.getHasSign().equals("1")) {

                holder.signIcon.setVisibility(View.VISIBLE);
            } else {
                holder.signIcon.setVisibility(View.INVISIBLE);
            }
            holder.sexView.setText(ViewUtil.genderText(bean.getSexy()));
            // A null label list hides the tag area; an empty list shows it with no tags.
            if (bean.getLabelArray() != null) {
                //标签展示

                List<String> list = new ArrayList<>();
                // At most 9 labels are shown; a patient with 12 labels shows the first 9.
                for (int i = 0; i < (bean.getLabelArray().size() >= 9 ? 9 : bean.getLabelArray().size()); i++) {
                    list.add(bean.getLabelArray().get(i));
                }
                // Old tag views are cleared before the new adapter is set, so a recycled row never
                // mixes labels from two patients.
                holder.labelLayout.removeAllViews();
                holder.labelLayout.setVisibility(View.VISIBLE);
                holder.labelLayout.setAdapter(new TagAdapter<String>(list) {
                    @Override
                    public View getView(FlowLayout parent, int position, String o) {
                        View view = LayoutInflater.from(context)
                                .inflate(R.layout.short_tag_text, null);
                        TextView textView = (TextView) view.findViewById(R.id.short_tag);
                        textView.setText(o);
                        return view;
                    }
                });
            } else {
                holder.labelLayout.setVisibility(View.GONE);

            }
            // Glide shows the default head image while loading or when no image is loaded, and
            // crops the result to a circle.
            Glide.with(context).load(bean.getPortrait())
                    .apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop())
                    .into(holder.avatarView);

            // The listener captures this row's bean, so a checkbox tick is stored on the patient
            // shown in this row and then passed on to onCheckedChangeListener if one is set.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        bean.setChecked(isChecked);
                        if (onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                        }
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
                // Removing the listener before the setChecked call below keeps a recycled checkbox
                // from writing into the bean it was last bound to.
                holder.checkBox.setOnCheckedChangeListener(null);
            }

            // The checkbox is restored from the bean on each bind, so the checked state survives
            // scrolling and toggling edit mode.
            if (bean.isChecked()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.rowLayout.setOnClickListener(rowClickListener);
            holder.deleteView.setOnClickListener(rowClickListener);
        } else if (getItemViewType(position) == 2) {
            // The add-resident entry uses a fixed icon and text, and hides its number view while
            // keeping its space.
            holder.divider.setVisibility(View.GONE);
            holder.avatarView.setImageResource(R.mipmap.patient_add);
            holder.nameView.setText("新增居民");
            holder.numberView.setVisibility(View.INVISIBLE);
        } else if (getItemViewType(position) == 3) {
            // The pending-audit entry shows auditHint only when it is non-empty; otherwise the
            // number view is removed from the layout.
            holder.avatarView.setImageResource(R.mipmap.patient_audit);
            holder.divider.setVisibility(View.VISIBLE);

            holder.nameView.setText("待审核签约");

            if (TextUtils.isEmpty(auditHint)) {
                holder.numberView.setVisibility(View.GONE);
            } else {
                holder.numberView.setVisibility(View.VISIBLE);
                holder.numberView.setText(auditHint);
            }
        } else if (getItemViewType(position) == 0) {
            // The count shows in parentheses, for example "(12)".
            holder.countView.setText("(" + patientCount + ")");
            if (showEditButton) {
                holder.editView.setVisibility(View.VISIBLE);
            } else {
                holder.editView.setVisibility(View.GONE);
            }
            // Each tap flips editMode, rebinds every row so checkboxes appear or disappear, then
            // reports the new mode to editModeListener if one is set.
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editMode = !editMode;
                    notifyDataSetChanged();
                    if (editModeListener != null) {
                        editModeListener.onEditModeChanged(editMode);
                    }
                }
            });
        }
        return convertView;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Hiding the edit button also leaves edit mode, so checkboxes cannot stay visible with no
     * button to turn them off.
     */
    public void setEditable(boolean editable){
        this.showEditButton = editable;
        if(!showEditButton){
            this.editMode = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds so the pending-audit row picks up the new hint.
     */
    public void setAuditHint(String hint) {
        auditHint = hint;
        notifyDataSetChanged();
    }

    /**
     * One holder type serves all four layouts; only the fields present in the inflated layout are
     * filled, and the rest stay null.
     */
    private class PatientViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView countView;
        TextView editView;
        TextView ageView;
        TextView sexView;
        TextView numberView;
        TextView deleteView;
        ImageView signIcon;
        TagFlowLayout labelLayout;
        SwipeMenuLayout swipeLayout;
        CheckBox checkBox;
        RelativeLayout rowLayout;
        View divider;

    }

    /**
     * Called with the new value each time the header's edit button toggles edit mode.
     */
    public interface OnEditModeListener{
        void onEditModeChanged(boolean isInEditMode);
    }
}
