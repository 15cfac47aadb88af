/*
 * Text-only comment editor for an article, which acts as a reply when a commentId and personName
 * are passed. It pre-fills a draft from "input", posts the trimmed text through
 * ApiRequest.doctorComment with an empty image URL, and closes with RESULT_OK when the server
 * answers "000". The image icon hands the draft to CommentImageTextActivity, and whatever that
 * screen returns is passed straight back to this screen's caller. Closing without sending returns
 * the draft with RESULT_CANCELED so the caller can keep it.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SimpleTextWatcher2;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;
import com.gartador.doctor.view.LoadingDialog;

public class CommentEditActivity extends BaseActivity {

    private EditText commentEdit;
    private Button sendButton;
    private ImageView iconView;
    /**
     * Stays 0 when the "articleId" extra is absent; -1 is used only if the extra exists but cannot
     * be read as an int.
     */
    private int articleId;
    private LoadingDialog loadingDialog;
    private String content = "";
    private String commentId = "";
    private String personName = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_edit;
    }

    @Override
    public void initView2() {
        iconView = (ImageView) findView(R.id.iconImage);
        sendButton = (Button) findView(R.id.sendComment);
        commentEdit = (EditText) findView(R.id.editText);
        // Send starts disabled; the text watcher added in initData turns it on and off as the text
        // changes.
        sendButton.setEnabled(false);
        if (getIntent().hasExtra("input")) {
            content = getIntent().getStringExtra("input");
        }
        if (getIntent().hasExtra("articleId")) {
            articleId = getIntent().getIntExtra("articleId", -1);
        }
        if (getIntent().hasExtra("commentId")) {
            commentId = getIntent().getStringExtra("commentId");
        }

        if (getIntent().hasExtra("personName")) {
            personName = getIntent().getStringExtra("personName");
            if (!TextUtils.isEmpty(personName)) {
                // In reply mode the hint names the person being answered, for example "回复:Name".
                commentEdit.setHint("回复:" + personName);
            }
        }

        if (!TextUtils.isEmpty(content)) {
            commentEdit.setText(content);
            // Puts the cursor after the restored draft so typing continues at its end.
            commentEdit.setSelection(commentEdit.getText().length());
        }

        loadingDialog = new LoadingDialog(this, "评论提交中...");
    }

    @Override
    public void initData() {
        iconView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Closing returns the trimmed draft with RESULT_CANCELED in "input", the same contract
        // that CommentImageTextActivity uses.
        findViewById(R.id.finishView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("input", commentEdit.getText().toString().trim());
                // The trimmed draft travels in "input".
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        commentEdit.addTextChangedListener(new SimpleTextWatcher2() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw length, so text of only spaces still enables send; processClick
                // trims it and shows the empty-content toast instead of posting.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Any result from the image-and-text screen is forwarded unchanged, whatever its request code,
     * and this screen closes. A successful image post therefore reaches the caller as RESULT_OK,
     * and a cancel arrives with that screen's draft.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void processClick(View v) {
        // The text is trimmed once here, and both branches use it: it is carried over to the image
        // screen or posted.
        String commentString = commentEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iconImage:
                Intent intent = new Intent(this, CommentImageTextActivity.class);
                intent.putExtra("content", commentString);
                intent.putExtra("articleId", articleId);
                intent.putExtra("commentId", commentId);
                startActivityForResult(intent, 1);
                break;
            case R.id.sendComment:
                if (TextUtils.isEmpty(commentString)) {
                    ToastUtil.showShortToast("评论内容不能为空");
                } else {
                    submitComment(commentString);
                }
                break;
        }
    }

    /**
     * 提交评论
     */
    private void submitComment(String commentString) {
        // The empty fourth argument is the image URL, since this screen never attaches a picture.
        ApiRequest.doctorComment(articleId, commentId, commentString, "", new HttpSubscriber() {

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                super.onNext(httpResult);
                loadingDialog.dismiss();
                // Only code "000" counts as success; for any other code the dialog closes and the
                // screen stays open with the text intact.
                if (httpResult.code.equals("000")) {
                    ToastUtil.showShortToast("评论成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
