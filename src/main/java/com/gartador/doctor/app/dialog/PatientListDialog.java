/*
 * Lists family members in a dialog built in the constructor, one tappable row per entry of the
 * given list. Each row shows the name, the relation in parentheses when present, and the
 * telephone. A tap dismisses the dialog and passes that row's index in the list to the listener.
 */
package com.gartador.doctor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.entity.ReportDetailInfo;
import com.gartador.doctor.util.ViewUtil;

import java.util.List;

/**
 * Lists a resident's family members with their phone numbers; tapping one reports its index and
 * closes the dialog.
 */
public class PatientListDialog extends Dialog {

    public PatientListDialog(Context context, List<ReportDetailInfo.Member> members, final PatientSelectListener listener) {
        super(context, R.style.custom_dialog);
        int padding = ViewUtil.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setMinimumWidth(ViewUtil.dpToPx(context, 280));
        TextView title = new TextView(context);
        title.setText("选择联系人");
        title.setTextSize(17);
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title);
        // An empty list leaves only the title.
        for (int i = 0; i < members.size(); i++) {
            ReportDetailInfo.Member member = members.get(i);
            TextView item = new TextView(context);
            // With relation "父亲" a row reads "name(父亲)  phone"; a null or empty relation shows the
            // name alone.
            String name = TextUtils.isEmpty(member.getRelation()) ? member.getName() : member.getName() + "(" + member.getRelation() + ")";
            item.setText(name + "  " + member.getTelephone());
            item.setTextSize(15);
            item.setTextColor(Color.parseColor("#666666"));
            item.setPadding(padding, padding / 2, padding, padding / 2);
            // A final copy of i lets each row's click callback keep its own index.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss comes before the callback, and with a null listener a tap only
                    // closes the dialog.
                    dismiss();
                    if (listener != null) {
                        listener.onSelect(position);
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
    }

    public interface PatientSelectListener {
        void onSelect(int position);
    }
}
