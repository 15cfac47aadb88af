/*
 * Records one measurement-type service item for a patient and submits it with the doctor's advice
 * and photos. The patient, the signed service and the item index come from the launching intent.
 * Loading runs as a chain: recent measure data fills checkDataList, then the patient's medical
 * item list builds one tab per item after a leading current-report tab. Returns from the measuring
 * screen (request 10) set batchNumber and refill the first tab, and returns from the image picker
 * (request 11) append photos to the grid. On submit, each photo is compressed and uploaded in
 * turn, the URLs are joined into advicePics, and the record is posted; success returns RESULT_OK
 * and closes the screen.
 */
package com.gartador.doctor.app.home.servicemanager;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;
import aio.yftx.library.tablayout.SlidingTabLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.Gson;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.home.report.ReportTypeFragment;
import com.gartador.doctor.app.msg.chat.adapter.PhotoAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.PatientMedicalInfo;
import com.gartador.doctor.entity.SignServiceInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.util.CheckDataSplitter;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.CusNumEditText;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ServiceExecuteMeasureActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    private ServiceExecuteHeadLayout headLayout;
    private Button measureButton;
    private Button submitButton;
    private CusNumEditText symptomsInput;
    private CusNumEditText adviceInput;
    private GridView adviceGrid;
    /**
     * Shared by the grid adapter and the upload chain. The picker appends to it, and uploadImage3
     * walks it by index.
     */
    private ArrayList<ImageItem> selectedImages;
    private PhotoAdapter imageAdapter;
    private ArrayList<Fragment> fragments;
    private String patientId;
    private PatientInfo.PatientBean patient;
    private Gson gson;
    /**
     * Created once in the constructor and always refilled in place, never reassigned, so this same
     * list object is the one put in the first tab's arguments.
     */
    private List<CheckDataBean> checkDataList;
    private List<PatientMedicalInfo> medicalInfoList;
    /**
     * One slot per medical item plus slot 0 for the current-report tab.
     */
    private String[] tabTitles;
    /**
     * Stays empty until the measuring screen returns a dataId. After that it is sent back to that
     * screen and submitted as batchNumber.
     */
    private String batchNumber = "";
    private BigImageDialog measureDialog;
    InputMethodManager inputMethodManager;
    private int maxImageCount = 7;
    /**
     * Index into serviceInfo.getServiceItems(). It picks the item shown in the header and the item
     * whose id and type are submitted.
     */
    private int serviceItemIndex;
    private SignServiceInfo serviceInfo;

    public ServiceExecuteMeasureActivity() {
        fragments = new ArrayList<>();
        checkDataList = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_execute_measure;
    }

    @Override
    public void initView2() {
        // These extras are put by ServiceManagerDetailActivity.onItemExecute. The patient must be
        // present, because it is dereferenced right away.
        serviceItemIndex = getIntent().getIntExtra("serviceItem", 0);
        serviceInfo = (SignServiceInfo) getIntent().getSerializableExtra("serviceInfo");
        patient = (PatientInfo.PatientBean) getIntent().getSerializableExtra("patientInfo");
        patientId = patient.getPatientId() + "";
        gson = new Gson();
        titleBar.setTitle(serviceInfo.getServiceName() + "-服务记录");
        titleBar.setImmersive(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        measureButton = (Button) findView(R.id.service_execute_measure);
        submitButton = (Button) findView(R.id.service_execute_submit);
        headLayout = (ServiceExecuteHeadLayout) findView(R.id.service_execute_head);
        tabLayout = (SlidingTabLayout) findView(R.id.report_tabLayout);
        adviceGrid = (GridView) findView(R.id.report_advice_grid);
        symptomsInput = (CusNumEditText) findView(R.id.symptoms_describe);
        adviceInput = (CusNumEditText) findView(R.id.advice_describe);
        selectedImages = new ArrayList<>();
        imageAdapter = new PhotoAdapter(context, selectedImages);
        imageAdapter.setShowDelete(true);
        adviceGrid.setAdapter(imageAdapter);
        headLayout.bindData(patient, serviceInfo.getServiceItems().get(serviceItemIndex));
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Caps a single picker session at five images. Tapping the add cell recomputes this from
        // the current count.
        ImagePicker.getInstance().setSelectLimit(5);
        // Starts the load chain; the tabs are built only when its second request succeeds.
        loadRecentMeasures();
    }

    @Override
    public void initData() {
        setOnClick(measureButton);
        setOnClick(submitButton);
        adviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell after the last image is the add cell. For example, with 2 images,
                // tapping position 2 opens the picker limited to 5 - 2 = 3 more.
                if (position == selectedImages.size()) {
                    ImagePicker.getInstance().setSelectLimit(5 - selectedImages.size());
                    Intent intent = new Intent(context, ImageGridActivity.class);
                    startActivityForResult(intent, 11);
                } else {
                    // Created lazily and reused on later taps. Any tapped image shows the
                    // adapter's full image list.
                    if (measureDialog == null) {
                        measureDialog = new BigImageDialog(context);
                    }
                    measureDialog.show();
                    measureDialog.showImages(imageAdapter.getImages());
                }
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.service_execute_submit:
                // Kept in fields because submitRecord may run later, only after the uploads
                // finish.
                spFeedback = symptomsInput.getText();
                advice = adviceInput.getText();
                if (TextUtils.isEmpty(advice)) {
                    ToastUtil.showToast(context, "请输入指导意见");
                } else {
                    loadingDialog.setMessage(getString(R.string.loading_submit));
                    loadingDialog.show();
                    // Cleared so URLs from an earlier attempt are not joined again. With no images
                    // it stays null and is sent as adviceDoctorPic.
                    advicePics = null;
                    // With photos, the record is not posted here. The last successful upload calls
                    // submitRecord instead.
                    if (selectedImages.size() > 0) {
                        uploadImage3(0);
                    } else {
                        submitRecord();
                    }
                    loadingDialog.setMessage(getString(R.string.loading_submit));
                    loadingDialog.show();
                }
                break;
            // A click on empty_tip opens the same measuring screen as the measure button.
            case R.id.empty_tip:
            case R.id.service_execute_measure:
                Intent intent = new Intent(context, ServiceMeasureActivity.class);
                intent.putExtra("patientId", patientId);
                // Once a batch exists, its id goes back to the measuring screen as dataId.
                if (!TextUtils.isEmpty(batchNumber)) {
                    intent.putExtra("dataId", batchNumber);
                }
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //检测到新数据
            if (requestCode == 10) {
                // The new batch id replaces the old one. If the extra is absent this becomes null,
                // which TextUtils.isEmpty treats as empty.
                batchNumber = data.getStringExtra("dataId");
                List<CheckDataBean> updatedCheckList = (List<CheckDataBean>) data.getSerializableExtra("data");
                if (updatedCheckList != null) {
                    checkDataList.clear();
                    // Cleared first so the splitter's output replaces the old entries instead of
                    // adding to them.
                    CheckDataSplitter.splitCompositeItems(updatedCheckList, checkDataList);
                    // Until the tabs are built there is no first tab; it gets this list when built.
                    if (!fragments.isEmpty()) {
                        ((ReportTypeFragment) fragments.get(0)).updateRecords(checkDataList);
                    }
                }
            }
        } else if (resultCode == 1004) {
            // The picker reports with result code 1004 and its items under "extra_result_items".
            // They are added to the photos already chosen.
            if (requestCode == 11) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    loadingDialog.setMessage(getString(R.string.loading_submit));
                    selectedImages.addAll(images);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A "000" reply replaces checkDataList with the server's recent measures; any other code
     * leaves the list as it was.
     */
    private void loadRecentMeasures() {
        // The medical list is requested once this request ends. RxJava calls onError instead of
        // onCompleted on a failure, so onError tells it and requests the list too.
        ApiRequest.getRecentMeasureData(patientId, new Subscriber<HttpResult<List<CheckDataBean>>>() {
            @Override
            public void onCompleted() {
                loadPatientMedical();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtil.showToast(context, "服务器异常,请稍后再试");
                loadPatientMedical();
            }

            @Override
            public void onNext(HttpResult<List<CheckDataBean>> listHttpResult) {
                handleResult(listHttpResult);
            }

            public void handleResult(HttpResult<List<CheckDataBean>> listHttpResult) {
                if (listHttpResult.code.equals("000")) {
                    checkDataList.clear();
                    checkDataList.addAll(listHttpResult.data);
                }
            }
        });
    }

    /**
     * The loading dialog shown here is dismissed by whichever callback ends the request.
     */
    private void loadPatientMedical() {
        loadingDialog.setMessage("正在获取测量记录...");
        loadingDialog.show();
        ApiRequest.getPatientMedical(patientId, new Subscriber<HttpResult<List<PatientMedicalInfo>>>() {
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
            public void onNext(HttpResult<List<PatientMedicalInfo>> listHttpResult) {
                handleResult(listHttpResult);
            }

            public void handleResult(HttpResult<List<PatientMedicalInfo>> listHttpResult) {
                if (listHttpResult.code.equals("000")) {
                    medicalInfoList = listHttpResult.data;
                    // One title per medical item plus the leading report tab. For example, 3 items
                    // give 4 tabs: index 0 is the report and indexes 1 to 3 map to items 0 to 2.
                    tabTitles = new String[medicalInfoList.size() + 1];
                    buildTabs();
                }
            }
        });
    }

    private void buildTabs() {
        // Cleared so a rebuild does not append a second set of fragments after the first.
        fragments.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            ReportTypeFragment reportTypeFragment = new ReportTypeFragment();
            Bundle bundle = new Bundle();
            // Only the first tab gets checkDataList, an empty curType and the empty flag. The
            // other tabs get a medical item key as curType.
            if (i == 0) {
                tabTitles[i] = "本次报告";
                bundle.putString("curType", "");
                bundle.putBoolean("empty", true);
                bundle.putSerializable("data", (Serializable) checkDataList);
            } else {
                tabTitles[i] = medicalInfoList.get(i - 1).getItemName();
                bundle.putString("curType", medicalInfoList.get(i - 1).getItemKey() + "");
            }
            bundle.putString("patientId", patientId);
            reportTypeFragment.setArguments(bundle);
            fragments.add(reportTypeFragment);
        }
        // The titles and fragments line up by index, so the pager shows tab i with fragment i.
        tabLayout.setViewPager((ViewPager) findView(R.id.layout_content), tabTitles, this, fragments);
    }

    // 逐张压缩并上传图片，全部上传完成后提交记录
    private synchronized void uploadImage3(int imageIndex) {
        // Only one upload runs at a time, because the next index is started from the previous
        // success callback. imageIndex must be below selectedImages.size().
        String filePath = selectedImages.get(imageIndex).uri;
        Luban.with(this)
                .load(filePath)                     // 传人要压缩的图片
                .ignoreBy(120)                  // 忽略不压缩图片的大小
                .setTargetDir(AppPaths.externalDir)        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        ApiUpload.getInstance().uploadImage("0", file.getPath(), new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The response body can be read only once, so it is read into a
                                // string before parsing.
                                String res = response.body().string();
                                try {
                                    JSONObject result = new JSONObject(res);
                                    if (result.getString("code").equals("000")) {
                                        String url = result.getString("data");
                                        // URLs are joined with commas in upload order. For
                                        // example, the first success gives "a" and the second
                                        // gives "a,b".
                                        if (TextUtils.isEmpty(advicePics)) {
                                            advicePics = url;
                                        } else {
                                            advicePics += "," + url;
                                        }
                                        // With 3 images, indexes 0 and 1 start the next upload and
                                        // index 2 posts the record.
                                        if (imageIndex == selectedImages.size() - 1) {
                                            submitRecord();
                                        } else {
                                            uploadImage3(imageIndex + 1);
                                        }
                                    } else {
                                        // An upload error stops the chain, so the record is not
                                        // posted and the loading dialog is closed.
                                        ToastUtil.showLongToastOnMainThread(result.getString("errorMessage"));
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

                    // A compression failure also ends the chain without posting.
                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        loadingDialog.dismiss();
                    }
                }).launch();

    }

    /**
     * spFeedback and advice are set on submit, advicePics is built by the upload chain, and
     * submitRecord reads all three.
     */
    private String spFeedback;
    private String advice;
    private String advicePics;
    /**
     * A single map is reused across submits and cleared each time, so no key from a previous
     * attempt remains.
     */
    private HashMap<String, Object> submitParams;

    private void submitRecord() {
        if (submitParams == null) {
            submitParams = new HashMap<>();
        } else {
            submitParams.clear();
        }
        // The token is read from shared preferences, with "" when none is stored.
        submitParams.put("tokenId", SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
        submitParams.put("patientId", patientId);
        submitParams.put("signId", serviceInfo.getSignId());
        submitParams.put("serviceItemId", serviceInfo.getServiceItems().get(serviceItemIndex).getItemId() + "");
        // batchNumber is sent only when a measurement batch exists.
        if (!TextUtils.isEmpty(batchNumber)) {
            submitParams.put("batchNumber", batchNumber);
        }
        submitParams.put("spFeedback", spFeedback);
        submitParams.put("advise", advice);
        submitParams.put("adviceDoctorPic", advicePics);
        submitParams.put("serviceType", serviceInfo.getServiceItems().get(serviceItemIndex).getServiceType() + "");
        ApiRequest.addRecord(submitParams, new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                handleResult(httpResult);
            }

            public void handleResult(HttpResult httpResult) {
                if (httpResult.code.equals("000")) {
                    ToastUtil.showToast(context, "服务成功");
                    // The caller, ServiceManagerDetailActivity with request 101, reloads its
                    // service list when it gets RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(context, httpResult.errorMessage);
                }
            }
        });
    }
}
