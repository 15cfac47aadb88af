/*
 * Dialog that shows a download percentage both on a progress bar and as text, and cannot be
 * dismissed by touching outside it.
 */
package com.gartador.doctor.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartador.doctor.R;

/**
 * 显示下载进度
 */

public class DownloadProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView progressText;

    public DownloadProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_downlown_dialog);
        setCanceledOnTouchOutside(false);

        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        progressText = (TextView) findViewById(R.id.tv_downloan_propgress);

    }

    /**
     * 更新下载进度
     */
    public void updateProgress(int progress) {
        // The views are looked up in onCreate, which Dialog runs on the first show, so call this
        // only after the dialog has been shown. For 42 the text reads 已经下载42%.
        progressBar.setProgress(progress);
        progressText.setText("已经下载" + progress + "%");
    }
}
