/*
 * Builds the tag views for the checks shown in a report row's flow layout. The tag at position 0
 * can be styled as a plain heading, and every other tag's text color shows whether its check had
 * any abnormal results.
 */
package com.gartador.doctor.app.home.report_remind;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ReportSubItem;

import java.util.List;

public class CheckTagAdapter extends TagAdapter<ReportSubItem> {
    private Context context;
    /**
     * When true, position 0 is drawn as a heading instead of a check tag. The two-argument
     * constructor leaves it true.
     */
    private boolean isFirst = true;

    public CheckTagAdapter(Context context, List<ReportSubItem> datas) {
        super(datas);
        this.context = context;
    }

    public CheckTagAdapter(Context context, List<ReportSubItem> datas, boolean isFirst) {
        super(datas);
        this.context = context;
        this.isFirst = isFirst;
    }

    @Override
    public View getView(FlowLayout parent, int position, ReportSubItem data) {
        View view = LayoutInflater.from(context).inflate(R.layout.check_list_text, null);
        TextView tag = (TextView) view.findViewById(R.id.short_tag);
        tag.setText(data.getCheckKindName());
        // Only position 0 can become the heading, and only when isFirst is set. Other tags are red
        // when getAbnormalNum() is non-zero and use the normal text color when it is 0.
        if (position == 0 && isFirst) {
            tag.setBackgroundResource(R.color.transparent);
            tag.setTextColor(context.getResources().getColor(R.color.color_title));
        } else {
            tag.setBackgroundResource(R.drawable.shape_report_tag);
            if (data.getAbnormalNum() == 0) {
                tag.setTextColor(context.getResources().getColor(R.color.common_text_color));
            } else {
                tag.setTextColor(context.getResources().getColor(R.color.color_report_tag_red));
            }
        }
        return view;
    }
}
