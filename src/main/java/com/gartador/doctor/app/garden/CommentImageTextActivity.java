/*
 * Comment editor that can attach one picture to a comment on an article, or to a reply on a
 * comment. The picker limit is set to 1; tapping the image slot opens ImageGridActivity, and the
 * returned selection is previewed in that slot. On send, a chosen picture is compressed with Luban
 * and uploaded through ApiUpload, and the image URL from the JSON reply is posted together with
 * the text. Without a picture, the text is posted with an empty URL. Success sets RESULT_OK, and
 * closing returns the draft with RESULT_CANCELED, both of which CommentEditActivity forwards to
 * its own caller.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.loader.ImageLoader;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CommentImageTextActivity extends BaseActivity {
    private ImageView closeIcon;
    private EditText editText;
    private TextView sendView;
    private ImageView imageView;
    private String content;
    private int articleId;//文章id
    private ArrayList<ImageItem> selectedImages;
    private LoadingDialog loadingDialog;
    private String commentId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_image_text;
    }

    @Override
    public void initView2() {
        // The limit is set on the shared ImagePicker instance, so it stays in force for later uses
        // of the picker elsewhere.
        ImagePicker.getInstance().setSelectLimit(1);
        if (getIntent().hasExtra("content")) {
            content = getIntent().getStringExtra("content");
        }
        if (getIntent().hasExtra("articleId")) {
            articleId = getIntent().getIntExtra("articleId", -1);
        }

        if (getIntent().hasExtra("commentId")) {
            commentId = getIntent().getStringExtra("commentId");
        }
        closeIcon = (ImageView) findView(R.id.iconClose);
        imageView = (ImageView) findView(R.id.commentImage);


        editText = (EditText) findView(R.id.editText);
        sendView = (TextView) findView(R.id.sendComment);

        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            editText.setSelection(editText.getText().length());
        }

        loadingDialog = new LoadingDialog(this, "正在请求服务器...");
    }

    @Override
    public void initData() {
        closeIcon.setOnClickListener(this);
        sendView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.sendComment:
                String commentString = editText.getText().toString().trim();
                if (TextUtils.isEmpty(commentString)) {
                    ToastUtil.showShortToast("评论内容不能空");
                } else {
                    // selectedImages is non-null once a picture has been picked, and nothing here
                    // resets it. The upload path shows the dialog itself and then rereads the text
                    // from the field.
                    if (selectedImages != null) {
                        //发表评论前,需要先压缩
                        compressAndUpload();
                    } else {
                        submitComment(commentString, "");
                    }
                }
                break;
            case R.id.iconClose:
                Intent intent = new Intent();
                intent.putExtra("input", editText.getText().toString().trim());
                // Same draft hand-back as the text-only editor: RESULT_CANCELED, with the trimmed
                // text in "input".
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.commentImage:
                // Request code 17 is the one onActivityResult matches to read the picker's result.
                Intent intent2 = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent2, 17);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {
            // A result without data, such as leaving the picker, keeps any earlier selection
            // rather than clearing it.
            if (data != null) {
                selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            }
            if (selectedImages != null) {
                // Only the first item is used, which matches the selection limit of 1.
                String path = selectedImages.get(0).path;

                ImageLoader.with(this).load(path).into(imageView);

            }
        }
    }


    /**
     * 压缩上传
     */
    private void compressAndUpload() {
        // The dialog stays up through compression and upload; each failure branch dismisses it,
        // and submitComment shows it again for the comment request.
        loadingDialog.show();
        String filePath = selectedImages.get(0).path;
        // Files at or below the ignoreBy threshold of 200 KB are passed through without
        // compression; output files go to AppPaths.externalDir.
        Luban.with(this)
                .load(filePath)
                .ignoreBy(200)
                .setTargetDir(AppPaths.externalDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        //上传到服务器
                        ApiUpload apiUpload = ApiUpload.getInstance();
                        // The compressed file is uploaded, and the OkHttp callback receives the
                        // server's raw reply.
                        apiUpload.uploadImage("0", file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                loadingDialog.dismiss();
                                // The body is expected to be JSON carrying a "code" and, on
                                // success, the image URL in "data".
                                String strResonse = response.body().string();
                                Log.i("upload", strResonse);
                                try {
                                    JSONObject jsonObject = new JSONObject(strResonse);
                                    // When the upload reply's code is not "000", the dialog is
                                    // dismissed and no comment is sent.
                                    if (jsonObject.getString("code").equals("000")) {
                                        String url = jsonObject.getString("data");
                                        // The text is read again at this point, so edits made
                                        // while the upload ran are included in the comment.
                                        final String comment = editText.getText().toString().trim();
                                        submitComment(comment, url);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                    }
                }).launch();
    }

    /**
     * 提交评论
     *
     * @param comment  评论字符串
     * @param imageUrl 附带的图片url
     */
    private void submitComment(final String comment, String imageUrl) {
        // imageUrl is the uploaded address, or "" when the comment has no picture.
        ApiRequest.doctorComment(articleId, commentId, comment, imageUrl, new HttpSubscriber() {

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
                // Only "000" is success; for any other code the dialog closes and the screen stays
                // open so the comment can be sent again.
                if (httpResult.code.equals("000")) {
                    ToastUtil.showShortToast("评论成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
