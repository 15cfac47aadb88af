/*
 * Shows a list of image locations as thumbnails loaded by Glide, with a placeholder while each
 * image loads. Each row can remove its own entry. The constructor stores the caller's list itself,
 * so a delete also changes that list before the adapter notifies and redraws.
 */
package com.gartador.doctor.app.home.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;

import java.util.List;

public class ContractPhotoAdapter extends BaseAdapter {
    private List<String> photos;
    private Context context;
    /**
     * Delete views are visible only while this is true; it starts as false.
     */
    private boolean editable = false;

    public ContractPhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Newly inflated rows keep a ViewHolder in their tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fast_contract_photo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.contract_photo);
            viewHolder.deleteView = convertView.findViewById(R.id.view_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (editable) {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteView.setVisibility(View.GONE);
        }

        Glide.with(context)
                .load(photos.get(position))
                .apply(RequestOptions.placeholderOf(R.mipmap.service_avatar))
                .into(viewHolder.photo);
        // The listener is replaced on every bind, so a recycled row removes the position it
        // currently shows, not one it showed earlier.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos.remove(position);
                notifyDataSetChanged();
                System.out.println("选择ImageItem的数：" + photos.size());
            }
        });


        return convertView;
    }

    private class ViewHolder {
        private ImageView photo;
        private View deleteView;
    }
}
