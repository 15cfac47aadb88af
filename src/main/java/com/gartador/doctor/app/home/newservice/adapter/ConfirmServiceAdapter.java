/*
 * Feeds an ExpandableListView with one group per person and, under each, that person's services.
 * The data comes from two parallel lists: services.get(i) holds the children of persons.get(i).
 * Group and child rows are inflated once and recycled through view holders kept in the view tag.
 * The child binding can write a fallback name back into the service object. The checkbox is only
 * drawn from the model's check state, and a flag chosen at construction hides it for read-only
 * display.
 */
package com.gartador.doctor.app.home.newservice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认服务包
 */
public class ConfirmServiceAdapter extends BaseExpandableListAdapter {
    private List<ClinicPersonInfo> persons;
    /**
     * Needs an entry for every person index, or getChildrenCount throws for that group.
     */
    private ArrayList<ArrayList<ClinicServiceInfo>> services;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The three-argument constructor leaves this true; only the four-argument one can turn the
     * checkboxes off.
     */
    private boolean showCheckBox = true;

    public ConfirmServiceAdapter(Context context, List<ClinicPersonInfo> data, ArrayList<ArrayList<ClinicServiceInfo>> services) {
        this.context = context;
        this.persons = data;
        this.services = services;
        inflater = LayoutInflater.from(context);

    }

    public ConfirmServiceAdapter(Context context, List<ClinicPersonInfo> data, ArrayList<ArrayList<ClinicServiceInfo>> services, boolean showCheckBox) {
        this.context = context;
        this.persons = data;
        this.services = services;
        inflater = LayoutInflater.from(context);
        this.showCheckBox = showCheckBox;

    }

    @Override
    public int getGroupCount() {
        return persons.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return persons.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so they are not meant to survive
        // data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A null convertView means no recycled row is available. Otherwise the holder stored in
        // its tag is reused, so the views are not looked up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.confirm_service_group, null);
            holder = new GroupViewHolder();
            holder.memberName = (TextView) convertView.findViewById(R.id.confirm_service_member);
            holder.relationView = (TextView) convertView.findViewById(R.id.confirm_service_member_relation);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ClinicPersonInfo g = (ClinicPersonInfo) getGroup(groupPosition);
        holder.memberName.setText(g.getPatientName());
        // An empty or null relation means the person is the signer, shown as "本人".
        if (!TextUtils.isEmpty(g.getRelation())) {
            holder.relationView.setText(g.getRelation());
        } else {
            holder.relationView.setText("本人");
        }
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return services.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return services.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.confirm_service_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.confirm_service_check);
            holder.nameView = (TextView) convertView.findViewById(R.id.confirm_service_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        ClinicServiceInfo serviceInfo = (ClinicServiceInfo) getChild(groupPosition, childPosition);
        // When the page name is empty but the service name is not, the service name is copied into
        // the page name, so later getPageName calls on that object see it too. If both are empty,
        // the empty page name is shown.
        if (TextUtils.isEmpty(serviceInfo.getPageName()) && !TextUtils.isEmpty(serviceInfo.getServiveName())) {
            serviceInfo.setPageName(serviceInfo.getServiveName());
            holder.nameView.setText(serviceInfo.getServiveName());
        } else {
            holder.nameView.setText(serviceInfo.getPageName());
        }
        // Set on every bind because a recycled row still carries the previous item's check state.
        holder.checkBox.setChecked(serviceInfo.isCheckState());
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks to its listener.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class GroupViewHolder {
        TextView memberName, relationView;
    }

    private class ChildViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }
}
