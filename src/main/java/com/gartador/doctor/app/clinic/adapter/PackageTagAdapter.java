/*
 * Builds one short text tag view per string for a flow layout, giving each tag a background
 * drawable.
 */
package com.gartador.doctor.app.clinic.adapter;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;

import java.util.List;

public class PackageTagAdapter extends TagAdapter<String> {

    private Context context;
    /**
     * -1 means no custom background, so getView falls back to the service package tag shape.
     */
    private int backgroundRes = -1;

    public PackageTagAdapter(Context context, List<String> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each call inflates a fresh layout, so tag views are not reused between positions.
        View view = inflater.inflate(R.layout.short_tag_text, null);
        TextView tag = (TextView) view.findViewById(R.id.short_tag);
        if (backgroundRes == -1) {
            tag.setBackgroundResource(R.drawable.shape_service_package_tag);
        } else {
            tag.setBackgroundResource(backgroundRes);
        }
        tag.setText(s);
        return tag;
    }
}
