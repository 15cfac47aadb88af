/*
 * Shows the cart as two lists: valid rows (status 0) that can be ticked, resized, deleted and sent
 * to checkout, and invalid rows that can only be opened or cleared together. loadCartList fetches
 * the rows and keeps earlier ticks; when it completes, requestPromotions fetches promotion data
 * for the shown products. recalculatePrice then derives the total, the reduction and the footer
 * text from the ticked rows. Quantity taps change the row at once and reach the server after a 300
 * ms pause through a Handler, and deletions go through one shared confirm dialog and removeItems.
 * A type extra of "3" switches the titles, hides the total and reduction row, and requests list
 * type 1.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.dialog.ReducePopup;
import com.gartador.doctor.app.mall.adapter.CartItemAdapter;
import com.gartador.doctor.cart.CartSplit;
import com.gartador.doctor.cart.CartSummary;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.CouponCalculator;
import com.gartador.doctor.util.PromotionTextUtils;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.CartItemBean;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import rx.Subscriber;

public class ShoppingCartActivity extends BaseActivity {
    private CheckBox cartAllCheck;
    private TextView cartTotalPrice;
    private Button deleteButton;
    private Button payButton;
    private RecyclerView cartList;

    private RelativeLayout loseLayout; //失效布局
    private TextView loseNumText; //失效宝贝数量
    private RecyclerView loseList; //失效宝贝列表
    private ImageView loseRemoveIcon; //失效宝贝移除按钮
    private TextView totalReduceText; //共减金额

    /**
     * True while the footer shows the delete button instead of the pay button; only toggleEditMode
     * flips it, so the button swap and the flag stay in step.
     */
    private boolean editMode = false;

    private CartItemAdapter loseAdapter;
    private CartItemAdapter cartAdapter;
    /**
     * Rows whose status is not 0; loadCartList fills this list in place, and loseAdapter is bound
     * to this same instance.
     */
    private List<CartItemBean> loseItems;
    /**
     * Rows with status 0; the only rows that can be ticked, counted, priced or paid for, and the
     * same list instance given to cartAdapter.
     */
    private List<CartItemBean> cartItems;

    /**
     * Created once on the first delete or clear request and reused after that; each later use
     * replaces its message and listener so the listener sends the ids gathered for that tap.
     */
    private ConfirmDialog confirmDialog;

    private LinearLayout cartAllCheckLayout;

    private View emptyView;
    private TitleBar.TextAction manageOption;
    private TitleBar.TextAction doneOption;

    /**
     * Starts as "" so the equals("3") checks work when the intent carries no type extra.
     */
    private String type = ""; // 3.需求清单
    @Override
    public int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    public void initView2() {
        // Read before any view setup because the empty-view title, the footer and the list request
        // below all branch on it.
        if (getIntent().hasExtra("type"))
            type = getIntent().getStringExtra("type");

        cartList = findView(R.id.cart_list);

        cartAllCheckLayout = findView(R.id.cart_all_check_layout);
        cartAllCheck = findView(R.id.cart_all_check);
        cartTotalPrice = findView(R.id.cart_total_price);
        deleteButton = findView(R.id.cart_delete);
        payButton = findView(R.id.cart_pay);

        loseList = findView(R.id.cart_lose_list);
        loseLayout = findView(R.id.cart_lose_layout);
        loseNumText = findView(R.id.cart_lose_num);
        loseRemoveIcon = findView(R.id.cart_lose_remove);
        totalReduceText = findView(R.id.cart_total_reduce);

        cartItems = new ArrayList<>();
        cartAdapter = new CartItemAdapter(cartItems);
        // Both adapters receive the raw extra, which is null when the intent has no type, not the
        // "" default kept in the field.
        cartAdapter.setMallType(getIntent().getStringExtra("type"));

        cartList.setLayoutManager(new LinearLayoutManager(context));
        // The tip inside this view is routed through setOnClick, so a tap on it reaches
        // processClick's empty_tip case, which opens the mall.
        emptyView = LayoutInflater.from(context).inflate(R.layout.list_empty_view_cart,null);
        TextView tipTextView = (TextView) emptyView.findViewById(R.id.empty_tip);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title);
        if (type.equals("3"))
            emptyTitle.setText("需求清单竟然是空的");
       setOnClick(tipTextView);
        cartAdapter.bindToRecyclerView(cartList);
        cartAdapter.setEmptyView(emptyView);

        loseItems = new ArrayList<>();
        loseAdapter = new CartItemAdapter(loseItems);
        loseAdapter.setMallType(getIntent().getStringExtra("type"));
        loseList.setLayoutManager(new LinearLayoutManager(context));
        loseList.setAdapter(loseAdapter);

        // Both title actions call the same toggle; toggleEditMode swaps one action for the other
        // so only one is shown at a time.
        manageOption = new TitleBar.TextAction("管理"){
            @Override
            public void performAction(View view) {
                toggleEditMode();
            }
        };

        doneOption = new TitleBar.TextAction("完成"){
            @Override
            public void performAction(View view) {
                toggleEditMode();
            }
        };

        // Runs the first fetch; the promotion request and the first price calculation follow from
        // its callbacks.
        loadCartList();

        // Logs a shopping_cart event whose value is the stored doctorId, or -1 when none is
        // stored.
        MobclickAgent.onEvent(context, "shopping_cart", SharedPrefsUtils.getSharedValue(context,"doctorId",-1) + "");
        // Any type other than "3" gets the cart title and the visible total; type "3" hides both
        // the total and the reduction layout.
        if (!type.equals("3")) {
            titleBar.setTitle("购物车");
            cartTotalPrice.setVisibility(View.VISIBLE);
        } else {
            titleBar.setTitle("需求清单");
            cartTotalPrice.setVisibility(View.GONE);
            findView(R.id.cart_total_reduce_layout).setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {
        setOnClick(deleteButton);
        setOnClick(payButton);
        setOnClick(cartAllCheckLayout);
        setOnClick(loseRemoveIcon);
        setOnClick(findView(R.id.cart_show_promotion));
        // Only the manage action is added at start, matching editMode being false.
        titleBar.addAction(manageOption);
        // Returning false leaves the long click unconsumed, so the adapter only records the
        // selected row here.
        cartAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                cartAdapter.setSelectedPosition(position);
                return false;
            }
        });

        // Invalid rows react only to taps on their content, which open the product detail; they
        // cannot be ticked or resized.
        loseAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final CartItemBean item = loseItems.get(position);
                switch (view.getId()){
                    case R.id.cart_content_layout:
                        //跳转商品详情
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("productId", String.valueOf(item.getProductId()));
                        intent.putExtra("skuId", item.getProductSkuId());
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                }
            }
        });

        cartAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final CartItemBean item = cartItems.get(position);
                switch (view.getId()){
                    // Flipping a tick changes which rows count toward the total, so the price is
                    // recalculated right after the row redraws.
                    case R.id.cart_check_layout:
                        //切换选中
                        item.setCheck(!item.isCheck());
                        cartAdapter.notifyItemChanged(position);
                        recalculatePrice();
                        break;
                    case R.id.cart_content_layout:
                        //跳转商品详情
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("productId", String.valueOf(item.getProductId()));
                        intent.putExtra("skuId", item.getProductSkuId());
                        intent.putExtra("type", type);
                        startActivity(intent);
                        break;
                    // Deletes only this row, with no confirm dialog, through the same removeType 0
                    // path the footer delete uses.
                    case R.id.cart_delete:
                        // This row is checked before its id is sent.
                        cartItems.get(position).setCheck(true);
                        removeItems(0, cartItems.get(position).getCartItemId());
                        break;
                    // Quantity never drops below 1 from this button; at 1 the tap does nothing and
                    // no request is queued.
                    case R.id.tv_reduce_num:
                        if(item.getQuantity() > 1) {
                            item.setQuantity(item.getQuantity() - 1);
                            recalculatePrice();
                            Message msg = new Message();
                            msg.what = 1001;
                            msg.obj = item;
                            msg.arg2 = item.getCartItemId();
                            msg.arg1 = item.getQuantity();
                            // Removing the pending message for this same item object before
                            // queueing a new one means rapid taps send one update; e.g. taps from
                            // 2 to 3 to 4 within 300 ms send only quantity 4.
                            handler.removeMessages(1001, item);
                            handler.sendMessageDelayed(msg, 300);
                            cartAdapter.notifyDataSetChanged();
                        }
                        break;
                    // No upper limit is applied here; the server's reply decides, and
                    // updateItemQuantity reloads the list if it rejects the value.
                    case R.id.tv_add_num:
                        item.setQuantity(item.getQuantity() + 1);
                        recalculatePrice();
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = item;
                        msg.arg2 = item.getCartItemId();
                        msg.arg1 = item.getQuantity();
                        handler.removeMessages(1001, item);
                        handler.sendMessageDelayed(msg, 300);
                        cartAdapter.notifyDataSetChanged();
                        break;
                    // Clears the adapter's selected row, the same reset used after a successful
                    // removal.
                    case R.id.cart_btn_layout:
                        cartAdapter.setSelectedPosition(-1);
                        break;

                }
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()){
            case R.id.cart_all_check_layout:
                // The checkbox is flipped first, and its new state is then copied to every valid
                // row, so all rows end up either ticked or unticked.
                cartAllCheck.setChecked(!cartAllCheck.isChecked());
                for (CartItemBean cartItem : cartItems) {
                    cartItem.setCheck(cartAllCheck.isChecked());
                }
                cartAdapter.notifyDataSetChanged();
                recalculatePrice();
                break;
            case R.id.cart_lose_remove:
                // Gathers the ids of every invalid row at tap time; the dialog listener below
                // sends exactly this list with removeType 1.
                final List<Integer> cartItemIds = new ArrayList<>();
                for (int i=0; i<loseItems.size(); i++){
                    cartItemIds.add(loseItems.get(i).getCartItemId());
                }

                if (confirmDialog == null){
                    confirmDialog = new ConfirmDialog(context, "确定清空失效宝贝吗？",
                            new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            if (isSubmit){
                                Integer[] ids = cartItemIds.toArray(new Integer[cartItemIds.size()]);
                                removeItems(1, ids);
                                confirmDialog.dismiss();
                            }
                        }
                    }).setSubmitText("删除").setCancelText("我再想想");
                    confirmDialog.setSubmitTextColor(getResources().getColor(R.color.color_fast_red));
                }else{
                    // The shared dialog may still hold the delete-flow message and listener, so
                    // both are replaced before it is shown.
                    confirmDialog.setMessage("确定清空失效宝贝吗？");
                    confirmDialog.setListener(new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            if (isSubmit){
                                Integer[] ids = cartItemIds.toArray(new Integer[cartItemIds.size()]);
                                removeItems(1, ids);
                                confirmDialog.dismiss();
                            }
                        }
                    });
                }
                confirmDialog.show();
                break;
            case R.id.cart_delete:
                final List<Integer> selectedIds = new ArrayList<>();
                int checkCount = 0;
                for (int i=0; i<cartItems.size(); i++){
                    if (cartItems.get(i).isCheck()){
                        checkCount++;
                        selectedIds.add(cartItems.get(i).getCartItemId());
                    }
                }

                // With nothing ticked the delete button does nothing, without a message or dialog.
                if (checkCount == 0){
                    return;
                }

                // Same shared dialog as the clear flow; the message carries the ticked count, e.g.
                // three ticked rows give 3 in the text.
                if (confirmDialog == null){
                    confirmDialog = new ConfirmDialog(context, String.format("确定将这%s个宝贝删除吗？", checkCount + ""),
                            new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            if (isSubmit){
                                Integer[] ids = selectedIds.toArray(new Integer[selectedIds.size()]);
                                removeItems(0, ids);
                                confirmDialog.dismiss();
                            }
                        }
                    }).setSubmitText("删除").setCancelText("我再想想");
                    confirmDialog.setSubmitTextColor(getResources().getColor(R.color.color_fast_red));
                }else{
                    confirmDialog.setMessage(String.format("确定将这%s个宝贝删除吗？", checkCount + ""));
                    confirmDialog.setListener(new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            if (isSubmit){
                                Integer[] ids = selectedIds.toArray(new Integer[selectedIds.size()]);
                                removeItems(0, ids);
                                confirmDialog.dismiss();
                            }
                        }
                    });
                }
                confirmDialog.show();
                break;
            case R.id.cart_pay:
                // Only ticked valid rows go to checkout; if none are ticked a toast is shown and
                // nothing opens.
                List<CartItemBean> items = new ArrayList<>();
                for (CartItemBean item : cartItems) {
                    if (item.isCheck()){
                        items.add(item);
                    }
                }
                if (items.size() == 0){
                    ToastUtil.showToast(context, "请选择商品");
                    return;
                }

                Intent intent = new Intent(context, OrderConfirmActivity.class);
                // The ticked rows travel to the order screen as one serialized list, together with
                // fixed operateType and from values of 1 and the current type.
                intent.putExtra("list", (Serializable)items);
                intent.putExtra("operateType", 1);
                intent.putExtra("from", 1);
                intent.putExtra("type",type);
                // Request code 100 is what onActivityResult checks before reloading the cart.
                startActivityForResult(intent, 100);
                break;
            case R.id.empty_tip:
                // Finishes this screen after opening the mall.
                startActivity(new Intent(context,MallActivity.class));
                finish();
                break;
            case R.id.cart_show_promotion:
               List<CartItemBean> checkItems = new ArrayList<>();
                // The popup is built on first use and reused, and it only opens when at least one
                // row is ticked.
                if (promotionDialog == null)
                    promotionDialog = new ReducePopup(this);
                for (CartItemBean item : cartItems){
                    if (item.isCheck()) checkItems.add(item);
                }
                if (checkItems.size() == 0) {
                    ToastUtil.showToast(context, "请选择商品");
                    return;
                }
                // Hands over the values left by the last recalculatePrice call; couponResult keeps
                // its earlier value when that call skipped the coupon step.
                promotionDialog.updateData(promotionInfo,couponResult,totalPrice,reduceAmount);
                promotionDialog.showAtLocation((View) findView(R.id.cart_bottom_layout), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private ReducePopup promotionDialog;

    /**
     * Adds nothing to the base handling; routing to processClick is left to the base class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only after the order screen finishes with RESULT_OK for request 100, so rows
        // that changed on the server are shown.
        if (resultCode == RESULT_OK && requestCode == 100){
            loadCartList();
        }
    }

    /**
     * Each call flips both the footer buttons and the title action; callers must not change
     * deleteButton or payButton visibility elsewhere, or the flag and the screen drift apart.
     */
    private void toggleEditMode(){
        if (!editMode){
            deleteButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
            titleBar.removeAction(manageOption);
            titleBar.addAction(doneOption);
        }else{
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
            titleBar.removeAction(doneOption);
            titleBar.addAction(manageOption);
        }

        editMode = !editMode;
    }

    private void loadCartList(){
        // This local shadows the field: type "3" requests list type 1, and every other value
        // requests list type 0.
        int type = 0;
        if (this.type.equals("3"))
             type = 1;
        ApiRequest.getCartProductList(type, new HttpResultSubscriber<List<CartItemBean>>() {
            @Override
            public void onCompleted() {
                // Promotions are requested only after the row list has finished, because
                // requestPromotions builds its ids from cartItems.
                requestPromotions();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<List<CartItemBean>> result) {
                super.onNext(result);
                // Any code other than "000" leaves both lists as they were.
                if (result.code.equals("000")){
                    // A reload keeps the rows the user had ticked.
                    List<Integer> checkedIds = new ArrayList<>();
                    for (CartItemBean old : cartItems) {
                        if (old.isCheck()) checkedIds.add(old.getCartItemId());
                    }
                    // Both lists are emptied in place, so the adapters stay bound to the same
                    // instances.
                    cartItems.clear();
                    loseItems.clear();
                    for (CartItemBean rep : result.data) {
                        // A row whose id was ticked before the reload stays ticked; new rows start
                        // unticked, and any non-zero status sends a row to the invalid list.
                        if (rep.getStatus()==0){
                            rep.setCheck(checkedIds.contains(rep.getCartItemId()));
                            cartItems.add(rep);
                        }else{
                            loseItems.add(rep);
                        }
                    }

                    cartAdapter.notifyDataSetChanged();

                    // The invalid section and its count label are only shown when at least one
                    // invalid row came back.
                    if (loseItems.size() == 0){
                        loseList.setVisibility(View.GONE);
                        loseLayout.setVisibility(View.GONE);
                    }else{
                        loseList.setVisibility(View.VISIBLE);
                        loseLayout.setVisibility(View.VISIBLE);
                        loseAdapter.notifyDataSetChanged();
                        loseNumText.setText(String.format("失效宝贝%s件", loseItems.size() +""));
                    }
                    // Runs with the promotion data from the previous fetch, since the new
                    // promotion request starts only when this stream completes.
                    recalculatePrice();
                }
            }
        });

    }

    /**
     * A failed or rejected update reloads the cart, so rows show the server's quantities.
     */
    public void updateItemQuantity(String id, int quantity){
        // The quantity is sent as text; success with code "000" leaves the local row as already
        // changed by the tap.
        ApiRequest.updateCartItem(id, "" + quantity, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadCartList();
            }

            @Override
            public void onNext(HttpResult result) {
                super.onNext(result);
                if (!"000".equals(result.code)){
                    loadCartList();
                }
            }
        });
    }

    /**
     * removeType 0 removes the valid rows with the sent ids locally; any other value clears the
     * invalid list. Ids are sent comma-joined, e.g. 12, 15 and 20 become "12,15,20".
     */
    public void removeItems(final int removeType, final Integer... cartItemIds){
        // The loading dialog is dismissed in onCompleted or onError.
        loadingDialog.setMessage("正在移除商品...");
        loadingDialog.show();
        // Builds the comma-joined id string by starting plain and prefixing a comma to each later
        // id.
        String ids = "";
        for (int id : cartItemIds){
            if (TextUtils.isEmpty(ids)){
                ids = id + "";
            }else{
                ids += "," + id + "";
            }
        }
        ApiRequest.removeCartItem(ids, new HttpResultSubscriber() {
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
            public void onNext(HttpResult result) {
                super.onNext(result);
                // Local lists change only after a "000" reply; on any other code or an error the
                // rows stay as they were.
                if (result.code.equals("000")){
                    if (removeType == 0){
                        Iterator<CartItemBean> iterator = cartItems.iterator();
                        while (iterator.hasNext()){
                            // Matches each valid row's id against the ids sent, so rows ticked but
                            // not sent remain.
                            if (Arrays.asList(cartItemIds).contains(iterator.next().getCartItemId())){
                                iterator.remove();
                            }
                        }
                        // A successful delete leaves edit mode, bringing the pay button back.
                        if (editMode){
                            toggleEditMode();
                        }
                        cartAdapter.setSelectedPosition(-1);

                        recalculatePrice();
                    }else{
                        // Clears every invalid row regardless of the ids sent, then hides the
                        // whole invalid section.
                        loseItems.clear();
                        loseList.setVisibility(View.GONE);
                        loseLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }
    /**
     * Written by recalculatePrice and read by the promotion popup; for types other than "3" it
     * holds the total after reductions.
     */
    BigDecimal totalPrice = new BigDecimal("0");
    BigDecimal reduceAmount = new BigDecimal("0");
    /**
     * Set by loadPromotions; stays null until the first promotion reply with code "000", and
     * recalculatePrice skips all discounts while it is null.
     */
    private PromotionInfo promotionInfo;
    private CartSummary couponResult;
    /**
     * Receives the delayed 1001 messages queued by the quantity buttons: arg2 carries the cart
     * item id and arg1 the new quantity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateItemQuantity(msg.arg2+"",msg.arg1);
        }
    };
    /**
     * 重新计算合计金额
     */
    private void recalculatePrice(){
         // Both amounts are rebuilt from zero on every call, so repeated calls never add up.
         totalPrice = new BigDecimal("0");
         reduceAmount = new BigDecimal("0");
        List<CartItemBean> checkItems = new ArrayList<>();
        for (CartItemBean item : cartItems){
            // Coupon and promotion-offer links are cleared on every valid row first, so only the
            // rows chosen in this pass carry them.
            item.setCouponId("");
            item.setPromotionOfferId("");
            if (item.isCheck()) checkItems.add(item);
        }
        int checkNum = checkItems.size();
        for (CartItemBean item : checkItems){
            // Each line is rounded to two places before it is summed; e.g. 12.50 × 3 gives 37.50,
            // and adding an 8.00 × 1 row gives a total of 45.50.
            BigDecimal price = item.getPurchasePrice().multiply(new BigDecimal(item.getQuantity())).setScale(2,BigDecimal.ROUND_HALF_UP);
            totalPrice = totalPrice.add(price).setScale(2,BigDecimal.ROUND_HALF_UP);
        }
        boolean hasDetail = false;
        // Discounts are computed only when at least one row is ticked and promotion data has
        // arrived; otherwise reduceAmount stays zero.
        if (checkNum > 0&&promotionInfo!=null) {
            if (promotionInfo.getPromotionOuts() != null) {
                PromotionTextUtils.applyPromotions(checkItems, promotionInfo.getPromotionOuts());
                hasDetail = false;
                // Each promotion's price adds to the reduction; a promotion priced at zero or less
                // still sets hasDetail when one of its offers carries coupons or gifts and it has
                // detail text.
                for (PromotionInfo.PromotionOutBean promo : promotionInfo.getPromotionOuts()) {
                    BigDecimal promoPrice = promo.getPromotionPrice();
                    reduceAmount = reduceAmount.add(promoPrice);
                    if (promoPrice.doubleValue() <= 0) {
                        loop:
                        for (PromotionInfo.PromotionOfferOuts offer : promo.getPromotionOfferOuts()) {
                            if ((offer.getCouponOuts() != null && offer.getCouponOuts().size() > 0) || (offer.getGiftItemOuts() != null && offer.getGiftItemOuts().size() > 0)) {
                                if (!TextUtils.isEmpty(promo.getPromotionDetail()))
                                    hasDetail = true;
                                break loop;
                            }
                        }
                    }
                }
            }

            if (promotionInfo.getPromotionCouponOuts() != null) {
                couponResult = CouponCalculator.findBestCoupon(promotionInfo.getPromotionCouponOuts(), checkItems);
                // The best coupon's total is added to the reduction; e.g. a promotion of 3.00 plus
                // a coupon of 2.00 gives a reduction of 5.00.
                reduceAmount = reduceAmount.add(new BigDecimal(couponResult.getTotal()));
                // With a positive coupon total, each valid row found in a split gets that split's
                // name as its coupon id.
                if (couponResult.getTotal() > 0) {
                    for (CartItemBean item : cartItems) {
                        for (CartSplit split : couponResult.getSplits()) {
                            if (split.getItems().contains(item)) item.setCouponId(split.getName());
                        }
                    }
                }
            }

        }
        if (!type.equals("3")) {
            // The all-check box is ticked only when every valid row is ticked and there is at
            // least one row.
            if (checkNum == cartItems.size() && checkNum != 0)
                cartAllCheck.setChecked(true);
            else
                cartAllCheck.setChecked(false);

            if (checkNum > 0) {
                payButton.setText(String.format("结算(%s)", checkNum + ""));
            } else {
                payButton.setText("结算");
            }
            reduceAmount = reduceAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
            // The shown total is net of the reduction; e.g. 45.50 minus 5.00 shows 40.50.
            totalPrice = totalPrice.subtract(reduceAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
            totalReduceText.setText(String.format("共减 %s", TextFormatUtil.formatPrice(reduceAmount.toString())));
            cartTotalPrice.setText(String.format("合计:%s", TextFormatUtil.formatPrice(totalPrice.toString())));
            // The empty view is hidden only while there are invalid rows.
            if (loseItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // The reduction text and the promotion button appear when there is a positive
            // reduction, or when a zero-price promotion has gifts or coupons with detail text.
            if (reduceAmount.doubleValue() > 0 || hasDetail) {
                totalReduceText.setVisibility(View.VISIBLE);
                findView(R.id.cart_show_promotion).setVisibility(View.VISIBLE);
            } else {
                totalReduceText.setVisibility(View.GONE);
                findView(R.id.cart_show_promotion).setVisibility(View.GONE);
            }
        }else {
            // For type "3" only the button label changes; the total, check-all and reduction views
            // are left untouched.
            if (checkNum > 0) {
                payButton.setText(String.format("提交预定(%s)", checkNum + ""));
            } else {
                payButton.setText("提交预定");
            }
        }
    }

    /**
     * The first argument is sent as "", and ids is the comma-joined product id string built by
     * requestPromotions.
     */
    private void loadPromotions(String ids){
        ApiRequest.getProductPromotion("",ids,new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives untyped items, so each one is cast to a promotion
                // result here.
                handleResult((HttpResult<PromotionInfo>)o);
            }

            public void handleResult(HttpResult<PromotionInfo> infoHttpResult){
                if (infoHttpResult.code.equals("000")){
                    // Only the adapter redraws here; the totals use this data on the next
                    // recalculatePrice call.
                    promotionInfo = infoHttpResult.data;
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void requestPromotions(){
        // With no valid rows no request is made, so promotionInfo keeps its last value.
        if (cartItems.size()>0){
            String ids = "";
            for (CartItemBean item : cartItems){
                // Joins product ids, not cart item ids; e.g. products 7 and 9 give "7,9", and two
                // rows of one product repeat its id.
                ids = TextUtils.isEmpty(ids)?item.getProductId()+"":ids+","+item.getProductId();
            }
            loadPromotions(ids);
        }
    }
}
