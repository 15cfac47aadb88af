/*
 * Edits one free-text field: the intent's "title" names it in the title bar and hint, its
 * "features" text is prefilled, and saving returns the text under "features" with RESULT_OK.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;

public class CompileFeaturesActivity extends BaseActivity {
    private EditText featuresEdit;
    private InputMethodManager inputMethodManager;
    private String title = "产品特点";

    @Override
    public int getLayoutId() {
        return R.layout.activity_compile_features;
    }

    @Override
    public void initView2() {
        featuresEdit = (EditText) findView(R.id.compile_features_edit);
        // Without a title extra the default title is kept and the hint stays as the layout sets
        // it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
            featuresEdit.setHint(String.format("请输入%s", title));
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        titleBar.setTitle(title);

        featuresEdit.setText(getIntent().getStringExtra("features"));
        // Focus and caret move only for non-empty prefilled text; setSelection at its length puts
        // the caret after the last character.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("features"))) {
            featuresEdit.requestFocus();
            featuresEdit.setSelection(getIntent().getStringExtra("features").length());
        }
    }

    @Override
    public void initData() {
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.save)) {
            @Override
            public void performAction(View v) {
                String featuresInfo = featuresEdit.getText().toString();
                // Empty input is refused with a prompt naming the field and nothing is returned;
                // the keyboard is hidden before finishing.
                if (TextUtils.isEmpty(featuresInfo)) {
                    ToastUtil.showToastWithDuration(context, String.format("请输入%s", title), Toast.LENGTH_SHORT);
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(featuresEdit.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.putExtra("features", featuresInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void processClick(View view) {

    }
}
