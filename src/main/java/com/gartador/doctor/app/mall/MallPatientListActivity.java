/*
 * Lets the user pick who receives a mall order: the signed-in doctor, whose name, institute and
 * portrait come from shared preferences, or a patient from a paged, searchable server list.
 * initView2 creates the views and adapter and reads the "product" extra, so it must run before
 * initData, which needs all of them. Unless the product type is "4", every fetch goes through
 * loadPatients, which uses the shared pageNo and one reused requestParams map. showPatients and
 * endFailedLoad then update pageNo, the list and the refresh layout. Either choice ends in
 * goToOrder, which forwards the incoming intent to MallOrderActivity and closes this screen.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.PtrHandler;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;
import aio.yftx.library.view.TitleBar;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.CustomHintDialog;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.mall.adapter.PatientAdapter;
import com.gartador.doctor.app.patient.addpatient.AddPatientTypeActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.SimpleTextWatcher;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.GoodsDetailsInfo;
import com.gartador.doctor.entity.MedicalServicePackInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class MallPatientListActivity extends BaseActivity {
    private RecyclerView patientList;

    private PatientAdapter patientAdapter;

    private PtrClassicFrameLayout refreshLayout;

    private TextView patientCountText;
    private TextView patientNameText;
    private ImageView headImage;
    private TextView instituteNameText;

    private RelativeLayout doctorLayout;

    private EditText searchEdit;

    /**
     * PatientAdapter is built on this exact list, and showPatients changes it in place and then
     * notifies the adapter, so the field must never be reassigned to a new list.
     */
    private List<PatientInfo.PatientBean> patients = new ArrayList<>();

    /**
     * One map is reused for every request; loadPatients overwrites all four keys each time, so no
     * stale value from an earlier search survives.
     */
    private Map<String, Object> requestParams = new HashMap<>();

    /**
     * Page numbers are 1-based. Load-more increments this before its request, searchPatients
     * resets it to 1, and endFailedLoad steps it back when a later page fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Each item click sets this field. The confirm dialog is created once, so its listener reads
     * the field rather than capturing a value, which keeps it pointing at the latest tap.
     */
    PatientInfo.PatientBean selectedPatient;

    CustomHintDialog serviceDialog;
    ConfirmDialog confirmDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_patient_mall_list;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("选取收货人");

        patientList = (RecyclerView) findView(R.id.layout_patient_list);
        patientList.setLayoutManager(new LinearLayoutManager(this));

        patientAdapter = new PatientAdapter(patients);
        patientList.setAdapter(patientAdapter);

        refreshLayout = findView(R.id.layout_refresh);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);

        patientCountText = findView(R.id.tv_patient_num);
        patientNameText = findView(R.id.tv_name);
        instituteNameText = findView(R.id.tv_instituteName);

        doctorLayout = findView(R.id.layout_doctor);

        headImage = findView(R.id.img_head_img);

        searchEdit = findView(R.id.search_edit);

        titleBar.addAction(new TitleBar.TextAction("新增") {
            @Override
            public void performAction(View view) {
                // The incoming intent is reused, so its extras (product, serviceProduct) travel on
                // to AddPatientTypeActivity along with pageType 1.
                Intent intent = getIntent();
                intent.setClass(MallPatientListActivity.this, AddPatientTypeActivity.class);
                intent.putExtra("pageType", 1);
                startActivity(intent);
            }
        });

        // Each profile value defaults to an empty string; with an empty portrait, Glide falls back
        // to the default head placeholder.
        String portrait = (String) SharedPrefsUtils.getSharedValue(this, "portrait", "");
        String name = (String) SharedPrefsUtils.getSharedValue(this, "name", "");
        String instituteName = (String) SharedPrefsUtils.getSharedValue(this, "instituteName", "");

        patientNameText.setText(name);
        instituteNameText.setText(instituteName);
        Glide.with(context).load(portrait).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(headImage);

        product = (GoodsDetailsInfo) getIntent().getSerializableExtra("product");
        // For a product of type "4", the patient count and list are hidden and nothing is fetched;
        // initData applies the same test to leave refresh and load-more off.
        if (product != null && !TextUtils.isEmpty(product.getType()) && product.getType().equals("4")) {
            patientCountText.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            loadPatients("");
        }
    }

    public void loadPatients(String keyWord) {
        // The token is read again on every call, so a value stored after this screen opened is
        // still used.
        Object tokenId = SharedPrefsUtils.getSharedValue(DoctorApplication.getInstance(), "tokenId", "a");
        requestParams.put("tokenId", tokenId);
        requestParams.put("q", keyWord);
        requestParams.put("pageNo", pageNo + "");
        requestParams.put("pageSize", pageSize + "");

        // The Subscriber is untyped, so onNext casts each reply to HttpResult<PatientInfo> before
        // handing it to showPatients.
        ApiRequest.getPatientList(requestParams, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // endFailedLoad rolls back a failed later page and stops the spinners; the notify
                // redraws the list, which this failure leaves unchanged.
                e.printStackTrace();
                endFailedLoad();
                patientAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(Object o) {
                showPatients((HttpResult<PatientInfo>) o);
            }
        });
    }

    private void searchPatients(String keyWord) {
        // Resetting to page 1 makes showPatients clear the list, so a new keyword replaces earlier
        // results instead of appending to them.
        pageNo = 1;
        loadPatients(keyWord);
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void initData() {
        patientAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is the patients list, so the position indexes straight into
                // the rows currently shown.
                selectedPatient = (PatientInfo.PatientBean) patientAdapter.getData().get(position);
                String content = "您是否确定要选择“" + selectedPatient.getName() + "”为其购买商品？";
                // The dialog is built once; later clicks only update its message. Choosing the
                // submit button ("是") passes selectedPatient to goToOrder, and either choice
                // dismisses the dialog.
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(MallPatientListActivity.this, content, new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            dialog.dismiss();
                            if (isSubmit) {
                                goToOrder(selectedPatient);
                            }
                        }
                    });
                    confirmDialog.setCancelText("否");
                    confirmDialog.setSubmitText("是");
                }
                confirmDialog.show();
                confirmDialog.setMessage(content);
            }
        });

        doctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serviceProduct extra is read again on each click. If it is present and
                // checked, choosing the doctor is refused with a hint dialog that is also built
                // once and reused.
                MedicalServicePackInfo medicalServicePackInfo = (MedicalServicePackInfo) getIntent().getSerializableExtra("serviceProduct");
                // 含服务类商品时不能选择医生本人为收货人
                if (medicalServicePackInfo != null && medicalServicePackInfo.isCheck()) {
                    if (serviceDialog == null) {
                        serviceDialog = new CustomHintDialog(MallPatientListActivity.this, new CustomHintDialog.CloseListener() {
                            @Override
                            public void onClose(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        serviceDialog.setTitle("");
                        serviceDialog.setContent(" 您好！您选择了包含“服务类”的商品，不能选择自己为收货人！请选择居民，或新增居民！");
                        serviceDialog.setCloseText("知道了");
                    }
                    serviceDialog.show();
                } else {
                    PatientInfo.PatientBean patientBean = new PatientInfo.PatientBean();
                    // Choosing the doctor sends a bare patient bean whose only set field is
                    // patientId -1.
                    patientBean.setPatientId(-1);
                    goToOrder(patientBean);
                }
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change starts a page-1 search with the trimmed text. Clearing the box
                // searches with an empty "q", which brings back the unfiltered list; type "4"
                // products skip searching.
                String keyWord = s.toString();
                if (!TextUtils.isEmpty(keyWord)) keyWord = keyWord.trim();
                if (product == null) {
                    searchPatients(keyWord);
                } else {
                    if (!"4".equals(product.getType())) {
                        searchPatients(keyWord);
                    }
                }
            }
        });

        if (product != null && "4".equals(product.getType())) {
            // Pull and load-more are switched off here and no listeners are attached, matching the
            // hidden list from initView2.
            refreshLayout.setPullToRefresh(false);
            refreshLayout.setLoadMoreEnable(false);
        } else {

            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    // The page is advanced before the request and the current box text is sent
                    // again, so paging keeps the active filter; a failure undoes the increment.
                    pageNo++;
                    loadPatients(searchEdit.getText().toString().trim());
                }
            });
            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull restarts from page 1 with the current search text.
                    searchPatients(searchEdit.getText().toString().trim());
                }
            });
        }
    }

    private GoodsDetailsInfo product;

    /**
     * Code "000" means success. Page 1 replaces the list and later pages append to it. A page
     * shorter than pageSize (for example 7 rows when 10 are asked for) turns off load-more. On any
     * other code the error message is shown.
     */
    private void showPatients(HttpResult<PatientInfo> result) {
        if (result.code.equals("000")) {
            List<PatientInfo.PatientBean> records = result.data.getList();
            if (pageNo == 1) {
                patients.clear();
            }
            patients.addAll(records);
            if (records.size() < pageSize) {
                refreshLayout.setHasMore(false);
            } else {
                refreshLayout.setHasMore(true);
            }
            refreshLayout.refreshComplete();
            patientAdapter.notifyDataSetChanged();
            // The count shown is the server's totalCount, formatted into a string resource, not
            // the number of rows loaded so far.
            String patientCount = getResources().getString(R.string.str_goods_details_patient, String.valueOf(result.data.getTotalCount()));
            patientCountText.setText(patientCount);
        } else {
            // A non-"000" reply is treated like a network failure, so a later page's number is
            // rolled back as well.
            endFailedLoad();
            ToastUtil.showLongToast(result.errorMessage);
        }
    }

    /**
     * Stops the pull or load-more spinner after a failed request; a failed later page is asked
     * for again by the next load-more.
     */
    private void endFailedLoad() {
        // Example: page 3 fails, pageNo goes back to 2, and the next load-more increments it to 3
        // and requests that page again. Page 1 only needs its refresh spinner stopped.
        if (pageNo > 1) {
            pageNo--;
            refreshLayout.loadMoreComplete(true);
        }
        refreshLayout.refreshComplete();
    }

    private void goToOrder(PatientInfo.PatientBean patientBean) {
        // Reusing the incoming intent carries the product extras into the order screen; finish()
        // takes this picker off the back stack.
        Intent intent = getIntent();
        intent.setClass(this, MallOrderActivity.class);
        intent.putExtra("patientBean", patientBean);
        startActivity(intent);
        finish();
    }

}
