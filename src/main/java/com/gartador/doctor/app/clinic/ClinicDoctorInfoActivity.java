/*
 * Displays the doctor's profile and lets it be edited. The DoctorInfo comes from the "doctorInfo"
 * extra or, when that is absent, from ApiRequest.getDoctorInfo. Name, age and phone are edited in
 * DoctorInfoCompileActivity and the institution in SelectInstitutionActivity, and their results
 * return through onActivityResult, keyed by request codes 101–104. Avatar, sex and job changes,
 * plus a changed profile text on destroy, reach the server through updateDoctorInfo. That method
 * builds its request from the current view text and from shared preferences. Click handlers are
 * attached only when the data is fetched or when the stored doctorType is 5.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;
import aio.yftx.library.pickerview.PickerView;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ClinicDoctorInfoActivity extends BaseActivity {

    private DoctorInfo doctorInfo;
    private TextView nameText, phoneText, jobText, profileText, codeText, sexText, ageText, institutionText;
    private ImageView codeImage, avatarView;
    private RelativeLayout headLayout, jobLayout, sexLayout, institutionLayout;
    private InputMethodManager inputMethodManager;
    private RelativeLayout codeLayout;
    private PickerView jobPicker, sexPicker;
    /**
     * Set only by fetchDoctorInfo. While it is empty, tapping the code row shows a toast instead
     * of opening the code screen.
     */
    private String qrCodeUrl = "";     //二维码地址
    /**
     * Holds the option list of whichever picker is open. Both picker listeners index into it with
     * the chosen position, so processClick must assign it before calling show().
     */
    private List<String> pickerOptions;
    /**
     * updateDoctorInfo maps index 0 to sex "1" and index 1 to "0". Any other text is sent as "2".
     */
    private String[] sexOptions = new String[]{"男", "女"};
    /**
     * Filled from the image grid's result; uploadAvatar reads only element 0.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * portraitUrl is the avatar URL sent by updateDoctorInfo. It starts from the loaded profile
     * and is replaced by the URL returned from an upload.
     */
    private String portraitUrl, selectedRanks;
    /**
     * True only when the stored doctorType is 5. In that case updateDoctorInfo also sends the
     * stored doctorId.
     */
    private boolean canEdit = false;
    private String newName;
    RequestOptions avatarOptions = new RequestOptions().placeholder(R.mipmap.icon_default_head).circleCrop();

    @Override
    public int getLayoutId() {
        return R.layout.activity_clinic_doctor;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("个人信息");
        titleBar.setImmersive(false);

        doctorInfo = (DoctorInfo) getIntent().getSerializableExtra("doctorInfo");
        headLayout = (RelativeLayout) findView(R.id.doctor_head_layout);
        jobLayout = (RelativeLayout) findView(R.id.doctor_job_layout);
        sexLayout = (RelativeLayout) findView(R.id.doctor_sex_layout);
        institutionLayout = (RelativeLayout) findView(R.id.layout_doctor_institution);
        institutionText = (TextView) findView(R.id.tv_doctor_institution);
        codeLayout = (RelativeLayout) findView(R.id.code_layout);
        nameText = (TextView) findView(R.id.doctor_name);
        phoneText = (TextView) findView(R.id.doctor_phone);
        ageText = (TextView) findView(R.id.doctor_age);
        jobText = (TextView) findView(R.id.doctor_job);
        profileText = (TextView) findView(R.id.doctor_profile);
        avatarView = (ImageView) findView(R.id.doctor_avatar);
        sexText = (TextView) findView(R.id.doctor_sex);
        codeText = (TextView) findView(R.id.tv_doctor_yf_code);
        codeImage = (ImageView) findView(R.id.doctor_code);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The picker is a shared singleton, so this limit of one image applies to every later use
        // of ImagePicker.
        ImagePicker.getInstance().setSelectLimit(1);  //选择一张图片
        // The pickers are built here, before any click listener that could show them is attached.
        initPickers();

        // Without a passed-in profile, the data is fetched and click listeners are attached, but
        // canEdit stays false, so updates carry no doctorId.
        if (doctorInfo == null) {
            fetchDoctorInfo();
            canEdit = false;
            setClickListeners();
        } else {
            Glide.with(context).load(doctorInfo.getPortrait()).apply(avatarOptions).into(avatarView);
            portraitUrl = doctorInfo.getPortrait();
            nameText.setText(doctorInfo.getName());
            profileText.setText(doctorInfo.getDesc());
            jobText.setText(doctorInfo.getRanks());
            // An age of 0 is treated as unset, and the field keeps its layout text.
            if (doctorInfo.getAge() != 0)
                ageText.setText(doctorInfo.getAge() + "");
            phoneText.setText(doctorInfo.getTelphone());
            // Sex 1 shows "男", 0 shows "女", and anything else shows "未知". updateDoctorInfo maps
            // this text back to a code.
            sexText.setText(doctorInfo.getSex() == 1 ? "男" : doctorInfo.getSex() == 0 ? "女" : "未知");
            institutionText.setText(doctorInfo.getInstituteName());
            // doctorType is read from shared preferences with a default of -1. Any value other
            // than 5 makes the text views non-focusable and attaches no click handlers, so the
            // screen is read-only.
            int dt = (int) SharedPrefsUtils.getSharedValue(context, "doctorType",
                    -1);
            if (dt != 5) {
                canEdit = false;
                nameText.setFocusable(false);
                ageText.setFocusable(false);
                profileText.setFocusable(false);
                phoneText.setFocusable(false);
            } else {
                canEdit = true;
                setClickListeners();
            }
        }
    }

    @Override
    public void initData() {

    }

    /**
     * All of these views route to processClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        setOnClick(headLayout);
        setOnClick(jobLayout);
        setOnClick(sexLayout);
        setOnClick(codeImage);
        setOnClick(codeLayout);
        setOnClick(findView(R.id.doctor_age_layout));
        setOnClick(findView(R.id.doctor_name_layout));
        setOnClick(findView(R.id.doctor_phone_layout));
        setOnClick(institutionLayout);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.doctor_head_layout:
                Intent headIntent = new Intent(this, ImageGridActivity.class);
                // onActivityResult handles request 100 only when the result code is 1004 and the
                // data carries "extra_result_items".
                startActivityForResult(headIntent, 100);
                break;
            case R.id.doctor_name_layout:
                Intent nameIntent = new Intent(this, DoctorInfoCompileActivity.class);
                // The same number serves as the "code" extra and the request code, telling
                // DoctorInfoCompileActivity which field it is editing.
                nameIntent.putExtra("code", 101);
                nameIntent.putExtra("data", nameText.getText().toString());
                startActivityForResult(nameIntent, 101);
                break;
            case R.id.doctor_sex_layout:
                //隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(sexText.getWindowToken(), 0);
                // pickerOptions must be set before show(); the sex listener reads the chosen label
                // from this list.
                pickerOptions = Arrays.asList(sexOptions);
                sexPicker.setPicker(Arrays.asList(sexOptions));
                sexPicker.show(sexText);
                break;
            case R.id.doctor_age_layout:
                Intent ageIntent = new Intent(this, DoctorInfoCompileActivity.class);
                ageIntent.putExtra("code", 102);
                ageIntent.putExtra("data", ageText.getText().toString());
                startActivityForResult(ageIntent, 102);
                break;
            case R.id.doctor_job_layout:
                //隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(sexText.getWindowToken(), 0);
                // Job titles come from the doctor_job string array. The job listener indexes into
                // this same list.
                pickerOptions = Arrays.asList(getResources().getStringArray(R.array.doctor_job));
                jobPicker.setPicker(pickerOptions);
                jobPicker.show(jobText);
                break;
            case R.id.doctor_phone_layout:
                Intent phoneIntent = new Intent(this, DoctorInfoCompileActivity.class);
                phoneIntent.putExtra("code", 103);
                phoneIntent.putExtra("data", phoneText.getText().toString());
                startActivityForResult(phoneIntent, 103);
                break;
            case R.id.code_layout:
            case R.id.doctor_code:
                // qrCodeUrl is filled only on the fetch path. When the profile came in through the
                // intent, the "暂无二维码" toast is shown instead.
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    Intent intent = new Intent(context, ClinicDoctorCodeActivity.class);
                    intent.putExtra("type", 1);
                    // Passes the profile as "data" with type 1. ClinicDoctorCodeActivity shows it
                    // directly when it is non-null and fetches it when it is null.
                    intent.putExtra("data", doctorInfo);
                    startActivity(intent);
                } else
                    ToastUtil.showToast(context, "暂无二维码");
                break;
            case R.id.layout_doctor_institution:
                Intent institutionIntent = new Intent(this, SelectInstitutionActivity.class);
                startActivityForResult(institutionIntent, 104);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar result is matched on both the request code and result code 1004 before the
        // generic RESULT_OK branch runs.
        if (requestCode == 100 && resultCode == 1004) {
            selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            uploadAvatar();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 102)
                ageText.setText(data.getStringExtra("data"));
            else if (requestCode == 101) {
                newName = data.getStringExtra("data");
                nameText.setText(data.getStringExtra("data"));
                // The edited name is written to the "name" preference only when it differs from
                // the stored value.
                if (!newName.equals(SharedPrefsUtils.getSharedValue(context, "name", "")))
                    SharedPrefsUtils.putSharedValue(context, "name", newName);
            } else if (requestCode == 103)
                phoneText.setText(data.getStringExtra("data"));
            else if (requestCode == 104) {
                // If "instituteId" is missing, the default is 0. Example: with a stored id of 3,
                // choosing 7 stores 7 and broadcasts "action_institute_changed" through
                // LocalBroadcastManager, while choosing 3 again changes only the label.
                int selectedInstitutionId = data.getIntExtra("instituteId", 0);
                institutionText.setText(data.getStringExtra("instituteName"));
                if (selectedInstitutionId != (int) SharedPrefsUtils.getSharedValue(context,
                        "instituteId", 0)) {
                    //如果选中的机构和原先的不一致
                    SharedPrefsUtils.putSharedValue(context, "instituteId", selectedInstitutionId);
                    Intent intent = new Intent("action_institute_changed");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

            }
        }
    }

    /**
     * 初始化Picker相关
     */
    private void initPickers() {
        // Each listener writes the chosen option into the view passed to show() (jobText or
        // sexText). It then calls updateDoctorInfo right away, which sends the whole profile
        // again.
        jobPicker = new PickerView.Builder(context,
                new PickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        ((TextView) v).setText(pickerOptions.get(options1));
                        updateDoctorInfo();
                    }
                })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("职称选择")
                .setContentTextSize(20)
                .setDividerColor(Color.DKGRAY)
                .setSelectOptions(0, 1)
                .setCancelColor(Color.parseColor("#629CFF"))
                .setSubmitColor(Color.parseColor("#2BBB3F"))
                .setOutSideCancelable(true)
                .build();

        sexPicker = new PickerView.Builder(context,
                new PickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        ((TextView) v).setText(pickerOptions.get(options1));
                        updateDoctorInfo();
                    }
                })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("性别选择")
                .setContentTextSize(20)
                .setDividerColor(Color.DKGRAY)
                .setSelectOptions(0, 1)
                .setCancelColor(Color.parseColor("#629CFF"))
                .setSubmitColor(Color.parseColor("#2BBB3F"))
                .setOutSideCancelable(true)
                .build();
    }

    /**
     * Compresses the chosen image with Luban into AppPaths.externalDir; ignoreBy(120) sets the
     * size threshold below which Luban skips compression. The file is then uploaded with
     * ApiUpload, and the returned URL goes through updateDoctorInfo. On a compression error only
     * the dialog is dismissed.
     */
    private void uploadAvatar() {
        loadingDialog.setMessage("正在添加...");
        loadingDialog.show();

        String path = selectedImages.get(0).path;
        Luban.with(this)
                .load(path)
                .ignoreBy(120)
                .setTargetDir(AppPaths.externalDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The OkHttp callback runs on a worker thread, so its toasts are posted
                        // to the main thread.
                        ApiUpload.getInstance().uploadImage("0", file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                loadingDialog.dismiss();
                                ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The response body is read once as a string and then parsed as
                                // JSON.
                                String responseInfo = response.body().string();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo);
                                    if (jsonObject.getString("code").equals("000")) {
                                        portraitUrl = jsonObject.getString("data");
                                        // The loading dialog is left showing here; the callbacks
                                        // of updateDoctorInfo dismiss it after the profile request
                                        // finishes.
                                        updateDoctorInfo();
                                    } else {
                                        ToastUtil.showLongToastOnMainThread(jsonObject.getString("errorMessage"));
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
                    public void onError(Throwable throwable) {
                        loadingDialog.dismiss();
                    }
                }).launch();
    }

    private void fetchDoctorInfo() {
        loadingDialog.setMessage("正在获取信息...");
        loadingDialog.show();
        // super.onNext runs first. Only the "000" branch changes the screen, and this path alone
        // sets codeText and qrCodeUrl.
        ApiRequest.getDoctorInfo(new HttpResultSubscriber<DoctorInfo>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<DoctorInfo> httpResult) {
                super.onNext(httpResult);
                if (httpResult.code.equals("000")) {
                    doctorInfo = httpResult.data;
                    // The fields are filled the same way as in initView2. Age 0 is again treated
                    // as unset.
                    Glide.with(context).load(doctorInfo.getPortrait())
                            .apply(avatarOptions).into(avatarView);
                    portraitUrl = doctorInfo.getPortrait();
                    nameText.setText(doctorInfo.getName());
                    profileText.setText(doctorInfo.getDesc());
                    jobText.setText(doctorInfo.getRanks());
                    phoneText.setText(doctorInfo.getTelphone());
                    codeText.setText(doctorInfo.getDoctorCode());
                    sexText.setText(doctorInfo.getSex() == 1 ? "男" : doctorInfo.getSex() == 0 ? "女" : "未知");
                    institutionText.setText(doctorInfo.getInstituteName());
                    if (doctorInfo.getAge() != 0)
                        ageText.setText(doctorInfo.getAge() + "");
                    qrCodeUrl = doctorInfo.getQcodeInfo();
                    Glide.with(context).load(doctorInfo.getQcodeInfo()).into(codeImage);
                }
            }
        });
    }

    /**
     * Reads sex, job and profile from their views, not from doctorInfo, so unsaved picker choices
     * are included. Example: sexText "女" sends sex "0", and an empty profile sends an empty
     * introduction.
     */
    private void updateDoctorInfo() {
        String selectedSex = sexText.getText().toString();
        selectedRanks = jobText.getText().toString();
        String selectedProfile = profileText.getText().toString();

        HashMap map = new HashMap<>();
        map.put("tokenId", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        // The institute id read from preferences (default -1) is appended to "" so that it is sent
        // as a string.
        map.put("instituteId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance,
                "instituteId", -1) + "");
        map.put("portrait", portraitUrl); //头像地址
        map.put("ranks", selectedRanks);
        map.put("introduction", selectedProfile);
        map.put("sex", selectedSex.equals(sexOptions[0]) ? "1" : selectedSex.equals
                (sexOptions[1]) ? "0" : "2");
        // The stored doctorId is added only in edit mode, that is when doctorType is 5.
        if (canEdit)
            map.put("doctorId", SharedPrefsUtils.getSharedValue(context, "doctorId", -1));

        ApiRequest.updateDoctorInfo(map, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {
                // Both completion paths dismiss the dialog only if it is showing, because
                // picker-driven updates run without it.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                super.onNext(httpResult);
                // On success the avatar is reloaded, the "portrait" preference is stored, and
                // RESULT_OK is set so the caller can tell the profile changed.
                if (httpResult.code.equals("000")) {
                    Glide.with(context).load(portraitUrl)
                            .apply(avatarOptions).into(avatarView);
                    SharedPrefsUtils.putSharedValue(context, "portrait", portraitUrl);
                    setResult(RESULT_OK);
                } else
                    ToastUtil.showToastWithDuration(getApplicationContext(),
                            httpResult.errorMessage, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // On leaving, the profile text is sent only if it differs from the loaded description,
        // where a missing description counts as empty.
        // When no DoctorInfo was ever loaded, nothing is sent.
        if (doctorInfo != null && !profileText.getText().toString().equals(doctorInfo.getDesc() == null ? "" : doctorInfo.getDesc()))
            updateDoctorInfo();
        // The update request is started before super.onDestroy; its result arrives through the
        // subscriber after the screen is gone.
        super.onDestroy();
    }
}
