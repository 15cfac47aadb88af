/*
 * Collects feedback text and up to five photos, then submits them. Photos come from
 * ImageGridActivity with request code 3 and are appended to selectedImages, the list PhotoAdapter
 * displays. Handler message 1 refreshes the "(n/5)" label. On submit with photos,
 * compressAndUpload compresses and uploads one photo at a time, moving to the next index from each
 * upload callback and collecting the returned URLs in imageUrls. After the last photo it calls
 * submitFeedback. Without photos, submitFeedback runs directly. Any compression, upload or parse
 * failure dismisses the loading dialog and ends the chain without submitting.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.msg.chat.adapter.PhotoAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.CusNumEditText;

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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private GridView photoGrid;
    private CusNumEditText feedbackEdit;
    /**
     * Used by processClick to bring up the soft keyboard for the inner edit text when the feedback
     * field is tapped.
     */
    public InputMethodManager inputMethodManager;
    private Button submitBtn;
    private TextView photoNumText;
    private EditText phoneEdit;
    private View addLayout;
    // 已选图片集合
    private ArrayList<ImageItem> selectedImages;
    /**
     * Holds the batch returned by the most recent picker result, before it is appended to
     * selectedImages.
     */
    private ArrayList<ImageItem> pickedImages;
    private PhotoAdapter imageAdapter;
    private String content = "";
    private BigImageDialog previewDialog;
    /**
     * Comma-joined URLs returned by the image uploads and sent with the feedback text.
     */
    private String imageUrls = "";

    /**
     * The picker limit is this value minus the photos already chosen, so with 2 selected the
     * picker allows 3 more.
     */
    private int maxPhotos = 5;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(getString(R.string.mine_feedback));
        submitBtn = (Button) findView(R.id.feedback_submit);
        addLayout = findView(R.id.feedback_add_layout);
        feedbackEdit = (CusNumEditText) findView(R.id.edit_feedback);
        photoGrid = (GridView) findView(R.id.feed_back_grid);
        phoneEdit=(EditText) findView(R.id.ed_phone);
        feedbackEdit.setHintText("请输入反馈，我们将不断为您不断改进");
        feedbackEdit.setMaxLength(300);
        photoNumText = (TextView) findView(R.id.tv_photo_num);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        selectedImages = new ArrayList<>();
        imageAdapter = new PhotoAdapter(context, selectedImages);
        imageAdapter.setShowDelete(true);
        photoGrid.setAdapter(imageAdapter);
        imageAdapter.setOnItemRemovedListener(new PhotoAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(int pos) {
                // The label shows whatever value the adapter passes on removal, in the form
                // "(n/5)".
                photoNumText.setText("(" + pos + "/5)");
            }
        });
    }

    @Override
    public void initData() {
        setOnClick(submitBtn);
        setOnClick(addLayout);
        setOnClick(feedbackEdit);
        photoGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the image count, one past the last photo, opens the picker.
                // For example, with 2 photos, position 2 opens it, while positions 0 and 1 open
                // the preview.
                if (position == selectedImages.size()) {
                    ImagePicker.getInstance().setSelectLimit(maxPhotos - selectedImages.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    // Request code 3 must match the check in onActivityResult, or the picked
                    // photos are never added.
                    startActivityForResult(intent, 3);
                } else {
                    if (previewDialog == null) {
                        previewDialog = new BigImageDialog(context);
                    }
                    previewDialog.show();
                    previewDialog.showImages(imageAdapter.getImages());
                    // Message 1 refreshes the photo count label.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.edit_feedback:
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(feedbackEdit.editText, 0);
                }
                break;
            case R.id.feedback_submit:
                content = feedbackEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToastWithDuration(context, "请输入您的意见或问题", Toast.LENGTH_SHORT);
                    break;
                }

                // Cleared so a retried submit does not reuse URLs from an earlier attempt.
                imageUrls = "";
                if (selectedImages != null && selectedImages.size() > 0) {
                    // Starts the chain at index 0 with request type 3, the only type
                    // compressAndUpload acts on.
                    compressAndUpload(3, 0);
                } else {
                    submitFeedback();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 together with request 3 marks a return from the picker. New items are
        // appended, so earlier picks stay; the extra is read without a null check once both codes
        // match.
        if (resultCode == 1004 && requestCode == 3) {
            pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (selectedImages != null) {
                loadingDialog.setMessage(getString(R.string.loading_submit));
                selectedImages.addAll(pickedImages);
                imageAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * The handler is created with the activity, so it runs on that thread's looper. Only what == 1
     * is acted on, and it redraws the label from the current list size.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    photoNumText.setText("(" + selectedImages.size() + "/5)");
                    break;

            }
        }
    };

    /**
     *  提交数据到服务器
     */
    private void submitFeedback() {
        loadingDialog.setMessage(getString(R.string.loading_submit));
        // This reply path is where the loading dialog is dismissed; onError and onCompleted leave
        // it as it is.
        ApiRequest.submitFeedback(content, imageUrls, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HttpResult httpResult) {
                super.onNext(httpResult);
                loadingDialog.dismiss();
                // "000" means success: thank the user and close the screen. Any other code shows
                // the server's error message.
                if (httpResult.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "提交成功,感谢您的支持", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }


    /**
     *  使用luban压缩图片，上传后继续处理下一张，全部完成后提交
     * @param requestType 请求类型
     * @param index 当前图片下标
     */
    private synchronized void compressAndUpload(final int requestType, final int index) {
        // The path stays "" unless requestType is 3. The synchronized lock covers only setting up
        // this step, because compression and upload finish later on other callbacks.
        String compressPath = "";
        if (requestType == 3) {
            compressPath = selectedImages.get(index).path;
        }

        // Luban leaves files under 120 KB uncompressed and writes its output into
        // AppPaths.externalDir.
        Luban.with(this)
                .load(compressPath)
                .ignoreBy(120)
                .setTargetDir(AppPaths.externalDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        ApiUpload.getInstance().uploadImage("0", file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure stops the chain: later photos are not uploaded
                                // and no feedback is submitted.
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // This runs on OkHttp's callback thread, which is why the error
                                // toasts use the main-thread variant. The body can be read only
                                // once, so it is kept in a local.
                                String body = response.body().string();
                                try {
                                    JSONObject obj = new JSONObject(body);
                                    // Only "000" counts as success, and then the "data" field
                                    // holds the uploaded image's URL.
                                    if (obj.getString("code").equals("000")) {
                                        String url = obj.getString("data");
                                        if (requestType == 3) {
                                            // The first URL is stored as it is and later ones are
                                            // appended after a comma, so "a" then "b" gives "a,b".
                                            if (TextUtils.isEmpty(imageUrls)) {
                                                imageUrls = url;
                                            } else {
                                                imageUrls = imageUrls + "," + url;
                                            }
                                            // The last index triggers submitFeedback; otherwise
                                            // the next index is compressed. Photos are therefore
                                            // uploaded strictly one after another in list order.
                                            if (index == (selectedImages.size() - 1)) {
                                                submitFeedback();
                                            } else {
                                                compressAndUpload(requestType, index + 1);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showLongToastOnMainThread(obj.getString("errorMessage"));
                                        loadingDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                    loadingDialog.dismiss();
                                }
                            }
                        });

                    }

                    // A compression failure ends the chain without uploading the remaining photos
                    // or submitting.
                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        loadingDialog.dismiss();
                    }
                }).launch();    //启动压缩
    }
}
