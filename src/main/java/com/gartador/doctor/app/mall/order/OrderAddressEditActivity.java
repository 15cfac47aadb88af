/*
 * Lets the user edit the receiver name, phone, region and street address of an order passed in as
 * the orderInfo extra, then submits the change and hands the updated order back as the activity
 * result. Region choices come from province.json in assets, which is parsed on a background thread
 * started through a main-thread Handler. Message 1 starts the load, 2 marks it done and 3 reports
 * a parse failure. Until message 2 arrives, tapping the region field only shows a wait toast. The
 * region is held as one text of province, city and district separated by single spaces: the
 * prefill and the picker write it, and the submit step splits it.
 */
package com.gartador.doctor.app.mall.order;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pickerview.OptionsPickerView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.JsonBean;
import com.gartador.doctor.entity.OrderDetailInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.AssetTextReader;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;

import rx.Subscriber;

/**
 * 修改收货地址
 */
public class OrderAddressEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit, phoneEdit, detailAddressEdit;

    private TextView provinceText;

    private Button finishButton;

    private OrderDetailInfo orderInfo;

    /**
     * provinces, cities and areas are parallel by index. cities.get(i) names the cities of
     * province i, and areas.get(i).get(j) holds the districts of its city j, which is the shape
     * the three-level picker expects.
     */
    private ArrayList<JsonBean> provinces = new ArrayList<>();//地址picker省
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();//地址picker市
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();//地址picker区
    /**
     * This flag is written only from handleMessage on the main thread, after the loader posts
     * message 2, so the click handler reads it on the same thread.
     */
    private boolean dataLoaded = false;
    /**
     * The thread is non-null once the load starts, so a repeated message 1 starts no second
     * thread.
     */
    private Thread loadingThread;
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_address_edit;
    }

    @Override
    public void initView2() {
        loadingDialog = new LoadingDialog(this,"正在修改");
        orderInfo = (OrderDetailInfo) getIntent().getSerializableExtra("orderInfo");
        // Loading of the region data starts before the views are set up. The work runs off the
        // main thread, so it may finish before or after the user first taps the region field.
        handler.sendEmptyMessage(1);

        titleBar.setTitle("收货人信息");

        nameEdit = (EditText) findView(R.id.edit_name);
        phoneEdit = (EditText) findView(R.id.edit_tel);
        provinceText = (TextView) findView(R.id.tv_show_province);
        detailAddressEdit = (EditText) findView(R.id.tv_detail_address);
        finishButton = (Button) findView(R.id.btn_finish);

        fillFields();
    }

    private void fillFields(){
        nameEdit.setText(orderInfo.getReceiverName());
        phoneEdit.setText(orderInfo.getReceiverMobile());
        detailAddressEdit.setText(orderInfo.getAddressDetails());
        // The region is written in the same space-separated form the submit step splits. For
        // example, province A, city B and district C give "A B C".
        provinceText.setText(orderInfo.getReceiverProvince()+" "+orderInfo.getReceiverCity()+" "+orderInfo.getReceiverDistrict());
    }

    @Override
    public void initData() {
        provinceText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_province:
                //hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (dataLoaded) {
                    showPicker();
                } else {
                    Toast.makeText(this,"正在加载数据请稍后！！！",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_finish:
                final String name = nameEdit.getText().toString();
                final String tel =phoneEdit.getText().toString();
                // keep trailing empty parts so an empty district still yields three entries
                final String[] pro_city_area =provinceText.getText().toString().split(" ", -1);
                final String detailAddress = detailAddressEdit.getText().toString();
                // The order id from the passed-in order is sent with the three region parts and
                // the other fields. The dialog opens in onStart and closes in onCompleted or
                // onError.
                ApiRequest.updateAddress(orderInfo.getOrderId(),name,tel,pro_city_area[0],pro_city_area[1],pro_city_area[2],detailAddress,new Subscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        ToastUtil.showLongToast("修改失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUpdateResult((HttpResult) o);
                    }

                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    public void handleUpdateResult(HttpResult result){
                        // Only the code "000" counts as success. Any other code shows the server's
                        // errorMessage and keeps the screen open for another try.
                        if (result.code.equals("000")){
                            ToastUtil.showLongToast("修改成功");
                            // The local order copy changes only after the server accepts the
                            // update, so a failed request sets no result and returns nothing to
                            // the caller.
                            orderInfo.setReceiverName(name);
                            orderInfo.setReceiverMobile(tel);
                            orderInfo.setReceiverProvince(pro_city_area[0]);
                            orderInfo.setReceiverCity(pro_city_area[1]);
                            orderInfo.setReceiverDistrict(pro_city_area[2]);
                            orderInfo.setAddressDetails(detailAddress);
                            // receiverAddress joins the parts with no separator, unlike the spaced
                            // region text. For example, "A", "B", "C" and "No. 5" give "ABCNo. 5".
                            orderInfo.setReceiverAddress(pro_city_area[0]+pro_city_area[1]+pro_city_area[2]+detailAddress);
                            Intent intent = new Intent();
                            intent.putExtra("orderInfo",orderInfo);
                            // The updated order goes back under the same orderInfo key it arrived
                            // with, for the caller's onActivityResult to read.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showLongToast(result.errorMessage);
                        }
                    }
                });
                break;
        }
    }



    private void showPicker() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String city =
                        provinces.get(options1).getPickerViewText()
                                + " " + cities.get(options1).get(option2)
                                +" "+  areas.get(options1).get(option2).get(options3);

                provinceText.setText(city);
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setCenterTextColor(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // setPicker needs all three lists to be fully built, and the dataLoaded check in
        // processClick guards that.
        pvOptions.setPicker(provinces, cities, areas);
        pvOptions.show();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingThread == null) {
                        loadingThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadAddressData();
                            }
                        });
                        loadingThread.start();
                    }

                    break;
                case 2:
                    dataLoaded = true;
                    break;
                case 3:
                    Toast.makeText(OrderAddressEditActivity.this, "省市区数据加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void loadAddressData() {
        String address = new AssetTextReader().readAssetFile(this, "province.json");
        // The provinces list is replaced here, while cities and areas are appended to. They line
        // up with provinces because this runs only once per activity.
        provinces = parseProvinces(address);
        for (int i = 0; i < provinces.size(); i++) {//遍历省份
            ArrayList<String> city = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> area = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int j = 0; j < provinces.get(i).getCityList().size(); j++) {//遍历该省份的所有城市
                String cityName = provinces.get(i).getCityList().get(j).getName();
                city.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (provinces.get(i).getCityList().get(j).getArea() == null
                        || provinces.get(i).getCityList().get(j).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {

                    city_AreaList.addAll(provinces.get(i).getCityList().get(j).getArea());
                }
                area.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            cities.add(city);

            /**
             * 添加地区数据
             */
            areas.add(area);
        }
        // This message is sent even when parseProvinces failed and posted message 3. In that case
        // the lists stay empty, yet dataLoaded still becomes true.
        handler.sendEmptyMessage(2);
    }

    /**
     * Hands each element of the JSON array to Gson as a JsonBean. On any exception, including
     * toString on a null from optJSONObject for a non-object element, it posts message 3 and
     * returns the items parsed so far, possibly none.
     */
    public ArrayList<JsonBean> parseProvinces(String jsonString) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(jsonString);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
        return detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops messages already queued, so a toast or flag update pending from the loader
            // does not run after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
