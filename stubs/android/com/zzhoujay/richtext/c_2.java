// Stand-in for the obfuscated RichText entry class: shows the HTML text in a TextView through android.text.Html.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class c_2 {

    private final String source;

    private c_2(String source) {
        this.source = source;
    }

    /** from(String) */
    public static c_2 a(String source) {
        return new c_2(source);
    }

    /** into(TextView) */
    public void a(TextView textView) {
        textView.setText(Html.fromHtml(source == null ? "" : source));
    }
}
