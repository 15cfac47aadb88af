/*
 * Shows one paged list of the doctor's coupons, filtered by the type argument from its host, with
 * pull-to-refresh and load-more. initView builds the list and requests page 1, and initData wires
 * refresh, load-more and row taps. Every load goes through loadCoupons, which replaces the list on
 * page 1 and appends on later pages. The pageIndex field holds the last page loaded successfully
 * and is the base for the next load-more.
 */
package com.gartador.doctor.app.clinic.coupon;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.GoodsSearchActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.CouponBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener{
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    /**
     * This is the same list object handed to CouponAdapter; loadCoupons clears and fills it in
     * place, then notifies the adapter.
     */
    private List<CouponBean> coupons;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private LoadingDialog loadingDialog;
    private int type = 0;
    private int pageIndex = 1;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_handle;
    }

    @Override
    public void initView() {
        // getArguments must be non-null, so the fragment has to be created with a Bundle, as
        // CouponActivity does; a Bundle lacking "type" gives 0.
        type = this.getArguments().getInt("type",0);
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.layout_refresh);
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        coupons = new ArrayList<>();
        adapter = new CouponAdapter(coupons);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(
                R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_view_statistical);
        emptyView.setEmptyTitle("暂无优惠券信息");
        emptyView.setEmptyText("");
        adapter.setEmptyView(emptyView);
        loadingDialog = new LoadingDialog(getActivity(),"数据加载中...");
        loadCoupons(pageIndex);
    }

    @Override
    public void initData() {
        adapter.setOnItemChildClickListener(this);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one loaded. pageIndex only advances when that
                // response succeeds, so a failed load-more asks for the same page again.
                loadCoupons(pageIndex + 1);
            }
        }, recyclerView);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageIndex = 1;
                loadCoupons(pageIndex);
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CouponBean couponBean = (CouponBean) adapter.getItem(position);
        switch (view.getId()){
            case R.id.layout_detail:
                if (couponBean.isExpand()){
                    couponBean.setExpand(false);
                }else{
                    couponBean.setExpand(true);
                }
                this.adapter.notifyItemChanged(position);
                break;
            case R.id.coupon_state:
                // Only unused coupons react; on used and expired cards the button does nothing.
                // The start-day check repeats CouponAdapter's: dotted dates become yyyyMMdd
                // integers, and a start after today shows a toast and stops here.
                if (couponBean.getUseStatus() == 0) {
                    String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
                    if (!TextUtils.isEmpty(couponBean.getStartTime())) {
                        try {
                            int currentTime = Integer.valueOf(currentDate.replace(".", ""));
                            int startTime = Integer.valueOf(couponBean.getStartTime().replace(".", ""));
                            if (startTime > currentTime) {
                                //不能使用优惠券
                                ToastUtil.showShortToast("优惠券还未到使用时间");
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                    Intent intent = new Intent(getActivity(), GoodsSearchActivity.class);
                    intent.putExtra("goodsName", couponBean.getName());
                    intent.putExtra("couponId",String.valueOf(couponBean.getCouponId()));
                    intent.putExtra("applicableProductType",couponBean.getApplicableProductType());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 加载优惠券信息
     */
    private void loadCoupons(final  int pageIndex) {
        ApiRequest.getDoctorCoupons(type, pageIndex, new HttpSubscriber(){
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                refreshLayout.refreshComplete();
                // Marks the load-more footer as failed; the list and pageIndex stay unchanged.
                adapter.loadMoreFail();
            }

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                // Any code other than "000" leaves the list and pageIndex unchanged.
                if (result.code.equals("000")) {
                    try {
                        // result.data is serialized back to JSON with Gson so org.json can walk it
                        // as an array of coupon objects.
                        JSONArray data = new JSONArray(new Gson().toJson(result.data));
                        if (pageIndex == 1){
                            coupons.clear();
                        }
                        // The parameter shadows the field, and the field advances only here, after
                        // a successful reply.
                        CouponListFragment.this.pageIndex = pageIndex;
                        for (int i=0;i<data.length();i++){
                            CouponBean coupon = CouponBean.parseBean(data.optJSONObject(i));
                            coupons.add(coupon);
                        }
                        adapter.notifyDataSetChanged();
                        // A page of fewer than 10 coupons is taken as the last one. With 25
                        // coupons the pages hold 10, 10 and 5, and the third page ends load-more.
                        // A final page of exactly 10 leaves load-more open for one more request.
                        if (data.length() < 10){
                            adapter.loadMoreEnd();
                        }else{
                            adapter.loadMoreComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
