/*
 * Backs an AdapterView of picked images that can end with an extra add-button slot. getCount adds
 * that slot when showAddButton is set. getView draws any position at or past the image count as
 * the add icon with no delete button. Delete buttons, toggled by setShowDelete, remove their image
 * from the list passed in, refresh the view and report the remaining count to the
 * OnItemRemovedListener.
 */
package com.gartador.doctor.app.msg.chat.adapter;

import aio.yftx.library.imagepicker.bean.ImageItem;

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

public class PhotoAdapter extends BaseAdapter {
    private boolean showDelete = false;
    /**
     * Unlike setShowDelete, setShowAddButton does not call notifyDataSetChanged, so the count
     * change shows only on the next refresh.
     */
    private boolean showAddButton = true;
    private Context context;
    private List<ImageItem> images;
    public OnItemRemovedListener listener;

    public PhotoAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    @Override
    public int getCount() {
        // With three images and the add button on, getCount returns 4 and position 3 is the add
        // slot.
        if (showAddButton) return images.size() + 1;
        else return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Only positions below images.size() map to an image.
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        // Views are inflated once and reused via the tag holder. Every field below is therefore
        // set on each call, so no state is left over from the row a recycled view showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fast_contract_photo_item, null);
            holder = new PhotoViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.contract_photo);
            holder.deleteButton = convertView.findViewById(R.id.view_del);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        if (showDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // the slot after the last image is the add button
        if (position >= images.size()) {
            // The add icon comes in as the placeholder, which also replaces any photo left in a
            // recycled view.
            Glide.with(context).load("")
                    .apply(RequestOptions.placeholderOf(R.mipmap.add))
                    .into(holder.photo);
            // Hides delete on the add slot even when showDelete is on, overriding the branch
            // above.
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(images.get(position).path)
                    .apply(RequestOptions.placeholderOf(R.mipmap.service_avatar))
                    .into(holder.photo);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is the one given to the constructor and returned by getImages, so its
                // owner sees the removal. The listener receives the count after removal.
                images.remove(position);
                notifyDataSetChanged();
                System.out.println("选择ImageItem的数：" + images.size());
                if (listener != null) listener.onItemRemoved(images.size());
            }
        });
        return convertView;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    private class PhotoViewHolder {
        ImageView photo;
        View deleteButton;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }

    public interface OnItemRemovedListener {
        void onItemRemoved(int selectCount);
    }
}
