/*
 * Shows the screen where a doctor records carrying out one service item for a patient, taking
 * written advice and up to five photos. initView2 reads the patient, the service and the item
 * index from the launching Intent and binds them into the header, and initData wires the character
 * counter, the photo grid and the submit button. On submit, with photos picked, compressAndUpload
 * compresses and uploads them one at a time, appending each returned URL to adviceDoctorPics, and
 * only the last successful upload calls submitRecord. Without photos submitRecord is called
 * directly. The loading dialog shown at submit is dismissed by every failure path and when the
 * record request ends.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.msg.chat.adapter.PhotoAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.SignServiceInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ServiceExecuteActivity extends BaseActivity {

    private GridView photoGrid;
    private EditText adviceInput;
    private Button submitButton;
    private ServiceExecuteHeadLayout headLayout;
    private PhotoAdapter photoAdapter;
    private ArrayList<ImageItem> imageItems;
    private TextView adviceCountText;
    private BigImageDialog previewDialog;
    private String patientId;
    private PatientInfo.PatientBean patient;
    private SignServiceInfo serviceInfo;
    /**
     * Index into serviceInfo.getServiceItems(), taken from the "serviceItem" extra (default 0).
     * Both the header binding and submitRecord read the item at this index, so it must be within
     * that list.
     */
    private int serviceItemIndex = -1;
    /**
     * Snapshot of the advice text taken at submit time, because submitRecord runs later from
     * asynchronous callbacks.
     */
    private String advice;
    /**
     * Comma-joined URLs of the uploaded photos, or null when none were uploaded; reset at every
     * submit.
     */
    private String adviceDoctorPics;

    /**
     * Reused request map; submitRecord clears it before each request, so no keys from an earlier
     * attempt carry over.
     */
    Map<String, Object> params = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_execute;
    }

    @Override
    public void initView2() {
        // Both serializable extras are dereferenced right away, so the launching Intent must carry
        // "patientInfo" and "serviceInfo".
        patient = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientInfo");
        patientId = "" + patient.getPatientId();
        serviceItemIndex = getIntent().getIntExtra("serviceItem", 0);

        serviceInfo = (SignServiceInfo) getIntent().getSerializableExtra("serviceInfo");
        titleBar.setTitle(serviceInfo.getServiceName() + "-服务记录");
        titleBar.setImmersive(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        photoGrid = (GridView) findView(R.id.service_execute_photo);
        adviceInput = (EditText) findView(R.id.service_execute_advice);
        submitButton = (Button) findView(R.id.service_execute_submit);
        headLayout = (ServiceExecuteHeadLayout) findView(R.id.service_execute_head);
        adviceCountText = (TextView) findView(R.id.service_execute_advice_number);

        imageItems = new ArrayList<>();
        photoAdapter = new PhotoAdapter(context, imageItems);
        photoAdapter.setShowDelete(true);
        photoGrid.setAdapter(photoAdapter);

        headLayout.bindData(patient, (SignServiceInfo.SignServiceItemInfo) serviceInfo.getServiceItems().get(serviceItemIndex));

        // The picker is a shared singleton, so its limit is set here and set again before every
        // pick.
        ImagePicker.getInstance().setSelectLimit(5);
    }

    @Override
    public void initData() {
        adviceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updates the counter text, e.g. 12 characters gives "12/255".
                adviceCountText.setText(String.format("%s/255", s.length() + ""));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the number of picked images lies past the last image, and
                // this handler treats it as the add cell; any lower position opens the preview.
                if (position == imageItems.size()) {
                    // Caps the next pick so the total stays at five, e.g. with 2 images already
                    // picked the picker allows 3 more.
                    ImagePicker.getInstance().setSelectLimit(5 - imageItems.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    // Request code 4 is matched in onActivityResult together with result code
                    // 1004.
                    startActivityForResult(intent, 4);
                } else {
                    // The preview dialog is created on first use and reused afterwards.
                    if (previewDialog == null) {
                        previewDialog = new BigImageDialog(context);
                    }
                    previewDialog.show();
                    // The whole image list is handed to the dialog, whichever cell was tapped.
                    previewDialog.showImages(photoAdapter.getImages());
                }
            }
        });

        setOnClick(submitButton);

    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.service_execute_submit:
                advice = adviceInput.getText().toString();
                if (TextUtils.isEmpty(advice)) {
                    ToastUtil.showToast(context, "请输入指导意见");
                    return;
                }
                loadingDialog.setMessage(getString(R.string.loading_submit));
                loadingDialog.show();
                // Cleared so that URLs from an earlier, failed attempt are not joined into this
                // submission.
                adviceDoctorPics = null;
                if (imageItems.size() > 0) {
                    compressAndUpload(0);
                } else {
                    submitRecord();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //添加图片返回
        if (resultCode == 1004
                && requestCode == 4) {
            // This local list shadows the field; the newly picked items are appended to the
            // existing ones rather than replacing them.
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (imageItems != null) {
                this.imageItems.addAll(imageItems);
                photoAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Sends the stored advice and the comma-joined photo URLs. When nothing was uploaded,
     * adviceDoctorPics is null.
     */
    private void submitRecord() {
        params.clear();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        params.put("patientId", patientId);
        params.put("signId", serviceInfo.getSignId());
        // Item id and service type are both read from the item at serviceItemIndex and sent as
        // strings.
        params.put("serviceItemId", ((SignServiceInfo.SignServiceItemInfo) serviceInfo.getServiceItems().get(serviceItemIndex)).getItemId() + "");
        params.put("advise", advice);
        params.put("adviceDoctorPic", adviceDoctorPics);
        params.put("serviceType", ((SignServiceInfo.SignServiceItemInfo) serviceInfo.getServiceItems().get(serviceItemIndex)).getServiceType() + "");
        ApiRequest.addRecord(params, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(Object o) {
                // Each emitted value is cast to HttpResult; the loading dialog is dismissed in
                // onCompleted or onError, not here.
                handleResult((HttpResult) o);
            }

            public void handleResult(HttpResult result) {
                // "000" marks success: the activity sets RESULT_OK and finishes. Any other code
                // shows the server's errorMessage and leaves the screen open for another try.
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "服务成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }

        });
    }

    // Compresses and uploads the picked images one after another, then submits the record
    private synchronized void compressAndUpload(final int index) {
        // index must be a valid position in imageItems. Each step starts the next one only from
        // its upload callback, so uploads run strictly in sequence and the URL order matches the
        // picked order.
        String realPath = imageItems.get(index).path;
        Luban.with(this)
                .load(realPath)
                .ignoreBy(120)
                .setTargetDir(AppPaths.externalDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        ApiUpload.getInstance().uploadImage("0", file.getPath(), new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A network failure stops the chain. Later images are not uploaded
                                // and no record is sent.
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The response body can be read only once, so it is kept as a
                                // string for parsing.
                                String result = response.body().string();
                                try {
                                    JSONObject o = new JSONObject(result);
                                    if (o.getString("code").equals("000")) {
                                        String url = o.getString("data");
                                        // The first URL stands alone and each later one is
                                        // prefixed with a comma, so three images give "u1,u2,u3".
                                        if (TextUtils.isEmpty(adviceDoctorPics)) {
                                            adviceDoctorPics = url;
                                        } else {
                                            adviceDoctorPics = adviceDoctorPics + "," + url;
                                        }
                                        // With three images, indexes 0 and 1 recurse to the next
                                        // image and index 2 submits the record.
                                        if (index == imageItems.size() - 1) {
                                            submitRecord();
                                        } else {
                                            compressAndUpload(index + 1);
                                        }
                                    } else {
                                        // This callback runs off the main thread, so the toast
                                        // is posted to the main thread.
                                        ToastUtil.showLongToastOnMainThread(o.getString("errorMessage"));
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

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure also ends the chain without submitting.
                        loadingDialog.dismiss();
                    }
                }).launch();

    }
}
