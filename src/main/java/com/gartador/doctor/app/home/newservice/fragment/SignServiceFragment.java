/*
 * Builds a form for signing a patient up to clinic services. It loads the service tags and then
 * the clinic's service list. The doctor fills in the patient's details by typing, by picking an
 * existing patient, or by scanning an ID-card photo that is compressed, uploaded and read back
 * into the inputs. Tags and services are kept in step: tapping a tag checks its services, and
 * tapping a service updates which tags are selected. A valid ID number triggers a server check
 * that can supply the patient id and mark services the patient already holds. Submitting validates
 * the form, opens the confirmation screen, and resets the form when that screen returns OK.
 */
package com.gartador.doctor.app.home.newservice.fragment;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.flowlayout.TagView;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.ImagePickerManager;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;
import aio.yftx.library.util.IdCardValidator;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.home.newservice.adapter.NewServiceAdapter;
import com.gartador.doctor.app.home.newservice.sign.ConfirmServiceActivity;
import com.gartador.doctor.app.msg.chat.SignRelationActivity;
import com.gartador.doctor.app.patient.creategroup.ChoosePatientActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.IdCardInfo;
import com.gartador.doctor.entity.PatientDetailInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * All form state lives in fields shared by the listeners and the network callbacks. Those
 * callbacks change clinicServices, tagList and selectedTagPositions in place and then notify the
 * matching adapter, so the adapters keep pointing at the same list objects created in initView.
 */
public class SignServiceFragment extends BaseFragment {

    private EditText patientNameInput, patientIdCardInput, patientPhoneInput, patientAddressInput; // 输入框
    private ImageView choosePatientButton;//选择已有患者
    private ImageView scanIdCardButton, clearNameButton;// 扫描身份证
    private Button submitButton;
    private TagFlowLayout tagLayout;// 标签
    private TagAdapter<TagBean> tagAdapter;

    private NewServiceAdapter serviceAdapter; // 推荐服务
    private RecyclerView serviceRecyclerView;

