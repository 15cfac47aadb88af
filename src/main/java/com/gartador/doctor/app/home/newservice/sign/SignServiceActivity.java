/*
 * Collects a patient's name, phone, ID number and address along with chosen tags and service
 * packages, then either opens a confirmation screen or hands the edited entry back to its caller.
 * The intent extra "position" picks the mode: -1 starts a new sign-up from the patient fetched by
 * patientId, and any other value edits the entry passed in "detail" and "service". Data loads in a
 * chain where each step starts the next from its callback: patient detail (new mode only), then
 * tags, then service packages, then a server ID check. Tag chips and package rows stay linked
 * through selectedTagIndexes and each package's check flag. Scanning an ID card picks one image,
 * compresses it, uploads it and fills name and ID from the reply.
 */
package com.gartador.doctor.app.home.newservice.sign;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.util.IdCardValidator;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.flowlayout.TagView;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.convert.IntegerDefault0Adapter;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.b.GlideImageLoader;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;
import aio.yftx.library.imagepicker.view.CropImageView;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.adapter.NewServiceAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.IdCardInfo;
import com.gartador.doctor.entity.PatientDetailInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 新建服务包,录入患者信息
 */
public class SignServiceActivity extends BaseActivity {

    private ImageView chooseView;
    private LinearLayout phoneLayout;
    private ImageView phoneSelectView;

    /**
     * In edit mode this is the entry passed in and returned with the updates; in new mode
     * initView2 replaces it with an empty object.
     */
    private ClinicPersonInfo personInfo;

    private EditText patientNameInput;
    private EditText phoneInput;
    private EditText idCardInput;
    private EditText addressInput;
    private ImageView scanIdCardView;
    private Button nextButton;
    private List<TagBean> tagList;
    /**
     * Holds positions in tagList, not tag ids, and is copied into the tag adapter's selected set;
     * loadTagList clears and rebuilds it.
     */
    private List<Integer> selectedTagIndexes;
    private TagFlowLayout tagFlowLayout;
    private TagAdapter<TagBean> tagAdapter;
    /**
     * Filled by loadServicePackages; each item's check flag marks a selection, and its remove flag
     * marks a package that validateIdCard excluded for this ID.
     */
    private List<ClinicServiceInfo> serviceList;
    private NewServiceAdapter serviceAdapter;
    private RecyclerView serviceRecyclerView;
    /**
     * Payload sent to ConfirmServiceActivity in new mode; its patient id comes from the loaded
     * patient or from the ID check.
     */
    private PatientDetailInfo patientDetail;
    /**
     * These four are copied from the inputs by validateInput and read by submitService; idCard and
     * phone are also seeded from loaded data.
     */
    private String patientName;
    private String phone;
    private String idCard;
    private String address;

