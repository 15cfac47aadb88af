/*
 * Lets the user pick one patient from a searchable, paged list and returns that patient to the
 * calling screen as the "patient" extra. Pressing Enter in the search box resets to page one with
 * the typed keyword, and load-more fetches the following pages of ten. The "新增" action opens the
 * add-patient flow for a result, and a patient created there is turned into a bean holding an id
 * and a name and returned the same way. The patient list is shared between the adapter and the
 * response handler.
 */
package com.gartador.doctor.app.patient;

import aio.yftx.library.adapter.BaseRecyclerAdapter;
import aio.yftx.library.adapter.RecyclerViewHolder;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.patient.addpatient.AddPatientTypeActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.PatientCodeInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.http.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SelectPatientSingleActivity extends BaseActivity {

    /**
     * A static field used both as the request code for the add-patient screen and as its "from"
     * extra.
     */
    public static int requestCode = 100;
    /**
     * One-based page last requested; load-more raises it first, and failures on later pages lower
     * it again.
     */
    private int pageIndex = 1;
    private RecyclerView patientList;
    private EditText searchEdit;
    private List<PatientInfo.PatientBean> patients;
    private SelectPatientAdapter adapter;
    /**
     * Sent with every request; it changes only on an Enter press, with its spaces removed.
     */
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_patient;
    }

    @Override
    public void initView() {
        titleBar.setTitle("选择居民");
        patientList = (RecyclerView) findView(R.id.select_patient_list);
        patientList.setLayoutManager(new LinearLayoutManager(context));
        searchEdit = (EditText) findView(R.id.search_edit);
        ViewUtil.setNoSpaceFilter(searchEdit);
        patients = new ArrayList<>();
        adapter = new SelectPatientAdapter(patients);
        adapter.bindToRecyclerView(patientList);
        adapter.setEmptyView(R.layout.list_empty_view);
        // The first load runs with the empty keyword and page one.
        loadPatients();
    }

    @Override
    public void initData() {
        //点击软键盘搜索
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN runs one search per Enter press instead of one each
                // for the press and the release.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 先隐藏键盘
                    ((InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    searchEdit.getWindowToken(),
                                    0);

                    // Resetting to page one makes the result replace the list rather than append
                    // to it.
                    keyword = searchEdit.getText().toString().replace(" ","");
                    pageIndex = 1;
                    loadPatients();

                }
                // Returning false leaves the key event unconsumed, so other handling of it still
                // runs.
                return false;
            }
        });

        titleBar.addAction(new TitleBar.TextAction("新增") {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent(context, AddPatientTypeActivity.class);
                intent.putExtra("from",requestCode);
                startActivityForResult(intent,requestCode);

            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The list the adapter shows is patients, so the position indexes straight into
                // it.
                intent.putExtra("patient",patients.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request; the error paths of loadPatients lower it again for
                // pages above one.
                pageIndex++;
                loadPatients();
            }
        },patientList);
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // this.requestCode reads the static field, because the parameter has the same name.
        if(resultCode==RESULT_OK&&requestCode==this.requestCode){
            // Needs a "patientInfo" extra whose patient id is numeric text; Integer.parseInt
            // throws on anything else.
            PatientCodeInfo patientCodeInfo = (PatientCodeInfo) data.getSerializableExtra("patientInfo");
            PatientInfo.PatientBean patient = new PatientInfo.PatientBean();
            patient.setPatientId(Integer.parseInt(patientCodeInfo.getPatientId()));
            patient.setName(patientCodeInfo.getPatientName());
            // Reuses the incoming intent and adds "patient", so the caller reads the same key as
            // after a list tap; this code sets only the id and name.
            data.putExtra("patient",patient);
            setResult(RESULT_OK,data);
            finish();
        }
    }

    private void loadPatients() {
        // Asks for pages of ten patients.
        ApiRequest.searchAllPatient(keyword, pageIndex,10, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A first-page failure ends load-more; a later page is stepped back and marked
                // failed so it can be retried.
                if (pageIndex == 1) {
                    adapter.loadMoreEnd();
                } else {
                    pageIndex--;
                    adapter.loadMoreFail();
                }
                e.printStackTrace();
                ToastUtil.showToast(context, "获取居民列表失败");
            }

            @Override
            public void onNext(Object obj) {
                handleResult((HttpResult<PatientInfo>) obj);
            }

            public void handleResult(HttpResult<PatientInfo> temp) {
                if (temp.code.equals("000")) {
                    // The number of pages the server reports, used to decide whether more remain.
                    int total = temp.data.getTotalPage();
                    if (pageIndex == 1)
                        patients.clear();
                    patients.addAll(temp.data.getList());
                    //是否加载更多
                    if (pageIndex < total && temp.data.getList().size() != 0) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Other codes end a page load as failed, as in ChoosePatientActivity, and show
                    // the server's message.
                    if (pageIndex > 1) {
                        pageIndex--;
                        adapter.loadMoreFail();
                    }
                    ToastUtil.showToast(context, temp.errorMessage);
                }
            }
        });
    }



    /**
     * Binds one patient per row: name, gender text, age, phone, avatar and a sign marker.
     */
    private class SelectPatientAdapter extends BaseRecyclerAdapter<PatientInfo.PatientBean, RecyclerViewHolder> {

        public SelectPatientAdapter(List<PatientInfo.PatientBean> data) {
            super(R.layout.select_patient_list_item, data);
        }

        @Override
        protected void convert(RecyclerViewHolder helper, PatientInfo.PatientBean item) {
            helper.setText(R.id.patient_name, item.getName());
            helper.setText(R.id.patient_sex, ViewUtil.genderText(item.getSexy()));
            if (item.getAge() > 0) {
                // A zero or negative age shows a blank field.
                helper.setText(R.id.patient_age, item.getAge() + "岁");
            } else{
                helper.setText(R.id.patient_age, "");
            }
            // The phone is shown as received, with no fallback text for an empty value.
            helper.setText(R.id.patient_phone, item.getTelphone());
            helper.setVisible(R.id.patient_last_time,false);

            //头像
            ImageView sign = (ImageView) helper.getView(R.id.patient_sign);
            ImageView imgV = (ImageView) helper.getView(R.id.patient_avatar);
            Glide.with(mContext).load(item.getPortrait()).apply(RequestOptions.placeholderOf(R.mipmap.icon_default_head).circleCrop()).into(imgV);
            // The marker shows only when hasSign equals "1"; the isEmpty check handles null, and
            // INVISIBLE keeps the marker's space in the row.
            if(!TextUtils.isEmpty(item.getHasSign())&&item.getHasSign().equals("1")){
                sign.setVisibility(View.VISIBLE);
            }else{
                sign.setVisibility(View.INVISIBLE);
            }
        }
    }
}
