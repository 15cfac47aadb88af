/*
 * Shows a product's promotion offers and coupons passed in the intent and, when a "cart" extra is
 * present, lets the user pick coupons and returns the chosen plan. initView2 fills the two lists.
 * In cart mode it narrows the coupons to those CouponCalculator finds usable for the cart and
 * shows the price bar. initData then wires the clicks. Coupon choices land in the shared programme
 * field, which refreshCouponPrice reads to mark the selected row, stamp coupon ids onto the cart
 * items and show the saving. The complete button hands programme back as the result; claiming a
 * coupon instead returns the whole coupon list.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.CouponAdapter;
import com.gartador.doctor.app.mall.adapter.PromotionAdapter;
import com.gartador.doctor.cart.CartSplit;
import com.gartador.doctor.cart.CartSummary;
import com.gartador.doctor.cart.ItemGroup;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.CouponCalculator;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.http.ApiRequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * 商品-优惠券或活动
 */
public class GoodsPromotionActivity extends BaseActivity {

    // 视图元素引用
    private LinearLayout promotionLayout, couponLayout;
    private RecyclerView promotionRecycler, couponRecycler;
    private TextView couponGetText, couponPriceText, recommendedText;
    private RelativeLayout couponPriceLayout;
    // 适配器
    private PromotionAdapter promotionAdapter;
    private CouponAdapter couponAdapter;
    // 实体
    private List<PromotionInfo.PromotionOfferOuts> promotionOffers;
    private List<PromotionInfo.PromotionCouponBean> coupons;

