/*
 * Collects a handwritten signature and up to five photos, uploads them one at a time, then submits
 * a sign request, or a cancel request when a patientId was passed, with each member's checked
 * service ids. initView2 reads the members, their service groups and the optional patientId from
 * the intent. The complete button starts uploadPhoto, whose callbacks either start the next upload
 * or call fillServiceIds and then submitSign. The uploaded URLs build up in the imageUrls and
 * signatureUrl fields across those callbacks. A successful submit either opens SignQrCodeActivity
 * or shows a dialog that the Handler closes on its own after about two seconds.
 */
package com.gartador.doctor.app.home.newservice.sign;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.convert.IntegerDefault0Adapter;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.dialog.CompleteDialog;
import com.gartador.doctor.app.dialog.CustomHintDialog;
import com.gartador.doctor.app.msg.chat.adapter.PhotoAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.MembersInfo;
import com.gartador.doctor.entity.SignQrCodeBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LinePathView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SignPhotoActivity extends BaseActivity {

    private GridView photoGrid;
    private PhotoAdapter photoAdapter;

    private LinePathView signatureView;
    private ImageView signatureClear;
    private Button completeButton;

    /**
     * Members passed in the "member" extra. The first entry's phone number names the signature
     * file, and entry i receives the service ids built from serviceGroups entry i.
     */
    private ArrayList<ClinicPersonInfo> members;
    /**
     * One list of services per member, in the same order as members. Services whose check state is
     * set become that member's semicolon-joined serviceIds.
     */
    private ArrayList<ArrayList<ClinicServiceInfo>> serviceGroups;

    private Gson gson;

    /**
     * Every photo shown in the grid. uploadPhoto indexes into this list, and its size decides
     * which upload is the last one.
     */
    private ArrayList<ImageItem> signImages;
    private ArrayList<ImageItem> pickedImages;

    private String imageUrls = "";
    private String signatureUrl = "";
    /**
     * Set from the first member's phone just before the signature is saved. It is reset to an
     * empty string when the saved file cannot be found.
     */
    private String signatureFileName;

    private BigImageDialog pickerDialog;
    private CompleteDialog completeDialog;
    private CustomHintDialog successDialog;

    /**
     * Null or empty selects the family sign request in submitSign. Any other value selects
     * removeSign, and the completion dialog then shows the cancellation text.
     */
    private String patientId;
    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_photo;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("签名/拍照");
        members   = (ArrayList<ClinicPersonInfo>)getIntent().getSerializableExtra("member");
        serviceGroups = (ArrayList<ArrayList<ClinicServiceInfo>>)getIntent().getSerializableExtra("service");
        patientId = getIntent().getStringExtra("patientId");
        // Builds a Gson with IntegerDefault0Adapter registered for Integer. submitSign uses it to
        // serialize the members and then the MembersInfo wrapper.
        gson      = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerDefault0Adapter()).create();

        photoGrid         = (GridView) findView(R.id.sign_photo_grid);
        signatureView     = (LinePathView) findView(R.id.sign_signature_view);
        signatureClear    = (ImageView) findView(R.id.sign_signature_clear);
        completeButton    = (Button) findView(R.id.sign_complete);

        signImages = new ArrayList<>();

        // The adapter is given signImages itself, so onActivityResult only has to append to that
        // list and call notifyDataSetChanged to refresh the grid.
        photoAdapter = new PhotoAdapter(context, signImages);
        photoAdapter.setShowDelete(true);
        photoGrid.setAdapter(photoAdapter);

        // The picker limit is global to ImagePicker. The item click handler lowers it each time,
        // based on how many photos are already chosen.
        ImagePicker.getInstance().setSelectLimit(5);
    }

    @Override
    public void initData() {
        setOnClick(completeButton);
        setOnClick(signatureClear);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position signImages.size() is the cell just past the last photo, and tapping it
                // opens the picker. Any lower position opens the preview dialog instead.
                if(i == signImages.size()) {
                    // Keeps the total at five or fewer. For example, with 3 photos already chosen
                    // the picker allows 5 - 3 = 2 more.
                    ImagePicker.getInstance().setSelectLimit(5 - signImages.size());

                    Intent intent = new Intent(context, ImageGridActivity.class);
                    // Request code 4 is what onActivityResult checks before appending the returned
                    // images.
                    startActivityForResult(intent, 4);
                } else {
                    // The preview dialog is created on first use and then reused. It is always
                    // given the whole image list, not only the tapped item.
                    if(pickerDialog == null) {
                        pickerDialog = new BigImageDialog(context);
                    }

                    pickerDialog.show();
                    pickerDialog.showImages(photoAdapter.getImages());
                }
            }
        });
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.sign_signature_clear:
                signatureView.clear();
                break;

            case R.id.sign_complete:
                loadingDialog.setMessage("正在提交签约信息...");
                // Cleared before every attempt so that a retry after a failed chain does not
                // append to URLs collected earlier. signatureUrl is not cleared here.
                imageUrls = "";

                // A drawn signature takes priority. Its upload uses index -1, and its success
                // callback goes on to the photos, so both signature and photos are sent.
                if(signatureView.getTouched()) {
                    // For example, a first member whose telphone is 123 gives "patient_123.png" in
                    // AppPaths.externalDir.
                    signatureFileName = "patient_" + members.get(0).getTelphone() + ".png";
                    try {
                        // An IOException is only logged here. The exists check below decides
                        // whether the chain starts.
                        signatureView.save(AppPaths.externalDir, signatureFileName, true, 10);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }

                    if(new File(AppPaths.externalDir + "/" + signatureFileName).exists()) {
                        if(!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        uploadPhoto(-1);
                    } else {
                        signatureFileName = "";
                        ToastUtil.showToastWithDuration(context, "保存签名失败,请再试一次", Toast.LENGTH_SHORT);
                    }

                } else {
                    // Without a signature, at least one photo is required. The chain then starts
                    // at index 0 and never uploads a signature.
                    if(signImages.size() > 0) {
                        if(!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        uploadPhoto(0);
                    } else {
                        ToastUtil.showToastWithDuration(context, "请签名或者上传图片", Toast.LENGTH_SHORT);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns result code 1004, and the chosen items come in the
        // "extra_result_items" extra.
        if (resultCode == 1004) {
            if(requestCode == 4) {
                // pickedImages holds only this latest selection. signImages keeps everything shown
                // in the grid, and it is what uploadPhoto reads.
                pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                if(pickedImages != null) {
                    signImages.addAll(pickedImages);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 填充serviceIds
    private void fillServiceIds() {
        String serviceIds;

        // Walks the groups by index and rebuilds each member's ids from an empty string. For
        // example, checked ids 3 and 7 with 5 unchecked give "3;7", and a group with nothing
        // checked gives "".
        for(int i=0;i<serviceGroups.size();i++) {
            serviceIds = "";
            for(int j=0;j<serviceGroups.get(i).size();j++) {
                if(serviceGroups.get(i).get(j).isCheckState()) {
                    serviceIds = TextUtils.isEmpty(serviceIds) ? ("" + serviceGroups.get(i).get(j).getServiceId()) :
                                    (serviceIds + ";" + serviceGroups.get(i).get(j).getServiceId());
                }
            }

            members.get(i).setServiceIds(serviceIds);
        }
    }

    /**
     * Used only by the removeSign request, so patientId is never empty when this runs. Code "000"
     * counts as success, and any other code shows errorMessage and re-enables the button.
     */
    HttpResultSubscriber signSubscriber = new HttpResultSubscriber() {
        @Override
        public void onCompleted() {
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable e) {
            loadingDialog.dismiss();
            completeButton.setClickable(true);
            e.printStackTrace();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if(httpResult.code.equals("000")) {
                Log.d("SignPhoto", "onNext mCompleteDialog:" + completeDialog);
                if(completeDialog == null) {
                    // Built once and reused on later successes. Confirming it finishes the
                    // activity with RESULT_OK.
                    completeDialog = new CompleteDialog(context, TextUtils.isEmpty(patientId) ? "签约成功" : "解约成功", new CompleteDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean share) {
                            completeDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                completeDialog.show();

                // Drops any pending tick and sends one at once, which starts the countdown in
                // handler.
                handler.removeMessages(100);
                handler.sendEmptyMessage(100);
            } else {
                ToastUtil.showToast(context, httpResult.errorMessage);
                completeButton.setClickable(true);
            }
        }
    };

    /**
     * A tick counter shared by both message kinds and reset to 0 when a countdown ends.
     */
    int tickCount = 0;

    /**
     * Closes a completion dialog automatically. Message 100 closes completeDialog and message 200
     * closes successDialog. The first tick at time 0 makes the count 1, the tick at 1 s makes it
     * 2, and the tick at 2 s makes it 3, which is greater than 2, so the dialog is dismissed and
     * the activity finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                tickCount ++;
                Log.d("signPhoto", "count:" + tickCount);
                if (tickCount > 2) {
                    tickCount = 0;
                    handler.removeMessages(100);
                    completeDialog.dismiss();

                    setResult(RESULT_OK);
                    finish();
                } else {
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            } else if(msg.what == 200) {
                tickCount ++;
                Log.d("signPhoto", "count:" + tickCount);

                if (tickCount > 2) {
                    tickCount = 0;
                    handler.removeMessages(200);
                    successDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    handler.sendEmptyMessageDelayed(200, 1000);
                }
            }
        }
    };

    /**
     * Builds the request body by serializing the members list to JSON, storing that string in
     * MembersInfo, and serializing the wrapper again. The upload URLs collected by the chain are
     * sent alongside.
     */
    private void submitSign() {
        final MembersInfo membersInfo = new MembersInfo();
        membersInfo.setMembers(gson.toJson(members));

        Log.d("SignPhoto", "completeSign:" + gson.toJson(members));
        if(TextUtils.isEmpty(patientId)) {
            // The family sign path, taken when patientId is empty. It handles three outcomes:
            // "000", "007", and anything else.
            ApiRequest.familySign(gson.toJson(membersInfo), imageUrls, signatureUrl, new HttpResultSubscriber<List<SignQrCodeBean>>() {
                @Override
                public void onCompleted() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    loadingDialog.dismiss();
                    completeButton.setClickable(true);
                    e.printStackTrace();
                }

                @Override
                public void onNext(HttpResult<List<SignQrCodeBean>> httpResult) {
                    // On "000", a non-empty list is passed to SignQrCodeActivity and this screen
                    // closes. An empty list shows completeDialog with the timed close instead.
                    if (httpResult.code.equals("000")) {
                        Log.d("SignPhoto", "list :" + httpResult.data.size());

                        ArrayList<SignQrCodeBean> list = new ArrayList<>();
                        if (httpResult.data.size() > 0) {
                            list.addAll(httpResult.data);

                            Intent intent = new Intent(context, SignQrCodeActivity.class);
                            intent.putExtra("list", list);
                            startActivity(intent);

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (completeDialog == null) {
                                completeDialog = new CompleteDialog(context, TextUtils.isEmpty(patientId) ? "签约成功" : "解约成功", new CompleteDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog, boolean share) {
                                        // Removes pending ticks so the handler cannot dismiss and
                                        // finish a second time after the user has confirmed.
                                        handler.removeMessages(100);

                                        completeDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }

                            completeDialog.show();

                            handler.removeMessages(100);
                            handler.sendEmptyMessage(100);
                        }
                    } else if (httpResult.code.equals("007")) {
                        ArrayList<SignQrCodeBean> list = new ArrayList<>();
                        if (httpResult.data.size() > 0) {
                            list.addAll(httpResult.data);

                            Intent intent = new Intent(context, SignQrCodeActivity.class);
                            intent.putExtra("list", list);
                            intent.putExtra("title", httpResult.errorMessage);
                            startActivity(intent);

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (successDialog == null) {
                                successDialog = new CustomHintDialog(context, new CustomHintDialog.CloseListener() {
                                    @Override
                                    public void onClose(Dialog dialog) {
                                        // Stops the 200 countdown so a later tick does not dismiss
                                        // and finish again.
                                        handler.removeMessages(200);
                                        successDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }

                            successDialog.show();

                            handler.removeMessages(200);
                            handler.sendEmptyMessage(200);
                        }
                    } else {
                        // Any other code leaves the user on this screen with the button usable
                        // again, so the whole upload chain can be retried.
                        ToastUtil.showToast(context, httpResult.errorMessage);
                        completeButton.setClickable(true);
                    }
                }
            });
        } else {
            ApiRequest.removeSign(patientId, gson.toJson(membersInfo), imageUrls, signatureUrl, signSubscriber);
        }
    }

    /**
     * Uploads run one at a time: index -1 is the signature, then 0 through signImages.size()-1
     * in order, and only the last success fills the service ids and submits. For a signature plus
     * two photos the order is -1, 0, 1, and imageUrls ends as "urlA,urlB".
     */
    private void uploadPhoto(final int index) {
        // The button stays disabled for the whole chain. It is re-enabled only when an upload
        // below or the sign request fails.
        completeButton.setClickable(false);

        // Index -1 picks the saved signature file. Any other index picks that photo's path from
        // signImages.
        String filePath = index == -1 ? AppPaths.externalDir + "/" + signatureFileName : signImages.get(index).path;
        Luban.with(this)
                .load(filePath)                                   // 传人要压缩的图片
                .ignoreBy(120)                                  // 忽略不压缩图片的大小
                .setTargetDir(AppPaths.externalDir)                        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Each compressed file is uploaded on its own. The next upload is started
                        // only from this callback's success branch, so the files are never in
                        // flight at the same time.
                        ApiUpload.getInstance().uploadImage("0", file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure ends the chain at this index. Earlier URLs
                                // stay in the fields until the next press of complete.
                                loadingDialog.dismiss();

                                ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                completeButton.setClickable(true);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read once as a string and parsed as JSON. It must
                                // carry "code", plus "data" on success or "errorMessage" on
                                // failure.
                                String res = response.body().string();

                                try {
                                    JSONObject jsonObject = new JSONObject(res);
                                    if(jsonObject.getString("code").equals("000")) {
                                        String url = jsonObject.getString("data");

                                        if(index != -1) {
                                            // Joins the URLs with commas. The first URL has no
                                            // leading comma because imageUrls starts out empty.
                                            imageUrls = TextUtils.isEmpty(imageUrls) ? url : (imageUrls + "," + url);

                                            // The last photo triggers the submit. Otherwise the
                                            // chain moves on to the next index.
                                            if(index == signImages.size() - 1) {
                                                fillServiceIds();
                                                submitSign();
                                            } else {
                                                uploadPhoto(index + 1);
                                            }
                                        } else {
                                            signatureUrl = url;
                                            // After the signature, photos are uploaded starting at
                                            // 0 when there are any. Otherwise the request is
                                            // submitted with only the signature URL.
                                            if(signImages.size() > 0) {
                                                uploadPhoto(0);
                                            } else {
                                                fillServiceIds();
                                                submitSign();
                                            }
                                        }

                                        System.out.println("index:" + index);
                                    } else {
                                        ToastUtil.showLongToastOnMainThread(jsonObject.getString("errorMessage"));
                                        loadingDialog.dismiss();
                                        completeButton.setClickable(true);
                                    }
                                } catch(JSONException e) {
                                    e.printStackTrace();

                                    loadingDialog.dismiss();
                                    ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                    completeButton.setClickable(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        completeButton.setClickable(true);
                    }
                }).launch();
    }
}
