/*
 * Lets the user enter a family member's relation, name, ID card number and phone, pick clinic
 * services and service tags, have the identity checked by the server, and hand the member back to
 * the calling screen as an activity result. Loading runs as a callback chain: the patient detail
 * is fetched when a patientId is given, then the tags, then the services, and then, when both ID
 * card and phone are known, an ID card check. Tag and service selections are kept in step by two
 * click listeners that share selectedTagIndexes. The verified flag decides whether tapping next
 * verifies or submits. Any edit to the three text fields clears it.
 */
package com.gartador.doctor.app.home.newservice.sign;

import aio.yftx.library.b.BaseQuickAdapter;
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
import com.gartador.doctor.app.msg.chat.SignRelationActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SimpleTextWatcher;
import com.gartador.doctor.util.ToastUtil;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddSignFamilyMemberActivity extends BaseActivity {
    private RecyclerView serviceRecycler;
    private TagFlowLayout tagFlowLayout;
    private NewServiceAdapter serviceAdapter;
    private List<ClinicServiceInfo> serviceList;
    private TagAdapter<TagBean> tagAdapter;
    private List<TagBean> tagList;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private ImageView scanIdCardButton;
    private Button nextButton;
    private LinearLayout relationLayout;
    private TextView relationText;//关联关系
    private Gson gson;
    private ClinicPersonInfo memberInfo;
    private String patientName;
    private String idCard;
    private String phone;
    private String relation;
    /**
     * Checked and not-removed service ids joined with ";", rebuilt by validateForm on every tap of
     * next.
     */
    private String selectedServiceIds;
    /**
     * Selected tag ids joined with ";". In edit mode loadServiceTags seeds it from memberInfo, and
     * validateForm rebuilds it from selectedTagIndexes.
     */
    private String tagIds;
    /**
     * Comes from the "service" extra. In edit mode it marks which loaded services start checked.
     * validateForm clears and refills this same list, and submitMember returns it to the caller.
     */
    private ArrayList<ClinicServiceInfo> selectedServices;
    /**
     * An empty value means the member has no server record yet. A verification response can
     * replace it with an existing patient's id or reset it to empty.
     */
    private String patientId = "";
    /**
     * -1 means a new member is being added. Any other value is the index sent back with the
     * result, so the caller knows which entry to replace.
     */
    private int position = -1;
    /**
     * Positions into tagList, not tag ids, so they only make sense against the current tagList.
     * loadServiceTags clears them whenever it refills that list.
     */
    private List<Integer> selectedTagIndexes;
    /**
     * Set once the server accepts the identity. While it is true, tapping next submits straight
     * away instead of verifying again.
     */
    private boolean verified = false;
    private ImagePicker imagePicker;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_sign_family_member;
    }

    @Override
    public void initView2() {
        titleBar.setImmersive(false);
        titleBar.setTitle("添加家属");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // When this is non-empty, the member's fields come from the server instead of from the
        // "detail" extra.
        patientId = getIntent().getStringExtra("patientId");
        gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .create();

        memberInfo = (ClinicPersonInfo) getIntent().getSerializableExtra("detail");
        selectedServices = (ArrayList<ClinicServiceInfo>) getIntent().getSerializableExtra("service");
        position = getIntent().getIntExtra("position", -1);
        // When adding a member, any "detail" extra is dropped so submitMember fills a fresh
        // object.
        if (position == -1) {
            memberInfo = new ClinicPersonInfo();
        }
        nameEdit = (EditText) findView(R.id.new_service_patient_name);
        idCardEdit = (EditText) findView(R.id.new_service_patient_idcard);
        phoneEdit = (EditText) findView(R.id.new_service_patient_phone);
        scanIdCardButton = (ImageView) findView(R.id.new_service_patient_scan_idcard);
        nextButton = (Button) findView(R.id.add_sign_next);
        serviceRecycler = (RecyclerView) findView(R.id.add_sign_service_list);
        tagFlowLayout = (TagFlowLayout) findView(R.id.add_sign_tag_layout);
        relationLayout = (LinearLayout) findView(R.id.new_service_patient_relation_layout);
        relationText = (TextView) findView(R.id.new_service_patient_relation);
        serviceList = new ArrayList<>();
        tagList = new ArrayList<>();
        selectedTagIndexes = new ArrayList<>();

        serviceRecycler.setLayoutManager(new LinearLayoutManager(context));
        serviceAdapter = new NewServiceAdapter(serviceList);
        serviceRecycler.setAdapter(serviceAdapter);

        tagAdapter = new TagAdapter<TagBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean tagBean) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.search_label_text, null);
                tv.setText(tagBean.getTagName());
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        initImagePicker();
        // Both branches end in loadServiceTags. The remote branch only reaches it after a
        // successful detail response.
        if (!TextUtils.isEmpty(patientId)) {
            loadPatientDetail();//加载家属信息
        }else {
            nameEdit.setText(memberInfo.getPatientName());
            phoneEdit.setText(memberInfo.getTelphone());
            idCardEdit.setText(memberInfo.getIdentityCard());
            relationText.setText(memberInfo.getRelation());//关联关系
            // Seeding phone and idCard here lets loadClinicServices decide whether to run the ID
            // card check before the user taps next.
            phone = memberInfo.getTelphone();
            idCard = memberInfo.getIdentityCard();
            loadServiceTags();
        }
    }

    @Override
    public void initData() {
        setOnClick(scanIdCardButton);//身份证
        setOnClick(nextButton);//下一个
        setOnClick(relationLayout);//关联关系
        // One watcher serves all three fields. After any edit, the next tap verifies again instead
        // of submitting data the server never checked.
        TextWatcher resetVerified = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                verified = false;
            }
        };
        nameEdit.addTextChangedListener(resetVerified);
        idCardEdit.addTextChangedListener(resetVerified);
        phoneEdit.addTextChangedListener(resetVerified);

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                boolean isChecked = ((TagView) view).isChecked();
                // A tag's service ids are comma-separated. The tag's checked state is copied onto
                // every loaded service whose id appears in that list.
                String serviceIds = tagList.get(position).getServiceIds();
                if (!TextUtils.isEmpty(serviceIds)) {
                    for (String serviceId : serviceIds.split(",")) {
                        for (int i = 0; i < serviceList.size(); i++) {
                            if (serviceId.equals(serviceList.get(i).getServiceId())) {
                                serviceList.get(i).setCheckState(isChecked);
                            }
                        }
                    }
                    serviceAdapter.notifyDataSetChanged();
                }
                if (isChecked) {
                    selectedTagIndexes.add(position);
                } else {
                    // The cast makes this List.remove(Object), which removes the index value
                    // itself; a plain int would remove the element at that position instead.
                    selectedTagIndexes.remove((Integer) position);
                }
                return true;
            }
        });
        serviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A service points back to its tag through tagId. Each tag with that id is updated
                // after the service's check state is flipped.
                String tagId = serviceList.get(position).getTagId();
                serviceList.get(position).setCheckState
                        (!serviceList.get(position).isCheckState());
                boolean isChecked = serviceList.get(position).isCheckState();
                for (int i = 0; i < tagList.size(); i++) {
                    if (tagList.get(i).getTagId().equals(tagId)) {
                        // Checking a service selects its tag, and the contains test stops the same
                        // index from being stored twice.
                        if (isChecked) {
                            if (!selectedTagIndexes.contains(i)) {
                                selectedTagIndexes.add(i);
                            }
                        } else {
                            // allNo becomes true when any of the tag's services is still checked.
                            // For example, if tag T lists "3,5" and both are checked, unchecking 3
                            // leaves 5 checked, so T stays selected; unchecking 5 as well drops T.
                            String[] serviceIds = tagList.get(i).getServiceIds().split(",");
                            boolean allNo = false;
                            for (int j = 0; j < serviceList.size(); j++) {
                                for (int k = 0; k < serviceIds.length; k++) {
                                    if (serviceList.get(j).getServiceId().equals(serviceIds[k]) && serviceList.get(j).isCheckState()) {
                                        allNo = true;
                                        // This break only leaves the inner loop. The outer loop
                                        // keeps scanning, but allNo can no longer change back.
                                        break;
                                    }
                                }
                            }
                            if (!allNo) {
                                selectedTagIndexes.remove((Integer) i);
                            }
                        }
                    }
                }
                serviceAdapter.notifyDataSetChanged();
                if (selectedTagIndexes != null) {
                    // The HashSet is pushed to the tag adapter so the highlighted tags match the
                    // index list after a service click.
                    tagAdapter.setSelectedList(new HashSet<>(selectedTagIndexes));
                    tagAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.new_service_patient_relation_layout://选择关联关系
                Intent intent = new Intent(context, SignRelationActivity.class);
                // Request code 6 is matched in onActivityResult to read the chosen relation.
                startActivityForResult(intent, 6);
                break;
            case R.id.new_service_patient_scan_idcard:
                Intent intent2 = new Intent(context, ImageGridActivity.class);
                startActivityForResult(intent2, 104);
                break;
            case R.id.add_sign_next:
                // validateForm also refreshes phone, idCard and the selection strings, so the
                // branch below reads values from this tap.
                if (validateForm()) {
                    if (!verified) {
                        loadingDialog.setMessage("正在验证身份信息...");
                        loadingDialog.show();
                        // With no phone number only the ID card can be checked. Otherwise phone
                        // and ID card are verified together.
                        if (TextUtils.isEmpty(phone)) {
                            checkIdCard();
                        } else {
                            checkPatientInfo();
                        }
                    } else {
                        // Reached only after a verification on an earlier tap succeeded and no
                        // field has been edited since.
                        submitMember();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                relationText.setText(data.getStringExtra("relation"));
            }
        }else if (resultCode == 1004) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            loadingDialog.setMessage(getString(R.string.loading_submit));
            for (int j = 0; j < images.size(); j++) {
                // Type 1 marks the upload as an ID card photo, whose response is read back into
                // the name and ID card fields.
                compressAndUpload(1, images.get(j).uri);
            }
        }
    }

    private void compressAndUpload(final int type, String path) {
        Luban.with(this)
                .load(path)                     //传人要压缩的图片
                .ignoreBy(120)
                .setTargetDir(AppPaths. externalDir)                        //设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // OkHttp calls this callback on a worker thread, so the views are updated
                        // through runOnUiThread and the toasts through the main-thread helper.
                        ApiUpload.getInstance().uploadImage("" + type, file.getPath(), new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {//请求失败
                                loadingDialog.dismiss();
                                ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {//返回数据
                                loadingDialog.dismiss();
                                String rst = response.body().string();
                                // Uploads of any other type get their body read and nothing more.
                                if (type == 1) {
                                    JSONObject obj = null;
                                    try {
                                        obj = new JSONObject(rst);
                                        // Only code "000" carries an IdCardInfo in "data". Any
                                        // other code shows the server's errorMessage.
                                        if (obj.getString("code").equals("000")) {
                                            Gson gson = new Gson();
                                            final IdCardInfo idCardInfo = gson.fromJson(obj.optString("data"), IdCardInfo.class);
                                            if (idCardInfo != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        nameEdit.setText(idCardInfo.getName());
                                                        idCardEdit.setText(idCardInfo.getIdentityCard());
                                                    }
                                                });

                                            }
                                        } else {
                                            // A Toast needs a Looper on the calling thread, and
                                            // this worker thread has none, so it is shown on the
                                            // UI thread.
                                            final String errorMessage = obj.optString("errorMessage");
                                            ToastUtil.showLongToastOnMainThread(errorMessage);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                                    }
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

    private void initImagePicker() {
        // Single selection with a square 800-pixel crop box, saved as a 1000 by 1000 pixel image.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                         //显示拍照按钮
        imagePicker.setMultiMode(false);                         //是否多选
        imagePicker.setCrop(true);
        imagePicker.setSelectLimit(1);                                 //选择数量
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);      //裁剪框的形状
        imagePicker.setFocusWidth(800);                            //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);                            //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);                        //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);
    }

    //加载患者信息
    private void loadPatientDetail() {
        ApiRequest.getPatientDetailInfo(patientId, new HttpResultSubscriber<PatientInfo.PatientBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.showToast(context, "服务器异常,请稍后再试");
            }

            @Override
            public void onNext(HttpResult<PatientInfo.PatientBean> httpResult) {
                super.onNext(httpResult);
                // Only a "000" response fills the form and goes on to load tags and services. Any
                // other code leaves both lists empty.
                if (httpResult.code.equals("000")) {
                    PatientInfo.PatientBean patientInfo = httpResult.data;
                    nameEdit.setText(patientInfo.getName());
                    phoneEdit.setText(patientInfo.getTelphone());
                    relationText.setText(patientInfo.getRelation());//关联关系
                    idCardEdit.setText(patientInfo.getIdentityCard());
                    // These fields are stored as well as shown so loadClinicServices can start the
                    // ID card check for this patient.
                    phone = patientInfo.getTelphone();
                    idCard = patientInfo.getIdentityCard();
                    loadServiceTags();
                }
            }
        });
    }

    //提交信息
    private void submitMember() {
        // Every value was captured by the last validateForm call, since this only runs after
        // validateForm returns true.
        memberInfo.setServiceIds(selectedServiceIds);
        memberInfo.setTagIds(tagIds);
        memberInfo.setPatientName(patientName);
        memberInfo.setIdentityCard(idCard);
        memberInfo.setRelation(relation);
        memberInfo.setTelphone(phone);

        // An empty patientId here tells the caller the member is new to the server.
        memberInfo.setPatientId(patientId);
        Intent intent = new Intent();
        // A new member goes back as "member". An edited one goes back as "detail" together with
        // its original position.
        if (position == -1) {
            intent.putExtra("member", memberInfo);
        } else {
            intent.putExtra("detail", memberInfo);
            intent.putExtra("position", position);
        }
        intent.putExtra("service", selectedServices);
        setResult(RESULT_OK, intent);
        finish();
    }

    //验证表单 ,输入的内容是否正确
    private boolean validateForm() {
        // Reading the fields here overwrites idCard and phone, which processClick and the verify
        // calls use right after.
        patientName = nameEdit.getText().toString();
        idCard = idCardEdit.getText().toString();
        phone = phoneEdit.getText().toString();
        relation = relationText.getText().toString();
        if (TextUtils.isEmpty(relation)) {
            ToastUtil.showToast(context, getString(R.string.select_family_relation), Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(patientName)) {
            ToastUtil.showToast(context, "请输入家属姓名", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showToast(context, "请输入身份证号", Toast.LENGTH_SHORT);
            return false;
        }  //验证身份证号是否正确
        // A result of 0 from the validator means the number is valid. Any other result rejects the
        // form.
        IdCardValidator ic = new IdCardValidator(idCard);
        int validate = ic.validate();
        switch (validate) {
            case 0:
                //身份证号码正确
                break;
            default:
                ToastUtil.showToast(context, "请输入正确的身份证号", Toast.LENGTH_SHORT);
                return false;
        }

        //验证服务是否选择
        selectedServiceIds = "";
        // The list is refilled in place, so the object that came from the "service" extra ends up
        // holding the new selection.
        if (selectedServices == null) {
            selectedServices = new ArrayList<>();
        } else {
            selectedServices.clear();
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Services flagged removed by a verification response are skipped even when checked.
            // For example, with 3 and 5 checked and 4 checked but removed, the result is "3;5".
            if (serviceList.size() > 0 && !serviceList.get(i).isRemove() && serviceList.get(i).isCheckState()) {
                if (TextUtils.isEmpty(selectedServiceIds)) {
                    selectedServiceIds = serviceList.get(i).getServiceId()+"";
                } else {
                    selectedServiceIds += (";" + serviceList.get(i).getServiceId());
                }
                selectedServices.add(serviceList.get(i));
            }
        }

        // At least one service must remain selected, or the form is rejected.
        if (TextUtils.isEmpty(selectedServiceIds)) {
            ToastUtil.showToast(context, getString(R.string.select_service_hint), Toast.LENGTH_SHORT);
            return false;
        }

        tagIds = "";
        // Tag ids follow the order the tags were selected in. For example, selecting index 2 and
        // then 0 of tags with ids [a, b, c] gives "c;a".
        for (int ti : selectedTagIndexes) {
            if (TextUtils.isEmpty(tagIds)) {
                tagIds = tagList.get(ti).getTagId();
            } else {
                tagIds += (";" + tagList.get(ti).getTagId());
            }
        }
        return true;
    }

    //验证信息是否真实
    private void checkPatientInfo() {
        // loadingDialog was shown by processClick and is dismissed by onCompleted or onError. A
        // non-"000" reply only clears verified and shows the server message.
        ApiRequest.isValidDatePatientInfo(phone, idCard, new HttpResultSubscriber<ClinicPersonInfo>() {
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
            public void onNext(HttpResult<ClinicPersonInfo> httpResult) {
                if (httpResult.code.equals("000")) {
                    // verified is set before the branch, so the check below is always true and a
                    // new patient is submitted within this same response.
                    verified = true;
                    ClinicPersonInfo personInfo = httpResult.data;
                    String serviceIds = personInfo.getServiceIds();
                    // For an existing patient, the services listed in the reply are flagged
                    // removed so validateForm leaves them out. The user must tap next again, and
                    // that tap submits because verified is now true.
                    if (!TextUtils.isEmpty(personInfo.getPatientId())) {
                        patientId = personInfo.getPatientId();
                        Log.d("AddSignFamily", "mPatientId:" + patientId);
                        if (!TextUtils.isEmpty(serviceIds)) {
                            for (String serviceId : serviceIds.split(",")) {
                                for (int i = 0; i < serviceList.size(); i++) {
                                    if (serviceList.get(i).getServiceId().equals(serviceId)) {
                                        serviceList.get(i).setRemove(true);
                                    }
                                }
                            }
                            serviceAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //没有patientId且新家属信息有效
                        patientId = "";
                        if (verified) {
                            submitMember();
                        }
                        verified = true;
                    }
                } else {
                    verified = false;
                    ToastUtil.showToast(context, httpResult.errorMessage);
                }
            }
        });
    }

    //验证身份证
    private void checkIdCard() {
        // A raw Subscriber is used, so onNext casts the value to the expected result type before
        // handling it.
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
                handleResult((HttpResult<PatientDetailInfo>) o);
            }

            public void handleResult(HttpResult<PatientDetailInfo> httpResult) {
                // "007" means the ID card belongs to an existing patient, "000" means it is new,
                // and any other code fails verification.
                if (httpResult.code.equals("007")) {
                    verified = true;
                    PatientDetailInfo personInfo = httpResult.data;
                    String serviceIds = personInfo.getServiceIds();
                    if (!TextUtils.isEmpty(personInfo.getPatientId())) {
                        patientId = personInfo.getPatientId();
                        if (!TextUtils.isEmpty(serviceIds)) {
                            for (String serviceId : serviceIds.split(",")) {
                                for (int i = 0; i < serviceList.size(); i++) {
                                    if (serviceList.get(i).getServiceId().equals(serviceId)) {
                                        serviceList.get(i).setRemove(true);
                                    }
                                }
                            }
                            serviceAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (httpResult.code.equals("000")) {
                    patientId = "";
                    // Here verified still holds its value from before the call. From processClick
                    // it is false, so a first "000" only marks the member verified, and the next
                    // tap submits.
                    if (verified) {
                        submitMember();
                    }
                    verified = true;
                } else {
                    verified = false;
                    ToastUtil.showToast(context, httpResult.errorMessage);
                }
            }
        });
    }

    //加载服务
    private void loadClinicServices() {
        ApiRequest.getClinicServicePages(new HttpResultSubscriber<List<ClinicServiceInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(context, "服务器异常,请稍后再试");
            }

            @Override
            public void onNext(HttpResult<List<ClinicServiceInfo>> httpResult) {
                super.onNext(httpResult);
                if (httpResult.code.equals("000")) {
                    // The list is replaced rather than appended to, so a second load does not
                    // duplicate services.
                    serviceList.clear();
                    serviceList.addAll(httpResult.data);
                    // In edit mode, services whose id matches one passed in the "service" extra
                    // start checked.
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
                    // The check runs at load time when both values are known, so an existing
                    // patient's already-signed services are flagged removed before the user picks.
                    if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(phone)) {
                        checkIdCard();
                    }
                } else {
                    ToastUtil.showToast(context, httpResult.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    //加载服务TAG
    private void loadServiceTags() {
        ApiRequest.servicePageTag(new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed tag load still loads the services, so the service list can appear
                // without tags.
                loadClinicServices();
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> httpResult) {
                super.onNext(httpResult);
                // The tags are refilled whatever the response code, and a null data list leaves
                // them empty.
                tagList.clear();
                if (httpResult.data != null) {
                    tagList.addAll(httpResult.data);
                }
                selectedTagIndexes.clear();
                if (position != -1) {
                    // In edit mode the saved ";"-joined tag ids are mapped back to list positions.
                    // For example, "b;a" against tags [a, b, c] gives indexes [1, 0].
                    if (!TextUtils.isEmpty(memberInfo.getTagIds())) {
                        tagIds = memberInfo.getTagIds();
                        for (String tagId : tagIds.split(";")) {
                            for (int i = 0; i < tagList.size(); i++) {
                                if (tagId.equals(tagList.get(i).getTagId())) {
                                    selectedTagIndexes.add(i);
                                }
                            }
                        }
                        if (selectedTagIndexes.size() > 0) {
                            HashSet<Integer> set = new HashSet<>(selectedTagIndexes);
                            tagAdapter.setSelectedList(set);
                        }
                    }
                }
                tagAdapter.notifyDataChanged();
                // Services load only after tags, which keeps the load order fixed before the ID
                // card check.
                loadClinicServices();
            }
        });
    }
}