    /**
     * Today is formatted as yyyy-MM-dd so that, with the dashes removed, it and a coupon's start
     * date both become eight-digit yyyyMMdd integers, whose numeric order matches date order.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Null unless the caller passes "cart"; a non-null list switches the screen into
     * coupon-selection mode and enables row clicks.
     */
    private List<CartItemBean> cartItems;//传入商品列表
    /**
     * Set from the intent, by a row click or by the recommend button, and cleared to null when the
     * selected row is tapped again; the complete button returns whatever it holds.
     */
    private CartSummary programme;//当前使用优惠卷方案

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_sale;
    }

    //传给优惠券适配器的显示类型
    private String type = "";

    @Override
    public void initView2() {
        // When the extra is absent, type stays the empty string that is passed to CouponAdapter.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        promotionLayout = (LinearLayout) findView(R.id.goods_promotion_layout);
        couponLayout = (LinearLayout) findView(R.id.goods_coupon_layout);
        promotionRecycler = (RecyclerView) findView(R.id.goods_promotion);
        couponRecycler = (RecyclerView) findView(R.id.goods_coupon);
        couponPriceLayout = (RelativeLayout) findView(R.id.goods_coupon_price_layout);// 底部价格布局
        couponGetText = (TextView) findView(R.id.goods_coupon_get);// 马上领取文字
        couponPriceText = (TextView) findView(R.id.good_coupon_price);// 当前优惠券价格
        recommendedText = (TextView) findView(R.id.good_coupon_recommended);// 推荐文字
        promotionRecycler.setLayoutManager(new LinearLayoutManager(context));
        couponRecycler.setLayoutManager(new LinearLayoutManager(context));

        PromotionInfo promotionRes = (PromotionInfo) getIntent().getSerializableExtra("promotion");
        cartItems = (List<CartItemBean>) getIntent().getSerializableExtra("cart");
        promotionOffers = new ArrayList<>();
        coupons = new ArrayList<>();
        // The "promotion" extra is a precondition: promotionRes is used here with no null check.
        coupons.addAll(promotionRes.getPromotionCouponOuts());
        promotionAdapter = new PromotionAdapter(promotionOffers);
        couponAdapter = new CouponAdapter(type, coupons);

        // 无活动优惠显示
        promotionAdapter.bindToRecyclerView(promotionRecycler);
        promotionAdapter.setEmptyLayout(R.layout.list_empty_view);
        promotionRecycler.setAdapter(promotionAdapter);
        couponRecycler.setAdapter(couponAdapter);


        //获取对应promotionList中数据,填充 优惠信息 中优惠方式显示的数据
        if (promotionRes.getPromotionOuts() != null && promotionRes.getPromotionOuts().size() > 0) {

            // Only the first promotion is shown, and only its first offer receives that
            // promotion's name, bizType and type; any later offers are added without them.
            PromotionInfo.PromotionOutBean promotionOutBean = promotionRes.getPromotionOuts().get(0);
            if (promotionOutBean.getPromotionOfferOuts() != null && promotionOutBean.getPromotionOfferOuts().size() > 0) {
                promotionOutBean.getPromotionOfferOuts().get(0).setPromotionName(promotionOutBean.getName());
                promotionOutBean.getPromotionOfferOuts().get(0).setBizType(promotionOutBean.getBizType());
                promotionOutBean.getPromotionOfferOuts().get(0).setType(promotionOutBean.getType());
                promotionOffers.addAll(promotionOutBean.getPromotionOfferOuts());

            }
            promotionAdapter.notifyDataSetChanged();
        }
        // Visibility is decided from the lists as they stand here. The cart branch below changes
        // the coupon list without changing couponLayout back.
        if (promotionOffers.size() <= 0) {
            promotionLayout.setVisibility(View.GONE);
        }
        if (coupons.size() <= 0) {
            couponLayout.setVisibility(View.GONE);
        }

        //cartItems != null 时可选择优惠券
        if (cartItems != null) {
            //清除所有优惠卷
            coupons.clear();
            //找出适用于传入商品列表的优惠卷
            selectedCoupons = CouponCalculator.findCouponCombinations(promotionRes.getPromotionCouponOuts(), cartItems);
            // Only the map's keys are read: a source coupon is kept when its id is a key, so the
            // kept coupons follow the source order, not the map's order.
            List<String> iterator = new ArrayList<>(selectedCoupons.keySet());
            for (PromotionInfo.PromotionCouponBean item : promotionRes.getPromotionCouponOuts()) {
                if (iterator.contains(item.getCouponId())) {
                    // 寻找源数据中的优惠券,添加到coupons中
                    coupons.add(item);
                }
            }

            ((TextView) findView(R.id.title_text)).setText("优惠券");
            //选中优惠卷方案

            programme = (CartSummary) getIntent().getSerializableExtra("programme");
            // Cart mode hides the promotions, shows check marks and the price bar, and hides the
            // claim text.
            promotionLayout.setVisibility(View.GONE);
            couponAdapter.setShowCheck(true);
            couponPriceLayout.setVisibility(View.VISIBLE);
            couponGetText.setVisibility(View.GONE);

            refreshCouponPrice();
        }


        // The "showPromotion" extra replaces the offers with the "promotionList" extra and hides
        // the coupons; because it runs after cart mode, it wins on visibility when both extras are
        // set.
        if (getIntent().getBooleanExtra("showPromotion", false)) {
            ((TextView) findView(R.id.title_text)).setText("活动");
            couponLayout.setVisibility(View.GONE);
            promotionOffers.clear();
            List<PromotionInfo.PromotionOfferOuts> promotionRes1 = (List<PromotionInfo.PromotionOfferOuts>) getIntent().getSerializableExtra("promotionList");

            // promotionList must be present whenever showPromotion is true, since addAll is called
            // on it directly.
            promotionOffers.addAll(promotionRes1);
            promotionLayout.setVisibility(View.VISIBLE);
            promotionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        setOnClick(findView(R.id.format_group_layout));// 优惠券返回键
        setOnClick(findView(R.id.sale_complete));// 完成
        setOnClick(recommendedText);// 刷新优惠券推荐

        // Only the coupon_state child is handled: an unclaimed coupon (status 0) is claimed, and
        // any other status sends the user to search goods for that coupon.
        couponAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.coupon_state:
                        PromotionInfo.PromotionCouponBean coupon = coupons.get(position);

                        if (coupon.getReceivingStatus() == 0) {
                            receiveCoupon(view, position);
                        } else {

                            // A coupon whose start date is after today shows a toast and stops
                            // here. A start time that fails to parse throws, the exception is
                            // swallowed, and the flow goes on to the search screen as if the
                            // coupon had already started.
                            String today = dateFormat.format(new Date(System.currentTimeMillis()));
                            if (!TextUtils.isEmpty(coupon.getStartTime())) {
                                try {
                                    int date = Integer.valueOf(today.replace("-", ""));
                                    if (Integer.valueOf(coupon.getStartTime().replace("-", "")) > date) {
                                        ToastUtil.showShortToast("优惠券还未到使用时间");
                                        return;
                                    }
                                }catch (Exception e){

                                }

                            }
                            // The search screen gets the coupon name as its hint plus the coupon
                            // id and product type as filters, and this screen then closes.
                            Intent intent = new Intent(context, GoodsSearchActivity.class);
                            intent.putExtra("goodsName", coupons.get(position).getName());
                            intent.putExtra("couponId", coupons.get(position).getCouponId());
                            intent.putExtra("applicableProductType", coupons.get(position).getApplicableProductType());
                            startActivity(intent);
                            finish();
                        }

                        break;
                }
            }
        });
        // Row selection is only wired in cart mode.
        if (cartItems != null) {
            couponAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    Log.i("lsy", "position 上次选中 = " + couponAdapter.getSelectedPosition());
                    // Tapping the selected row clears the selection to -1 and tapping another row
                    // selects it, so at most one coupon is picked by hand.
                    if (position == couponAdapter.getSelectedPosition()) {
                        couponAdapter.setSelectedPosition(-1);
                    } else {
                        couponAdapter.setSelectedPosition(position);
                    }

                    Log.i("lsy", "position 本次选中 = " + couponAdapter.getSelectedPosition());
                    List<PromotionInfo.PromotionCouponBean> list = new ArrayList<PromotionInfo.PromotionCouponBean>();

                    if (couponAdapter.getSelectedPosition() == -1) {
                        couponPriceText.setText("选择优惠券");
                        // With programme null, the complete button returns null as the plan.
                        programme = null;
                    } else {
                        // The plan is computed for the single tapped coupon, so a manual pick
                        // replaces any plan the recommend button built from several coupons.
                        list.add(coupons.get(position));
                        programme = CouponCalculator.findBestCoupon(list, cartItems);
                        refreshCouponPrice();
                    }


                }
            });
        }

    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.format_group_layout:// 优惠券返回键
                finish();
                break;
            // Recommend runs findBestCoupon over the whole filtered coupon list rather than one
            // tapped coupon.
            case R.id.good_coupon_recommended:
                programme = CouponCalculator.findBestCoupon(coupons, cartItems);
                refreshCouponPrice();
                break;
            case R.id.sale_complete:// 完成
                // A result is only set in cart mode; otherwise the screen just closes, keeping any
                // result set earlier by claiming a coupon.
                if (cartItems != null) {
                    Intent intent = new Intent();
                    intent.putExtra("programme", programme);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }

    }

    // 标记已选择的优惠券
    private void markSelectedCoupons() {
        // A row matches when a split's name equals its coupon id. Each match overwrites the one
        // selected position, so the last match wins; with no match, the earlier selection stays as
        // it was.
        for (int i = 0; i < coupons.size(); i++) {
            for (CartSplit coupon : programme.getSplits()) {
                if (coupon.getName().equals(coupons.get(i).getCouponId())) {
                    couponAdapter.setSelectedPosition(i);
                }
            }
        }
    }

    // 选择优惠券后刷新价格显示和列表
    private void refreshCouponPrice() {
        // A null plan or one that saves nothing shows the prompt and leaves the row selection and
        // the cart items' coupon ids as they were.
        if (programme == null || programme.getTotal() <= 0) {
            couponPriceText.setText("选择优惠券");
            return;
        }
        markSelectedCoupons();

        //清空商品的优惠券id，再为方案中包含的商品设置对应的优惠券id

        for (CartItemBean cartItem : cartItems) {
            cartItem.setCouponId("");
            for (CartSplit item : programme.getSplits()) {
                if (item.getItems().contains(cartItem)) {
                    cartItem.setCouponId(item.getName());
                }
            }

        }

        // The total is rounded half-up to two places before TextFormatUtil.formatPrice, e.g. 12.5
        // becomes "12.50".
        String total = TextFormatUtil.formatPrice(new BigDecimal(programme.getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        String source = String.format("您已选中优惠券%s张，共可抵用%s", programme.getSplits().size(), total);

        // The colour span starts where the total begins: 7 characters, then the count, then 6
        // more. With 2 coupons the start is 1 + 13 = 14, and the total's length is passed as the
        // last argument.
        SpannableString price = TextFormatUtil.applyColorSpan(source, Color.parseColor("#FB5352"), (programme.getSplits().size() + "").length() + 13, total.length());

        couponPriceText.setText(price);

        // Redraws the rows so the selection set by markSelectedCoupons shows.
        couponAdapter.notifyDataSetChanged();
    }

    // 可用优惠券id -> 商品分组
    private HashMap<String, ItemGroup> selectedCoupons;

    // 领取优惠券
    private void receiveCoupon(final View view, final int position) {
        // The tapped view stays unclickable from onStart until the request completes or fails, so
        // a second tap cannot send a second claim.
        ApiRequest.drawCoupons(2, coupons.get(position).getCouponId(), new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleResult((HttpResult) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.setClickable(false);
            }

            @Override
            public void onCompleted() {
                view.setClickable(true);
            }

            @Override
            public void onError(Throwable e) {
                view.setClickable(true);
            }

            public void handleResult(HttpResult result) {
                // On code "000" the row is marked claimed (status 1), so the next tap on it goes
                // to search, and the whole coupon list is set as the "coupon" result for the
                // caller.
                if (result.code.equals("000")) {
                    coupons.get(position).setReceivingStatus(1);
                    couponAdapter.notifyItemChanged(position);
                    Intent intent = new Intent();
                    intent.putExtra("coupon", (Serializable) coupons);
                    setResult(RESULT_OK, intent);
                }
            }
        });
    }
}
