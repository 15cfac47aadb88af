/*
 * Shows a clinic's details loaded from the server and lets a user whose stored doctorType is 5
 * edit them. initView2 binds the views, hides the edit arrows for other users, limits the image
 * picker to one image and starts loadClinicInfo; initData then wires the click targets. Text and
 * tag edits open other screens with request code 10. The avatar goes from the picker (request 100)
 * through Luban compression and an OkHttp upload to uploadPortrait. loadClinicInfo shares tagList,
 * clinicInfo and qrCodeUrl with the click handlers, and refreshes them each time it reloads.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicInfo;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Shows clinic details. Only doctorType 5 may edit. Each edit opens another screen for a result,
 * and any RESULT_OK from those reloads everything from the server.
 */
public class ClinicInfoActivity extends BaseActivity {

    /**
     * Shows the clinic's code string taken from clinicInfo.getCode() on each load.
     */
    private TextView tvClinicYfCode;
    private TagFlowLayout tagFlowLayout;
    /**
     * Backing list of tagAdapter: loadClinicInfo refills it in place and then notifies the
     * adapter, and the same list is sent to the tag editor.
     */
    private List<TagBean> tagList;
    private TagAdapter<TagBean> tagAdapter;

    private RelativeLayout nameLayout, phoneLayout, addressLayout, tagLayout, profileLayout;
    private ImageView avatarView, codeView;
    private TextView nameView, addressView, phoneView, profileView;
    private TextView nameTitleView;

    /**
     * Starts as the "clinicInfo" intent extra and is replaced by the server copy on every
     * successful load; the code screen receives whichever copy is current.
     */
    private ClinicInfo clinicInfo;

    /**
     * Result of the image picker; only the first item is ever used.
     */
    private ArrayList<ImageItem> selectedImages;

    private Gson gson;

    /**
     * Read once in initView2, defaulting to -1 when nothing is stored; only the value 5 enables
     * editing.
     */
    private int doctorType;

    /**
     * Arrow icons on the editable rows; for non-editors the first becomes INVISIBLE and keeps its
     * space, while the rest become GONE.
     */
    private ImageView rightIcon1, rightIcon2, rightIcon3, rightIcon4, rightIcon5, rightIcon6;