    private ImagePicker imagePicker;
    /**
     * Semicolon-joined ids of checked, non-removed packages; validateInput only tests it for
     * emptiness.
     */
    private String serviceIdsJoined;
    private String tagIdsJoined;
    /**
     * Stays empty when no "patientInfo" extra is given, and is passed as-is to
     * getPatientDetailInfo.
     */
    private String patientId = "";
    private PatientInfo.PatientBean patientBean;
    private Gson gson;
    /**
     * In edit mode it starts as the caller's list and pre-checks matching rows; validateInput
     * clears and refills it in place.
     */
    private ArrayList<ClinicServiceInfo> selectedServices;
    /**
     * -1 means a new sign-up; any other value is the caller's index for the edited entry, returned
     * unchanged.
     */
    private int position = -1;
    private boolean dataLoaded = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_service;
    }

    @Override
    public void initView2() {
        titleBar.setImmersive(false);
        titleBar.setTitle("服务");
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        patientBean = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientInfo");
        if (patientBean != null) {
            // Concatenating with an empty string turns the id into text.
            patientId = patientBean.getPatientId() + "";
        }
        personInfo = (ClinicPersonInfo) getIntent().getSerializableExtra("detail");
        selectedServices = (ArrayList<ClinicServiceInfo>) getIntent().getSerializableExtra("service");
        position = getIntent().getIntExtra("position", -1);
        gson = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerDefault0Adapter()).create();

        patientNameInput = (EditText) findView(R.id.new_service_patient_name);
        idCardInput = (EditText) findView(R.id.new_service_patient_idcard);
        phoneInput = (EditText) findView(R.id.new_service_patient_phone);
        addressInput = (EditText) findView(R.id.new_service_patient_address);
        scanIdCardView = (ImageView) findView(R.id.new_service_patient_scan_idcard);
        nextButton = (Button) findView(R.id.add_sign_next);
        serviceRecyclerView = (RecyclerView) findView(R.id.add_sign_service_list);
        tagFlowLayout = (TagFlowLayout) findView(R.id.add_sign_tag_layout);
        phoneLayout = (LinearLayout) findView(R.id.new_service_patient_phone_layout);
        phoneSelectView = (ImageView) findView(R.id.new_service_patient_phone_select);
        chooseView = (ImageView) findView(R.id.new_service_patient_choose);
        chooseView.setVisibility(View.GONE);
        phoneSelectView.setVisibility(View.GONE);
        serviceList = new ArrayList<>();
        tagList = new ArrayList<>();
        selectedTagIndexes = new ArrayList<>();
        patientDetail = new PatientDetailInfo();
        serviceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        serviceAdapter = new NewServiceAdapter(serviceList);
        serviceRecyclerView.setAdapter(serviceAdapter);
        // Each tag chip is a search_label_text view showing the tag name.
        tagAdapter = new TagAdapter<TagBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean bean) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.search_label_text, null);
                tv.setText(bean.getTagName());
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        // Edit mode fills the form from personInfo, then starts the tag and package chain.
        if (position != -1) {
            patientNameInput.setText(personInfo.getPatientName());
            // With only an urgent number on file the phone row is hidden, and validateInput then
            // skips the phone check, since it demands a phone only while the row is visible.
            if (TextUtils.isEmpty(personInfo.getTelphone()) && !TextUtils.isEmpty(personInfo.getTelphoneUrgent())) {
                phoneLayout.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(personInfo.getTelphone())) {
                phoneInput.setText(personInfo.getTelphone());
            }

            idCardInput.setText(personInfo.getIdentityCard());
            addressInput.setText(personInfo.getLocalAddr());
            // Kept so that loadServicePackages can run the ID check once packages are in the list.
            idCard = personInfo.getIdentityCard();
            phone = personInfo.getTelphone();
            loadTagList();
        } else {
            // New mode fills the form from the server, starting with the patient lookup.
            personInfo = new ClinicPersonInfo();
            loadPatientDetail();
        }
        initImagePicker();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // These clicks arrive in processClick.
        setOnClick(scanIdCardView);
        setOnClick(nextButton);
        setOnClick(phoneSelectView);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 11) {
                    String phone = charSequence.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs only once the text is 15 or 18 characters long and the validator returns 0.
                // It then clears the check and remove flags on every package before asking the
                // server again, so exclusions from an earlier ID do not carry over.
                if (editable.toString().length() == 18 || editable.toString().length() == 15) {
                    IdCardValidator pc = new IdCardValidator(editable.toString());
                    int ret = pc.validate();
                    if (ret == 0) {
                        for (ClinicServiceInfo cs : serviceList) {
                            cs.setCheckState(false);
                            cs.setRemove(false);
                        }
                        serviceAdapter.notifyDataSetChanged();
                        validateIdCard(editable.toString());
                    }
                }
            }
        });

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                //勾选服务标签,选中服务包列表
                boolean checked = ((TagView) view).isChecked();
                String serviceIds = tagList.get(position).getServiceIds();
                if (!TextUtils.isEmpty(serviceIds)) {
                    String[] sids = serviceIds.split(",");
                    for (int i = 0; i < sids.length; i++) {
                        for (int j = 0; j < serviceList.size(); j++) {
                            if (sids[i].equals(serviceList.get(j).getServiceId())) {
                                serviceList.get(j).setCheckState(checked);
                            }
                        }
                    }
                    serviceAdapter.notifyDataSetChanged();
                }
                if (checked) {
                    selectedTagIndexes.add(position);
                } else {
                    // The cast to Integer makes remove drop the value rather than the element at
                    // that index.
                    selectedTagIndexes.remove((Integer) position);
                }
                return true;
            }
        });
        serviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String tagId = serviceList.get(position).getTagId();
                serviceList.get(position).setCheckState(!serviceList.get(position).isCheckState());
                boolean checkState = serviceList.get(position).isCheckState();
                //和勾选的标签联动
                for (int i = 0; i < tagList.size(); i++) {
                    if (tagList.get(i).getTagId().equals(tagId)) {
                        if (checkState) {
                            if (!selectedTagIndexes.contains(i)) {
                                selectedTagIndexes.add(i);
                            }
                        } else {
                            // A tag's package list is split on commas here, though submitted tag
                            // ids are joined with semicolons.
                            String[] serviceIds = tagList.get(i).getServiceIds().split(",");
                            boolean hasMatch = false;
                            for (int j = 0; j < serviceList.size(); j++) {
                                for (int k = 0; k < serviceIds.length; k++) {
                                    if (serviceList.get(j).getServiceId().equals(serviceIds[k])) {
                                        if (serviceList.get(j).isCheckState()) {
                                            hasMatch = true;
                                            // The break leaves only the inner loop; the outer loop
                                            // keeps running, but hasMatch is already true.
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!hasMatch) {
                                selectedTagIndexes.remove((Integer) i);
                            }
                        }
                    }
                }
                serviceAdapter.notifyDataSetChanged();
                if (selectedTagIndexes != null) {
                    // The adapter gets a fresh set copied from the index list and then redraws the
                    // chips.
                    tagAdapter.setSelectedList(new HashSet<>(selectedTagIndexes));
                    tagAdapter.notifyDataChanged();
                }

            }
        });
    }


    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.add_sign_next:
                // Submits only when every check in validateInput passes.
                if (validateInput())
                    submitService();
                break;

            case R.id.new_service_patient_scan_idcard:
                // The scan icon opens the image grid with request code 104; the picked image comes
                // back through onActivityResult.
                startActivityForResult(new Intent(context, ImageGridActivity.class), 104);
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An image result is recognised by result code 1004 whatever the request code; each picked
        // path is compressed and uploaded as type 1. The picker allows one image, so normally one
        // upload runs.
        if (resultCode == 1004) {
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            loadingDialog.setMessage(getString(R.string.loading_submit));
            for (int i = 0; i < items.size(); i++) {
                compressAndUploadImage(1, items.get(i).path);
            }
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Relies on validateInput having just refreshed the fields and selectedServices. Tag ids are
     * joined with ";" in selection order; for example, indexes [2,0] over ids a, b, c give "c;a".
     */
    private void submitService() {
        tagIdsJoined = "";
        for (int index : selectedTagIndexes) {
            if (TextUtils.isEmpty(tagIdsJoined)) {
                tagIdsJoined = tagList.get(index).getTagId();
            } else {
                tagIdsJoined = tagIdsJoined + ";" + tagList.get(index).getTagId();
            }
        }
        // New mode sends the detail and packages to the confirmation screen and waits for request
        // 103; edit mode writes into personInfo and returns it with the packages and the unchanged
        // position.
        if (position == -1) {
            patientDetail.setName(patientName);
            patientDetail.setLocalAddr(address);
            patientDetail.setIdentityCard(idCard);
            patientDetail.setTagIds(tagIdsJoined);
            patientDetail.setTelphone(phone);
            Intent intent = new Intent(context, ConfirmServiceActivity.class);
            intent.putExtra("detail", patientDetail);
            intent.putExtra("service", selectedServices);
            startActivityForResult(intent, 103);
        } else {
            personInfo.setPatientName(patientName);
            personInfo.setLocalAddr(address);
            personInfo.setIdentityCard(idCard);
            personInfo.setTagIds(tagIdsJoined);
            personInfo.setTelphone(phone);
            Intent intent = new Intent();
            intent.putExtra("detail", personInfo);
            intent.putExtra("service", selectedServices);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void compressAndUploadImage(final int type, String originalPath) {
        // Luban compresses the image into AppPaths.externalDir and leaves files under 120 KB
        // uncompressed; only a compressed or kept file is uploaded.
        Luban.with(this)
                .load(originalPath)
                .ignoreBy(120)
                .setTargetDir(AppPaths.externalDir)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {

                        // The upload type is sent as text; only type 1, the ID card scan, has
                        // handling for its reply.
                        ApiUpload.getInstance().uploadImage("" + type, file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                loadingDialog.dismiss();
                                ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                loadingDialog.dismiss();
                                String body = null;
                                // Reads the whole reply body as one string before it is parsed.
                                body = response.body().string();
                                switch (type) {
                                    case 1:
                                        try {
                                            JSONObject result = new JSONObject(body);
                                            // "000" means success here: the data field is parsed
                                            // into IdCardInfo, and view changes are posted with
                                            // runOnUiThread.
                                            if (result.getString("code").equals("000")) {
                                                Gson gson = new Gson();
                                                final IdCardInfo info = gson.fromJson(result.optString("data"), IdCardInfo.class);
                                                if (info != null) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            patientNameInput.setText(info.getName());
                                                            // Setting this text fires the ID watcher, which may
                                                            // clear the package flags and start validateIdCard.
                                                            idCardInput.setText(info.getIdentityCard());
                                                        }
                                                    });

                                                }
                                            } else {
                                                // Any other code shows the server's errorMessage.
                                                final String message = result.optString("errorMessage");
                                                ToastUtil.showLongToastOnMainThread(message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                        }
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression just closes the dialog, with no message.
                        loadingDialog.dismiss();
                    }
                }).launch();
    }


    /*
 * 初始化图片选择器
 * */
    private void initImagePicker() {
        // The picker is a shared instance, so these settings hold for any screen that uses it:
        // camera shown, one image, and a rectangular 800x800 crop saved at 1000x1000.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(1);

        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);

    }

    /**
     * Checks in order: a name, no emoji in it, a phone if the row is visible, an ID, and validator
     * result 0. The first failure shows a toast and returns false. Then it rebuilds
     * selectedServices from checked, non-removed rows and demands at least one.
     */
    private boolean validateInput() {
        patientName = patientNameInput.getText().toString();
        idCard = idCardInput.getText().toString();
        phone = phoneInput.getText().toString();
        address = addressInput.getText().toString();
        boolean valid = false;
        if (TextUtils.isEmpty(patientName)) {
            ToastUtil.showToastWithDuration(context, "请输入姓名", Toast.LENGTH_SHORT);
        } else if (ViewUtil.containsEmoji(patientName)) {
            ToastUtil.showToastWithDuration(context, "姓名请勿输入异常字符", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(phone) && phoneLayout.getVisibility() == View.VISIBLE) {
            ToastUtil.showToastWithDuration(context, "请输入电话号码", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showToastWithDuration(context, "请输入身份证号", Toast.LENGTH_SHORT);
        } else {
            IdCardValidator pc = new IdCardValidator(idCard);
            int ret =pc.validate();
            if (ret != 0) {
                ToastUtil.showToastWithDuration(context, "请输入正确的身份证号", Toast.LENGTH_SHORT);
            } else {

                serviceIdsJoined = "";
                // May be the caller's list from the intent, which is then cleared in place.
                if (selectedServices == null) {
                    selectedServices = new ArrayList<>();
                } else {
                    selectedServices.clear();
                }
                for (int i = 0; i < serviceList.size(); i++) {
                    // Removed rows are left out even when checked.
                    if (serviceList.size() > 0 && !serviceList.get(i).isRemove() && serviceList.get(i).isCheckState()) {
                        if (TextUtils.isEmpty(serviceIdsJoined)) {
                            serviceIdsJoined = "" + serviceList.get(i).getServiceId();
                        } else {
                            serviceIdsJoined = serviceIdsJoined + ";" + serviceList.get(i).getServiceId();
                        }
                        selectedServices.add(serviceList.get(i));
                    }
                }

                if (TextUtils.isEmpty(serviceIdsJoined)) {
                    ToastUtil.showToastWithDuration(context, "请选择服务包", Toast.LENGTH_SHORT);
                } else {
                    valid = true;
                }

            }
        }
        return valid;
    }


    private void loadServicePackages() {
        // The loading dialog opened by loadTagList closes here, on completion or error.
        ApiRequest.getClinicServicePages(new HttpResultSubscriber<List<ClinicServiceInfo>>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<List<ClinicServiceInfo>> result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    serviceList.clear();
                    serviceList.addAll(result.data);
                    // In edit mode the caller's packages are re-checked by id, so the earlier
                    // choice shows again.
                    if (position != -1) {
                        for (int i = 0; i < serviceList.size(); i++) {
                            for (int j = 0; j < selectedServices.size(); j++) {
                                if (serviceList.get(i).getServiceId().equals(selectedServices.get(j).getServiceId())) {
                                    serviceList.get(i).setCheckState(true);
                                }
                            }
                        }
                    }
                    serviceAdapter.setCheckMode(false);
                    serviceAdapter.notifyDataSetChanged();
                    // Runs the ID check only now, when the list exists, so that excluded packages
                    // can be flagged.
                    if (!TextUtils.isEmpty(idCard))
                        validateIdCard(idCard);
                } else {
                    ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Shows the dialog and leaves it open, since onCompleted here does nothing;
     * loadServicePackages closes it later.
     */
    private void loadTagList() {
        loadingDialog.show();
        ApiRequest.servicePageTag(new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, "服务器异常,请稍后再试", Toast.LENGTH_SHORT);
                // A failed tag load still goes on to load packages, so the form stays usable
                // without tags.
                loadServicePackages();
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> result) {
                super.onNext(result);
                tagList.clear();
                tagList.addAll(result.data);
                selectedTagIndexes.clear();
                // In edit mode the saved ids are split on ";" and matched by position; for
                // example, "5;9" against tag ids [9,2,5] gives indexes [2,0].
                if (position != -1 && !TextUtils.isEmpty(personInfo.getTagIds())) {
                    tagIdsJoined = personInfo.getTagIds();
                    String[] tagIds = tagIdsJoined.split(";");
                    for (String id : tagIds) {
                        Log.d("AddSign", "tag:" + id);
                        for (int j = 0; j < tagList.size(); j++) {
                            if (id.equals(tagList.get(j).getTagId())) {
                                Log.d("AddSign", "tag select:" + j + "    tagname:" + tagList.get(j).getTagId());
                                selectedTagIndexes.add(j);
                            }
                        }
                    }
                    if (selectedTagIndexes.size() > 0) {
                        HashSet<Integer> indexSet = new HashSet<>(selectedTagIndexes);
                        tagAdapter.setSelectedList(indexSet);
                    }
                }
                tagAdapter.notifyDataChanged();
                // Packages are loaded only after tags, so the chain runs in a fixed order.
                loadServicePackages();
            }
        });
    }

    private void loadPatientDetail() {
        loadingDialog.show();
        // Fetches the patient by patientId; only a "000" reply fills the form and goes on to the
        // tag load.
        ApiRequest.getPatientDetailInfo(patientId, new HttpResultSubscriber<PatientInfo.PatientBean>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<PatientInfo.PatientBean> result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    patientBean = result.data;
                    patientNameInput.setText(patientBean.getName());
                    phoneInput.setText(patientBean.getTelphone());
                    // Setting the ID here may also start validateIdCard through the ID watcher,
                    // before the package list exists.
                    idCardInput.setText(patientBean.getIdentityCard());
                    addressInput.setText(patientBean.getLocalAddr());
                    idCard = patientBean.getIdentityCard();
                    phone = patientBean.getTelphone();
                    // Gives the confirmation payload the patient's id before any ID check replaces
                    // it.
                    patientDetail.setPatientId(patientBean.getPatientId() + "");
                    loadTagList();
                }
            }
        });
    }

    /**
     * Asks the server about this ID, with the dialog open until the call ends. The raw subscriber
     * receives the reply as Object, and it is cast to HttpResult of PatientDetailInfo.
     */
    private void validateIdCard(final String idCard) {
        loadingDialog.setMessage("正在验证身份信息...");
        loadingDialog.show();
        ApiRequest.isValidIdCard(idCard, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                HttpResult<PatientDetailInfo> result = (HttpResult<PatientDetailInfo>) o;
                PatientDetailInfo info;
                // Only code "007" with a patient id in its data sets that id and flags the listed
                // packages. Any other code sets this screen's patientId and shows the message.
                if (result.code.equals("007")) {
                    info = result.data;
                    String removeServiceIds = info.getServiceIds();
                    if (!TextUtils.isEmpty(info.getPatientId())) {//购买过此包而不需要购买的服务
                        patientDetail.setPatientId(info.getPatientId());
                        if (!TextUtils.isEmpty(removeServiceIds)) {
                            // The ids are split on commas; each matching package is flagged as
                            // removed, which validateInput then skips.
                            String[] idArray = removeServiceIds.split(",");
                            for (String sid : idArray) {
                                for (int i = 0; i < serviceList.size(); i++) {
                                    if (serviceList.get(i).getServiceId().equals(sid)) {
                                        serviceList.get(i).setRemove(true);
                                    }
                                }
                            }
                            serviceAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    patientDetail.setPatientId(patientId);
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }


}