    private ImagePickerManager imagePickerManager; // 图片选择
    /**
     * Filled by loadServiceTags. selectedTagPositions stores indexes into this list, so those
     * indexes only stay meaningful while the list keeps its order.
     */
    private List<TagBean> tagList;
    /**
     * Holds tag positions, not tag ids; goToConfirm turns them into ids. It must match the
     * selection shown by tagLayout, which is pushed to tagAdapter with setSelectedList after each
     * change.
     */
    private List<Integer> selectedTagPositions; // 选中标签列表
    /**
     * The same list instance is given to NewServiceAdapter and is only refilled with clear and
     * addAll, so the adapter sees every update. Each item carries a check flag (chosen in the
     * form) and a remove flag (set by verifyIdCard for services the patient already holds).
     */
    private List<ClinicServiceInfo> clinicServices;// 诊所的服务列表
    /**
     * Sent to ChoosePatientActivity as the current choice and replaced by its result; only element
     * 0 of the result is used.
     */
    private List<PatientInfo.PatientBean> patientList;//选择的患者列表
    /**
     * Rebuilt by validateInput from services that are checked and not marked removed, then sent to
     * the confirmation screen under "service".
     */
    private ArrayList<ClinicServiceInfo> selectedServices;// 选中的服务
    /**
     * Snapshots taken by validateInput and read afterwards by goToConfirm. serviceIdsText joins
     * the selected service ids with ";".
     */
    private String serviceIdsText, patientPhone, patientName, patientIdCard, patientAddress, contactName, contactPhone,
            contactRelation;
    /**
     * Collects the patient id, from either the ID check or a picked patient, plus the form values
     * before it is sent to the confirmation screen. resetForm replaces it with a fresh object.
     */
    private PatientDetailInfo patientDetail;
    private RelativeLayout contactRelationLayout;
    private LinearLayout patientPhoneLayout, contactLayout;
    private TextView contactRelationText;
    private EditText contactName_, contactPhone_;
    private ImageView contactPhoneSelect, patientPhoneSelect;
    /**
     * When true, validation requires a relation, and goToConfirm sends the contact's name, phone
     * and relation instead of the patient's phone. The contact-phone button turns it off again and
     * clears those fields.
     */
    private boolean isUrgentContact = false;// 是否启用常用联系人
    /**
     * Shared by the ID check, the image upload and the patient lookup; each flow shows it and
     * dismisses it in its own callbacks.
     */
    public LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_service;
    }

    @Override
    public void initView() {
        serviceRecyclerView = (RecyclerView) findView(R.id.new_list);
        patientNameInput = (EditText) findView(R.id.new_service_patient_name);
        patientIdCardInput = (EditText) findView(R.id.new_service_patient_idcard);
        patientPhoneInput = (EditText) findView(R.id.new_service_patient_phone);
        patientAddressInput = (EditText) findView(R.id.new_service_patient_address);
        scanIdCardButton = (ImageView) findView(R.id.new_service_patient_scan_idcard);
        clearNameButton = (ImageView) findView(R.id.new_service_patient_name_clear);
        choosePatientButton = (ImageView) findView(R.id.new_service_patient_choose);
        submitButton = (Button) findView(R.id.new_complete_btn);
        tagLayout = (TagFlowLayout) findView(R.id.new_tag_layout);
        patientPhoneLayout = (LinearLayout) findView(R.id.new_service_patient_phone_layout);
        contactLayout = (LinearLayout) findView(R.id.new_service_contact_layout);
        contactRelationLayout = (RelativeLayout) findView(R.id.new_service_contact_relation_layout);
        contactRelationText = (TextView) findView(R.id.new_service_contact_relation);
        contactPhone_ = (EditText) findView(R.id.new_service_contact_phone);
        contactName_ = (EditText) findView(R.id.new_service_contact_name);
        contactPhoneSelect = (ImageView) findView(R.id.new_service_contact_phone_select);
        patientPhoneSelect = (ImageView) findView(R.id.new_service_patient_phone_select);
        patientPhoneSelect.setVisibility(View.INVISIBLE);
        ViewUtil.setNameFilter(patientNameInput, 10);

        // Both adapters are built over these empty lists before any request is made, so later
        // responses only need to fill the lists and notify.
        patientDetail = new PatientDetailInfo();
        clinicServices = new ArrayList<>();
        selectedServices = new ArrayList<>();
        serviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        serviceAdapter = new NewServiceAdapter(clinicServices);
        serviceRecyclerView.setAdapter(serviceAdapter);
        selectedTagPositions = new ArrayList<>();
        tagList = new ArrayList<>();
        // Each tag is inflated fresh from search_label_text and shows getTagName. Which tags look
        // selected is decided through setSelectedList, not here.
        tagAdapter = new TagAdapter<TagBean>(tagList) {

            @Override
            public View getView(FlowLayout parent, int position, TagBean o) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.search_label_text, null);
                tv.setText(o.getTagName());
                return tv;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        loadingDialog = new LoadingDialog(getActivity(), "正在加载中...");
        patientList = new ArrayList<>();
        // Sets the shared image picker to a limit of one image before the scan button can open it.
        onMoreClick();
        // Services are requested after the tag request finishes, whether or not it succeeds.
        loadServiceTags();
    }

    @Override
    public void initData() {
        // These six views are exactly the ids that onViewClick switches on.
        setOnClick(submitButton);
        setOnClick(scanIdCardButton);
        setOnClick(clearNameButton);
        setOnClick(contactPhoneSelect);
        setOnClick(contactRelationLayout);
        setOnClick(choosePatientButton);
        // 姓名输入框的监听
        patientNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText from the scan or patient-lookup flows also fires this watcher, so the
                // clear button follows those filled values as well.
                if (TextUtils.isEmpty(s.toString())) {
                    clearNameButton.setVisibility(View.GONE);
                } else {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // 验证身份证
        patientIdCardInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a 15- or 18-character value is checked. For example, typing the 17th
                // character does nothing, and the 18th runs the validator. Text set by a scan or a
                // patient lookup passes through the same check.
                if (s.toString().length() == 18 || s.toString().length() == 15) {
                    IdCardValidator validator = new IdCardValidator(s.toString());
                    int code = validator.getErrorCode();
                    // For a valid number, every check and remove flag and every tag selection is
                    // cleared before the server is asked, so marks left from a previous patient
                    // are not carried over.
                    if (code == 0) {
                        for (ClinicServiceInfo temp : clinicServices) {
                            temp.setCheckState(false);
                            temp.setRemove(false);
                        }
                        serviceAdapter.notifyDataSetChanged();
                        selectedTagPositions.clear();
                        tagAdapter.setSelectedList(new HashSet<>(selectedTagPositions));
                        tagAdapter.notifyDataChanged();
                        // A resident found for an earlier number is forgotten; the check sets it again.
                        patientDetail.setPatientId(null);
                        verifyIdCard(s.toString());
                    }
                }
            }
        });
        // 点击标签事件
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // This checked state is applied to every service listed under the tapped tag,
                // except those the patient has already signed.
                boolean flag = ((TagView) view).isChecked();
                String serviceId = tagList.get(position).getServiceIds();
                if (!TextUtils.isEmpty(serviceId)) {
                    // serviceIds is comma separated, and each id is compared with every service in
                    // the list.
                    String services[] = serviceId.split(",");
                    int skipSize = 0;
                    for (int i = 0; i < services.length; i++) {
                        for (int j = 0; j < clinicServices.size(); j++) {
                            if (services[i].equals(clinicServices.get(j).getServiceId())) {
                                if (clinicServices.get(j).getIsPatientSign() != 1) {//患者已签约的服务不改变选中状态
                                    clinicServices.get(j).setCheckState(flag);
                                }
                                if (flag) {// 如果选中,将该标签的服务移到列表顶部
                                    ClinicServiceInfo temp = clinicServices.get(j);
                                    clinicServices.remove(j);
                                    // skipSize counts the services already pulled up, so a tag's
                                    // services end up at the top in the order of its id list. For
                                    // example, ids "7,3" on list [A,3,B,7] give [7,A,3,B] after id
                                    // 7, then [7,3,A,B] after id 3. Unchecking a tag leaves the
                                    // order as it is.
                                    clinicServices.add(skipSize, temp);
                                    skipSize++;
                                }
                            }
                        }
                    }
                    serviceAdapter.notifyDataSetChanged();
                }

                if (flag) {
                    selectedTagPositions.add(position);
                } else {
                    // Integer.valueOf makes remove drop the matching value rather than the element
                    // at that index.
                    selectedTagPositions.remove(Integer.valueOf(position));
                }
                return true;
            }
        });
        // 推荐服务item点击事件
        serviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the tapped service, then reconciles every tag whose tagId equals that
                // service's tagId.
                String tagId = clinicServices.get(position).getTagId();
                clinicServices.get(position).setCheckState(!clinicServices.get(position).isCheckState());
                boolean checkState = clinicServices.get(position).isCheckState();
                for (int t = 0; t < tagList.size(); t++) {
                    if (tagList.get(t).getTagId().equals(tagId)) {
                        if (checkState) {// 如果item是选中状态,选中tag
                            if (!selectedTagPositions.contains(t)) {
                                selectedTagPositions.add(t);
                            }
                        } else {
                            // Unchecking a service deselects its tag only if none of the tag's
                            // other listed services is still checked. anyChecked becomes true as
                            // soon as one matching service is found checked.
                            String serviceId[] = tagList.get(t).getServiceIds().split(",");// 循环判断其他item是否选中
                            // 如果有,则不取消tag
                            boolean anyChecked = false;
                            for (int a = 0; a < clinicServices.size(); a++) {
                                for (int b = 0; b < serviceId.length; b++) {
                                    if (clinicServices.get(a).getServiceId().equals(serviceId[b])) {
                                        if (clinicServices.get(a).isCheckState()) {
                                            anyChecked = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!anyChecked) {
                                selectedTagPositions.remove(Integer.valueOf(t));
                            }
                        }
                    }
                }
                serviceAdapter.notifyDataSetChanged();// 更新显示
                if (selectedTagPositions != null) {// 更新标签
                    // The selected set is rebuilt from the list each time, so tagLayout shows
                    // exactly what selectedTagPositions holds.
                    Set<Integer> set = new HashSet<>(selectedTagPositions);
                    tagAdapter.setSelectedList(set);
                    tagAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.new_service_patient_scan_idcard:
                // The picker's result arrives in onActivityResult under request 104 together with
                // result code 1004, not RESULT_OK.
                startActivityForResult(new Intent(getActivity(), ImageGridActivity.class), 104);
                break;
            case R.id.new_complete_btn:
                boolean valid = validateInput();
                // goToConfirm reads the values validateInput has just captured, so validation must
                // run first.
                if (valid) {
                    goToConfirm();
                }
                break;
            case R.id.new_service_patient_name_clear:
                patientNameInput.setText("");
                break;
            case R.id.new_service_patient_choose://选择患者
                Intent intent2 = new Intent(getActivity(), ChoosePatientActivity.class);
                // The current patientList is passed as "list" with "single" set to true, and the
                // choice comes back under request 106.
                intent2.putExtra("single", true);
                intent2.putExtra("list", (Serializable) patientList);
                startActivityForResult(intent2, 106);
                break;
            case R.id.new_service_contact_phone_select://常用联系人方式
                // Does something only while contact mode is on: it clears the contact fields and
                // shows the patient phone layout again.
                if (isUrgentContact) {
                    isUrgentContact = false;
                    contactPhone_.setText("");
                    contactName_.setText("");
                    contactRelationText.setText("");
                    contactLayout.setVisibility(View.GONE);
                    patientPhoneLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.new_service_contact_relation_layout://常用联系人关系
                // The chosen relation comes back under request 105 as the "relation" extra.
                startActivityForResult(new Intent(getActivity(), SignRelationActivity.class), 105);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 is tested before RESULT_OK. Each returned image is uploaded with type
        // 1, the only type whose response fills the form.
        if (resultCode == 1004) {// 图片选择
            if (requestCode == 104) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                        .getSerializableExtra("extra_result_items");
                loadingDialog.setMessage(getString(R.string.loading_submit));
                for (int i = 0; i < images.size(); i++) {
                    uploadImage2(1, images.get(i).path);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 103) {
                // Request 103 is the confirmation screen opened by goToConfirm; an OK result
                // clears the form for the next patient.
                resetForm();
            } else if (requestCode == 105) {// 常用联系人,选择关系返回
                String relation = data.getStringExtra("relation");
                contactRelationText.setText(relation);
            } else if (requestCode == 106) {//选择已有患者返回
                patientList = (List<PatientInfo.PatientBean>) data.getSerializableExtra("list");
                if (patientList != null && patientList.size() > 0) {
                    // Flags are reset and the picked id is stored before the lookup.
                    // loadPatientDetail then sets the ID text, which fires the ID watcher. For a
                    // valid number, that watcher clears this id and lets verifyIdCard supply it
                    // again.
                    for (ClinicServiceInfo temp : clinicServices) {
                        temp.setCheckState(false);
                        temp.setRemove(false);
                    }
                    serviceAdapter.notifyDataSetChanged();
                    String patientId = patientList.get(0).getPatientId() + "";
                    patientDetail.setPatientId(patientId);
                    loadPatientDetail(patientId);
                }
            }
        }
    }

    private void onMoreClick() {
        // The picker is a shared instance, so this limit applies to every later use of it.
        imagePickerManager = ImagePickerManager.getInstance();
        imagePickerManager.setSelectLimit(1);
    }

    /**
     * 验证输入信息
     */
    private boolean validateInput() {
        // Every input is captured first, whatever the outcome. The checks then run in a fixed
        // order: name, emoji, at least one phone, ID present, ID valid, relation in contact mode,
        // and at least one service. The first failure shows a toast and returns false.
        submitButton.requestFocus();
        patientPhone = patientPhoneInput.getText().toString();
        patientName = patientNameInput.getText().toString();
        patientIdCard = patientIdCardInput.getText().toString();
        patientAddress = patientAddressInput.getText().toString();
        contactName = contactName_.getText().toString();
        contactPhone = contactPhone_.getText().toString();
        contactRelation = contactRelationText.getText().toString();
        if (TextUtils.isEmpty(patientName)) {
            ToastUtil.showToastWithDuration(getActivity(), "请输入姓名", Toast.LENGTH_SHORT);
            return false;
        } else if (ViewUtil.containsEmoji(patientName)) {
            ToastUtil.showToastWithDuration(getActivity(), "姓名请勿输入异常字符", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(patientPhone) && TextUtils.isEmpty(contactPhone)) {
            ToastUtil.showToastWithDuration(getActivity(), "请输入电话号码或常用联系人电话", Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(patientIdCard)) {
            ToastUtil.showToastWithDuration(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT);
            return false;
        } else {
            IdCardValidator idValidator = new IdCardValidator(patientIdCard);
            int code = idValidator.getErrorCode();
            if (code != 0) {
                ToastUtil.showToastWithDuration(getActivity(), getString(R.string.error_idcard), Toast.LENGTH_SHORT);
                return false;
            } else if (isUrgentContact && TextUtils.isEmpty(contactRelation)) {
                ToastUtil.showToast(getActivity(), "请选择常用联系人关系");
                return false;
            } else {
                // Example: if services 5 and 9 are checked and not marked removed, serviceIdsText
                // becomes "5;9" and selectedServices holds those two. A checked service marked
                // removed is left out.
                serviceIdsText = "";
                if (selectedServices == null) {
                    selectedServices = new ArrayList<>();
                } else {
                    selectedServices.clear();
                }
                for (int i = 0; i < clinicServices.size(); i++) {
                    if (!clinicServices.get(i).isRemove() && clinicServices.get(i).isCheckState()) {
                        if (TextUtils.isEmpty(serviceIdsText)) {
                            serviceIdsText = "" + clinicServices.get(i).getServiceId();
                        } else {
                            serviceIdsText += ";" + clinicServices.get(i).getServiceId();
                        }
                        selectedServices.add(clinicServices.get(i));
                    }
                }
                if (!TextUtils.isEmpty(serviceIdsText)) {
                    return true;
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.select_service_hint),
                            Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
    }

    /**
     * 验证身份证
     *
     * @param identityCard
     */
    private void verifyIdCard(String identityCard) {
        // The dialog is dismissed on completion or on error. On error the ID field is emptied;
        // that fires the ID watcher with length 0, which starts no new request.
        loadingDialog.setMessage("正在验证身份信息...");
        loadingDialog.show();
        ApiRequest.isValidIdCard(identityCard, new Subscriber<HttpResult<PatientDetailInfo>>() {

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToast(getActivity(), "服务器异常,请稍后再试");
                patientIdCardInput.setText("");
            }

            @Override
            public void onNext(HttpResult<PatientDetailInfo> o) {
                onResult(o);
            }

            public void onResult(HttpResult<PatientDetailInfo> o) {
                // Only a response whose code is "007" is applied; any other code shows its
                // errorMessage. The patient id is stored, and services are marked removed, only
                // when the response carries a patient id. Each comma-separated id in serviceIds
                // marks the matching service.
                if (o.code.equals("007")) {
                    PatientDetailInfo info = o.data;
                    String serviceIds = info.getServiceIds();
                    if (!TextUtils.isEmpty(info.getPatientId())) {
                        patientDetail.setPatientId(info.getPatientId());
                        if (!TextUtils.isEmpty(serviceIds)) {
                            String idArray[] = serviceIds.split(",");
                            for (int i = 0; i < idArray.length; i++) {
                                for (int j = 0; j < clinicServices.size(); j++) {
                                    if (clinicServices.get(j).getServiceId().equals(idArray[i])) {
                                        clinicServices.get(j).setRemove(true);
                                    }
                                }
                            }
                            serviceAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastUtil.showToast(getActivity(), o.errorMessage);
                }
            }
        });
    }

    /**
     * 跳转确认信息
     */
    private void goToConfirm() {
        // Fills patientDetail from the snapshot taken by validateInput, so this must follow a
        // successful validation.
        patientDetail.setIdentityCard(patientIdCard);
        patientDetail.setName(patientName);
        patientDetail.setLocalAddr(patientAddress);
        String tagIds = "";
        // Tag ids are joined with ";" in the order the tags were selected. For example, positions
        // [2,0] give "id2;id0".
        for (int index : selectedTagPositions) {
            tagIds = TextUtils.isEmpty(tagIds) ? tagList.get(index).getTagId() : tagIds + ";"
                    + tagList.get(index).getTagId();
        }
        patientDetail.setTagIds(tagIds);
        // Either the contact fields or the patient phone is set, never both, depending on contact
        // mode.
        if (isUrgentContact) {
            patientDetail.setTelphoneUrgent(contactPhone);
            patientDetail.setRelation(contactRelation);
            patientDetail.setMemberName(contactName);
        } else {
            patientDetail.setTelphone(patientPhone);
        }
        Intent intent = new Intent(getActivity(), ConfirmServiceActivity.class);
        intent.putExtra("detail", patientDetail);
        intent.putExtra("service", selectedServices);
        // Request code 103 makes a RESULT_OK return reset the form in onActivityResult.
        startActivityForResult(intent, 103);
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        // Emptying the ID text fires the ID watcher with length 0, so no verification starts.
        patientNameInput.setText("");
        patientIdCardInput.setText("");
        patientAddressInput.setText("");
        patientPhoneInput.setText("");
        contactName_.setText("");
        contactPhone_.setText("");
        contactRelationText.setText("");
        // A fresh object is used so that a patient id found earlier does not carry over to the
        // next patient.
        patientDetail = new PatientDetailInfo();
        patientIdCardInput.setFocusable(true);
        patientIdCardInput.setEnabled(true);
        patientIdCardInput.setFocusableInTouchMode(true);
        for (ClinicServiceInfo temp : clinicServices) {
            temp.setCheckState(false);
            temp.setRemove(false);
        }
        serviceAdapter.notifyDataSetChanged();
        selectedTagPositions.clear();
        tagAdapter.setSelectedList(new HashSet<>(selectedTagPositions));
        tagAdapter.notifyDataChanged();
    }

    /**
     * 查询诊所服务列表
     */
    private void loadClinicServices() {
        // Errors are only printed, so a failed request leaves the previous list in place.
        ApiRequest.getClinicServicePages(new HttpResultSubscriber<List<ClinicServiceInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<List<ClinicServiceInfo>> result) {
                super.onNext(result);
                if (result.code.equals("000")) {
                    // The contents are replaced in place so the list stays shared with
                    // serviceAdapter. The adapter is switched out of check mode before it is
                    // redrawn.
                    clinicServices.clear();
                    clinicServices.addAll(result.data);
                    serviceAdapter.setCheckMode(false);// 设置列表点击模式
                    serviceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), result.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 加载标签
     */
    private void loadServiceTags() {
        // Runs from initView. Tags are loaded before services, so the service list arrives after
        // the tags are known.
        ApiRequest.servicePageTag(new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToastWithDuration(getActivity(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT);
                loadClinicServices();
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> result) {
                super.onNext(result);
                // The tag list is replaced without checking result.code, unlike the service and
                // patient requests.
                tagList.clear();
                tagList.addAll(result.data);
                tagAdapter.notifyDataChanged();
                loadClinicServices();
            }
        });
    }

    /**
     * 图片上传
     *
     * @param type 照片分类
     * @param path 图片路径
     */
    private void uploadImage2(final int type, String path) {
        // Luban compresses the photo into AppPaths.IMAGE_DIR; ignoreBy(120) leaves files under 120
        // KB uncompressed. The compressed file is then uploaded with the type as a string.
        Luban.with(getActivity())
                .load(path)
                .ignoreBy(120)
                .setTargetDir(AppPaths.IMAGE_DIR)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // OkHttp runs this Callback off the main thread, so views are changed
                        // through runOnUiThread and toasts through the main-thread ToastUtil
                        // methods.
                        ApiUpload.getInstance().uploadImage(type + "", file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                loadingDialog.dismiss();
                                ToastUtil.showLongToastOnMainThread("服务器异常,请稍后再试");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                loadingDialog.dismiss();
                                // The body is read once as a string. Only type 1 is parsed.
                                String result = response.body().string();
                                if (type == 1) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // On code "000", the data field is read by Gson into
                                        // IdCardInfo. Its address, name and ID fill the form, and
                                        // setting the ID text fires the ID watcher and its
                                        // verification. Any other code shows errorMessage, and
                                        // unparseable JSON shows the generic server error.
                                        if (object.getString("code").equals("000")) {
                                            Gson gson = new Gson();
                                            final IdCardInfo smallId = gson.fromJson(object.optString("data"),
                                                    IdCardInfo.class);
                                            if (smallId != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        patientAddressInput.setText(smallId.getAddress());
                                                        patientNameInput.setText(smallId.getName());
                                                        patientIdCardInput.setText(smallId.getIdentityCard());
                                                    }
                                                });
                                            }
                                        } else {
                                            ToastUtil.showLongToastOnMainThread(object.optString("errorMessage"));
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

    /**
     * 查询患者详情并填入表单
     */
    private void loadPatientDetail(String id) {
        // The dialog is dismissed on completion or on error; failures are only printed.
        loadingDialog.show();
        ApiRequest.getPatientDetailInfo(id, new HttpResultSubscriber<PatientInfo.PatientBean>() {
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
                // Only code "000" fills the inputs. Setting the ID text fires the ID watcher, so a
                // valid number is verified right away.
                if (result.code.equals("000")) {
                    PatientInfo.PatientBean patientBean = result.data;
                    patientNameInput.setText(patientBean.getName());
                    patientIdCardInput.setText(patientBean.getIdentityCard());
                    patientPhoneInput.setText(patientBean.getTelphone());
                    patientAddressInput.setText(patientBean.getLocalAddr());
                }
            }
        });
    }
}