    /**
     * Starts empty, so tapping the code before the first load completes shows the "no QR code"
     * toast instead of opening the code screen.
     */
    private String qrCodeUrl = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_clinic_info;
    }

    /**
     * Shows a placeholder until loading finishes and crops to a circle; used both for the server
     * portrait and for the locally picked preview.
     */
    RequestOptions avatarOptions = new RequestOptions()
            .placeholder(R.mipmap.icon_default_head)
            .circleCrop();

    @Override
    public void initView2() {
        gson=new Gson();
        titleBar.setTitle("机构信息");
        // Shown data does not come from this extra: loadClinicInfo overwrites it when the server
        // answers.
        clinicInfo = (ClinicInfo) getIntent().getSerializableExtra("clinicInfo");
        avatarView = findView(R.id.clinic_avatar);
        codeView = findView(R.id.clinic_code);

        nameView = findView(R.id.clinic_name);
        addressView = findView(R.id.clinic_address);
        phoneView = findView(R.id.clinic_phone);
        tagFlowLayout = findView(R.id.clinic_tag);
        profileView = findView(R.id.clinic_profile);
        tvClinicYfCode = findView(R.id.tv_clinic_yf_code);

        tagLayout = findView(R.id.clinic_tag_layout);
        nameLayout = findView(R.id.clinic_name_layout);
        phoneLayout = findView(R.id.clinic_phone_layout);
        addressLayout = findView(R.id.clinic_address_layout);
        profileLayout = findView(R.id.clinic_profile_layout);

        nameTitleView = findView(R.id.clinic_name_title);

        tagList = new ArrayList<>();
        // Renders each TagBean as a freshly inflated TextView with the normal tag background and
        // grey text, using the bean's name only.
        tagAdapter = new TagAdapter<TagBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean bean) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.search_label_text, null);
                tv.setText(bean.getName());
                tv.setBackgroundResource(R.drawable.tag_normal);
                tv.setTextColor(Color.parseColor("#666666"));
                return tv;
            }

        };
        tagFlowLayout.setAdapter(tagAdapter);
        rightIcon1 = findView(R.id.right1);
        rightIcon2 = findView(R.id.right2);
        rightIcon3 = findView(R.id.right3);
        rightIcon4 = findView(R.id.right4);
        rightIcon5 = findView(R.id.right5);
        rightIcon6 = findView(R.id.right6);

        // The -1 default is an int, so the stored value is cast straight to int.
        doctorType = (int) SharedPrefsUtils.getSharedValue(context, "doctorType", -1);

        //仅 doctorType 为 5 时可编辑
        if (doctorType != 5) {
            rightIcon1.setVisibility(View.INVISIBLE);

            rightIcon2.setVisibility(View.GONE);
            rightIcon3.setVisibility(View.GONE);
            rightIcon4.setVisibility(View.GONE);
            rightIcon5.setVisibility(View.GONE);
            rightIcon6.setVisibility(View.GONE);
        }

        // Matches onActivityResult, which reads only the first selected image.
        ImagePicker.getInstance().setSelectLimit(1);

        // Asynchronous; the views show layout defaults until the response arrives.
        loadClinicInfo();
    }

    @Override
    public void initData() {
        // Anyone can open the code. The other click targets are wired only for doctorType 5,
        // matching the arrow icons hidden in initView2.
        setOnClick(codeView);
        //仅 doctorType 为 5 时可编辑
        if (doctorType == 5) {
            setOnClick(avatarView);
            setOnClick(tagLayout);
            setOnClick(nameLayout);
            setOnClick(phoneLayout);
            setOnClick(addressLayout);
            setOnClick(profileLayout);
        }
    }

    /**
     * Edit screens all use request code 10, because onActivityResult reloads on any RESULT_OK.
     * Types 0 to 3 index CompileClinicInfoActivity's field arrays: 0 name, 1 phone, 2 address, 3
     * profile.
     */
    @Override
    public void processClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.clinic_avatar:
                intent = new Intent(ClinicInfoActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.clinic_name_layout:
                intent = new Intent(context, CompileClinicInfoActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 10);
                break;
            case R.id.clinic_phone_layout:
                intent = new Intent(context, CompileClinicInfoActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 10);
                break;
            case R.id.clinic_address_layout:
                intent = new Intent(context, CompileClinicInfoActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 10);
                break;
            case R.id.clinic_tag_layout:
                intent = new Intent(context, CompileClinicTagActivity.class);
                // The current tags are handed over so the tag editor starts from them.
                intent.putExtra("tag", (Serializable) tagList);
                startActivityForResult(intent, 10);
                break;
            case R.id.clinic_profile_layout:
                intent = new Intent(context, CompileClinicInfoActivity.class);
                intent.putExtra("type", 3);
                startActivityForResult(intent, 10);
                break;
            case R.id.clinic_code:
                // The code screen opens only once a load has supplied a non-empty QR code URL; it
                // gets type 2 and the current clinicInfo.
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    Intent cintent = new Intent(context, ClinicDoctorCodeActivity.class);
                    cintent.putExtra("type", 2);
                    cintent.putExtra("data", clinicInfo);
                    startActivity(cintent);
                } else {
                    ToastUtil.showToast(context, "暂无二维码");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 with request 100 is the picker's answer; its selection arrives under
        // "extra_result_items".
        if (requestCode == 100 && resultCode == 1004) {
            selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // The local image is shown as a preview before compression and upload finish.
            Glide.with(context).load(selectedImages.get(0).path).apply(avatarOptions).into(avatarView);
            if (selectedImages != null && selectedImages.size() > 0) {
                compressAndUploadImage();
            }
        } else if (resultCode == RESULT_OK) {
            // Passes the change on to this activity's own caller before reloading.
            setResult(RESULT_OK);
            loadClinicInfo();
        }
    }

    //压缩并上传所选图片
    private void compressAndUploadImage() {
        // Dismissed on each failure path below, or after the portrait update ends.
        loadingDialog.setMessage("正在添加...");
        loadingDialog.show();
        String imagePath = selectedImages.get(0).path;

        // With ignoreBy(120), Luban leaves files under 120 KB uncompressed and writes compressed
        // output to AppPaths.IMAGE_DIR.
        Luban.with(this)
                .load(imagePath)
                .ignoreBy(120)
                .setTargetDir(AppPaths.IMAGE_DIR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File files) {

                        // A JSON reply whose "code" is "000" carries the stored image reference in
                        // "data", which becomes the new portrait value.
                        ApiUpload.getInstance().uploadImage("0", files.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                loadingDialog.dismiss();
                                ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body can be read only once, so it is kept as a string before
                                // parsing.
                                String result = response.body().string();
                                try {
                                    JSONObject resultObject = new JSONObject(result);
                                    if (resultObject.getString("code").equals("000")) {
                                        // The loading dialog stays open here; uploadPortrait's
                                        // onError or onCompleted closes it.
                                        uploadPortrait(resultObject.getString("data"));

                                    } else {
                                        // OkHttp calls back on a worker thread, so the toast is
                                        // posted to the main thread.
                                        ToastUtil.showLongToastOnMainThread(resultObject.getString("errorMessage"));
                                        loadingDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not valid JSON ends up here and is shown
                                    // the same way as the error branch above.
                                    ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure closes the dialog without showing a message.
                        loadingDialog.dismiss();
                    }
                }).launch();
    }

    //更新机构图片
    private void uploadPortrait(final String portrait) {
        // Sends only the token and the portrait, so the server updates this one field through the
        // same call the text editor uses.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tokenId", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        params.put("portrait", portrait);

        aio.yftx.library.http.ServiceFactory.getInstance().createService(ApiService.class)
                .updateClinicInfo(params)
                .compose(RxTransformer.<HttpResult>defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onNext(HttpResult result) {
                        super.onNext(result);
                        // On success the new portrait goes back as the "image" extra and is cached
                        // under "portrait"; unlike text edits, no reload follows.
                        if (result.code.equals("000")) {
                            ToastUtil.showToastWithDuration(context, "修改成功", Toast.LENGTH_SHORT);
                            Intent intent = new Intent();
                            intent.putExtra("image", portrait);
                            setResult(RESULT_OK, intent);
                            SharedPrefsUtils.putSharedValue(context, "portrait", portrait);
                        } else {
                            ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Either end of the request closes the dialog opened in
                        // compressAndUploadImage.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }
                });
    }

    //加载机构详情
    private void loadClinicInfo() {
        // Fetches the clinic and fills every view; it runs at start and again after each
        // successful edit.
        ApiRequest.getClinicInfo(new HttpResultSubscriber() {
            @Override
            public void onNext(HttpResult result) {
                if (result.code.equals("000")) {
                    // result.data is serialized back to JSON and parsed again to turn the generic
                    // payload into a ClinicInfo.
                    clinicInfo = gson.fromJson(gson.toJson(result.data),ClinicInfo.class);
                    if (clinicInfo != null) {
                        nameView.setText(clinicInfo.getName());
                        addressView.setText(clinicInfo.getAddr());
                        tvClinicYfCode.setText(clinicInfo.getCode());
                        // Cleared first so that a reload after an edit does not append
                        // duplicates, nor keep tags that were all removed.
                        tagList.clear();
                        if(!TextUtils.isEmpty (clinicInfo.getInstitutionTagName())){
                            // Names and ids are parallel comma-separated strings: names "A,B" with
                            // ids "3,7" give the tags (3, A) and (7, B). The loop count comes from
                            // the names.
                            String[] name = clinicInfo.getInstitutionTagName().split(",");
                            String[] ids = clinicInfo.getInstitutionTagId().split(",");
                            for (int i = 0; i < name.length; i++) {
                                TagBean tagBean = new TagBean();
                                tagBean.setTagId(ids[i]);
                                tagBean.setName(name[i]);
                                tagList.add(tagBean);
                            }
                            tagAdapter.notifyDataChanged();
                            tagFlowLayout.setVisibility(View.VISIBLE);
                        }else {
                            // With no tag names the layout is hidden; tagList stays as cleared
                            // above.
                            tagFlowLayout.setVisibility(View.GONE);
                        }

                        profileView.setText(clinicInfo.getAbout());
                        phoneView.setText(clinicInfo.getPhone());
                        // Refreshed on each load, and it decides whether the code click opens the
                        // code screen.
                        qrCodeUrl = clinicInfo.getQrCodeUrl();
                        Glide.with(context).load(clinicInfo.getPortrait()).apply(avatarOptions).into(avatarView);
                        Glide.with(context).load(clinicInfo.getQrCodeUrl()).into(codeView);
                    }
                }
            }

            // Load errors are ignored, so the views keep whatever they showed before.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }
}
