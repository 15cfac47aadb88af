/*
 * Lets the user edit an order remark passed in as the "tip" extra, showing its length against 50,
 * and returns the text under the same key when the title-bar action is pressed. setResult is
 * called only in that action, so leaving any other way gives the default RESULT_CANCELED with no
 * data.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SimpleTextWatcher;

/**
 * <p/>
 * 功能描述：订单留言
 */
public class OrderRemarksActivity extends BaseActivity {

    private EditText remarkEdit;
    private TextView wordCountText;

    /**
     * Kept in step with the field by the text watcher; it stays null if the screen was opened
     * without a "tip" extra and the text is never edited.
     */
    private String remark;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_remark;
    }

    @Override
    public void initView() {
        titleBar.setTitle("\u8ba2\u5355\u5907\u6ce8");

        remarkEdit = findView(R.id.edit_tip);
        wordCountText = findView(R.id.tv_world_num);

        remark = getIntent().getStringExtra("tip");

        remarkEdit.setText(remark);
        // A null remark counts as 0.
        wordCountText.setText((remark == null ? 0 : remark.length()) + "/50\u5b57");
    }

    @Override
    public void initListener() {
        titleBar.addAction(new TitleBar.TextAction("\u5b8c\u6210") {
            @Override
            public void performAction(View titleView) {
                Intent result = new Intent();
                result.putExtra("tip", remark);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        //备注
        remarkEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The count is String.length, i.e. UTF-16 chars; for example, "abc" shows 3
                // against 50.
                remark = s.toString();
                if (!TextUtils.isEmpty(remark)) {
                    int length = remark.length();
                    wordCountText.setText(length + "/50\u5b57");
                } else {
                    wordCountText.setText("0/50\u5b57");
                }
            }
        });
    }

    @Override
    public void processClick(View v) {

    }
}
