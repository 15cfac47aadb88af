/*
 * Loads a health service product's details using the "productId" extra and shows them in
 * ServicePackageDetailView. The buy click turns those details into a one-item
 * MedicalServicePackInfo for the next step. Because only the details request sets serviceDetail,
 * buying does nothing until that request has succeeded. Launch type 1 hides the buy bar.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.serviceManager.ServicePackageDetailView;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.MedicalServicePackInfo;
import com.gartador.doctor.entity.PatientInfo;
import com.gartador.doctor.entity.ServiceTempletDetailInfo;
import com.gartador.doctor.http.ApiRequest;

import rx.Subscriber;

/**
 * <p>
 * 功能描述：健康服务商品详情页面
 */
public class ServicePackageDetailActivity extends BaseActivity {

    private ServicePackageDetailView detailView;
    /**
     * Null until the details request succeeds; the buy click is ignored while it is null.
     */
    private ServiceTempletDetailInfo serviceDetail;
    private LinearLayout buyLayout;
    private String productId;
    private TextView buyButton;
    private int productType = -1;
    private LinearLayout kefuLayout;


    @Override
    public int getLayoutId() {
        return R.layout.activity_service_package_detail;
    }

    @Override
    public void initView() {
        titleBar.setTitle("\u5546\u54c1\u8be6\u60c5");

        detailView = findView(R.id.service_package_detail);
        detailView.setSeeDetailsVisibility(View.GONE);
        detailView.setDetailVisibility(View.VISIBLE);
        buyButton = findView(R.id.tv_buy);
        productId = getIntent().getStringExtra("productId");
        buyLayout = findView(R.id.layout_buy);
        kefuLayout = findView(R.id.layout_kefu);
        // Defaults to -1 when the intent has no "type" extra.
        productType = getIntent().getIntExtra("type", -1);

        if (productType == 1) {
            buyLayout.setVisibility(View.GONE);
        }

        //查询服务商品详情
        ApiRequest.templetDetail(productId, "2", new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showLongToast("获取商品详情失败，请稍后重试");

            }

            @Override
            public void onNext(Object o) {
                handleDetailResult((HttpResult<ServiceTempletDetailInfo>) o);
            }

            /**
             * 处理服务详细信息结果
             *
             * @param result
             */
            public void handleDetailResult(HttpResult<ServiceTempletDetailInfo> result) {
                if (result.code.equals("000")) {
                    ServicePackageDetailActivity.this.serviceDetail = result.data;
                    detailView.setData(serviceDetail);
                } else {
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });

    }

    @Override
    public void initListener() {
        setOnClick(buyButton);
        setOnClick(kefuLayout);
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy:
                if (serviceDetail == null) { //商品详情尚未加载成功
                    break;
                }
                // Reuses the launching intent so extras such as patientBean pass on. The target is
                // the patient list when no patient was supplied, otherwise the order screen.
                Intent intent = getIntent();
                PatientInfo.PatientBean patientBean = (PatientInfo.PatientBean) intent.getSerializableExtra("patientBean");
                if (patientBean == null) { //没有患者信息时，需先选择患者
                    intent.setClass(this, MallPatientListActivity.class);
                } else {
                    intent.setClass(this, MallOrderActivity.class);
                }
                // Maps the details onto the product, marked as checked: list price becomes the
                // original price, sale price becomes the price, and service id becomes the product
                // id.
                MedicalServicePackInfo product = new MedicalServicePackInfo();
                product.setCheck(true);
                product.setOriginalPrice(serviceDetail.getPrice());
                product.setPrice(serviceDetail.getSalesPrice());
                product.setProductId(serviceDetail.getServiceId());
                product.setProductImage(serviceDetail.getImageUrl());
                product.setProductName(serviceDetail.getName());
                product.setDeviceSpecId(serviceDetail.getDeviceSpecId());
                intent.putExtra("serviceProduct", product);
                // Overwrites the launch intent's int "type" with the string "5" for the next
                // screen.
                intent.putExtra("type", "5");
                startActivity(intent);
                break;
        }
    }
}
