/*
 * Shows a paged list of mall orders for one status filter and user type, and turns taps on each
 * order's buttons into the follow-up step for that order's status. lazyLoad fetches page 1 and
 * replaces the adapter data, and pull-to-refresh reaches the same call through onMoreClick. The
 * load-more listener calls loadMore, which appends the next page. Both paths share pageNum, which
 * showOrders advances after every successful response. setStatus and setUserType must run before
 * the first load. Paying, cancelling and viewing details open other activities, while confirming
 * receipt, buying again and deleting call ApiRequest with the shared loading dialog shown.
 */
package com.gartador.doctor.app.mall.order;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.mall.OrderCheckStandActivity;
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.MyOrder;
import com.gartador.doctor.entity.Product;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.view.LoadingDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Registers itself as the adapter's row-click and button-click listener in initData, so both
 * callbacks receive the adapter and the tapped position.
 */
public class OrderListFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Starts empty and is handed to the adapter in initView; later pages reach the adapter through
     * setNewData and addData rather than through this field.
     */
    private List<MyOrder.Order> orders;
    private OrderListAdapter adapter;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private ListEmptyView emptyView;

    private ConfirmDialog confirmDialog;
    private LoadingDialog loadingDialog;
    /**
     * Next page number to request. It is 0 until lazyLoad sets it to 1. After page 1 loads,
     * showOrders makes it 2, so the first load-more asks for page 2 and the next one for page 3.
     */
    private int pageNum = 0;
    /**
     * Status filter sent with every getOrderList call; stays "-1" unless setStatus is called
     * before loading.
     */
    private String status = "-1";
    /**
     * Used both as the rows requested per page and as the threshold in showOrders: a page with
     * fewer than 5 rows counts as the last one.
     */
    private int pageSize = 5;
    /**
     * Sent with each list request and given to the adapter; an argument named "userType" replaces
     * whatever setUserType stored.
     */
    private int userType = 0;

    private IWXAPI wxApi;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_handle;
    }

    /**
     * Builds the list, refresh layout, empty view and dialogs. This must run before initData,
     * which attaches listeners to refreshLayout and adapter.
     */
    @Override
    public void initView() {
        // The containsKey check keeps a value set through setUserType when the fragment has no
        // such argument.
        if (getArguments() != null && getArguments().containsKey("userType")) {
            userType = getArguments().getInt("userType", 0);
        }

        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        recyclerView = (RecyclerView) findView(R.id.rv);
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.layout_refresh);

        orders = new ArrayList<>();
        // The adapter receives userType once here, so calling setUserType after initView changes
        // the request parameter but not the adapter's copy.
        adapter = new OrderListAdapter(orders,userType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);

        // Inflated without a parent and handed to the adapter, which shows it when no orders are
        // present.
        emptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_icon_contract);
        emptyView.setEmptyTitle("没有相关订单");
        emptyView.setEmptyText("");
        adapter.setEmptyView(emptyView);

        loadingDialog = new LoadingDialog(getActivity(), "与服务器交互中...");

        confirmDialog = new ConfirmDialog(getActivity(),"你是否已收到该订单商品");
        confirmDialog.setCancelText("未收货");
        confirmDialog.setSubmitText("确认收货");

    }

    /**
     * Wires pull-to-refresh, load-more and click callbacks; all of them depend on the views
     * created in initView.
     */
    @Override
    public void initData() {

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                OrderListFragment.this.loadMore();
            }
        });

        // A pull-down reloads from page 1 instead of refreshing the rows in place.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onMoreClick();
            }
        });
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Resets paging and reloads; lazyLoad also sets pageNum to 1 itself.
     */
    private void onMoreClick() {
        pageNum = 1;
        lazyLoad();
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * Tapping a row opens MyOrderDetailActivity with the order id. The only exception is status
     * "50" with an order user type of 2, where nothing happens.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MyOrder.Order order = (MyOrder.Order) adapter.getItem(position);
        Log.i("OrderList", String.valueOf(order.getOrderId()));
        // Status is compared on its String.valueOf text, so the branch works on the string form
        // whatever getStatus returns.
        if (!String.valueOf(order.getStatus()).equals("50")){
            Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
            intent.putExtra("orderId",order.getOrderId());
            startActivity(intent);
        } else {
            if (order.getUserType() != 2){
                Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
                intent.putExtra("orderId",order.getOrderId());
                startActivity(intent);
            }

        }
    }

    /**
     * The status checks below are separate ifs, not else-ifs. Each tests a different status
     * string, so at most one branch acts on a given click.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        final MyOrder.Order order = (MyOrder.Order) adapter.getItem(position);

        // Status "10": the left button opens OrderCancelActivity, and the right button opens the
        // checkout with the id and the total amount as text.
        if (String.valueOf(order.getStatus()).equals("10")){
            if (view.getId() == R.id.btnStatusLeft){
                Intent intent = new Intent(getActivity(),OrderCancelActivity.class);
                intent.putExtra("orderId",order.getOrderId());
                startActivity(intent);
            }
            if (view.getId() == R.id.btnStatusRight){
                Intent intent = new Intent(getActivity(),OrderCheckStandActivity.class);
                intent.putExtra("orderId",order.getOrderId());
                intent.putExtra("price",String.valueOf(order.getTotalAmount()));
                startActivity(intent);
            }
        }
        // 再次购买
        if (String.valueOf(order.getStatus()).equals("20") && view.getId() == R.id.btnStatusRight){
            // Every product must have productStatus 0 before buying again. For example, statuses
            // 0, 0 and 3 set isInvalid and, with three products, show the partial-invalid toast. A
            // null product list leaves isInvalid false, so buyAgain runs.
            boolean isInvalid = false;

            List<Product> mallOrderProductDtos = order.getMallOrderProductDtos();
            if (mallOrderProductDtos != null) {
                for (Product mallOrderProductDto : mallOrderProductDtos) {
                    if (mallOrderProductDto.getProductStatus() != 0) {
                        isInvalid = true;
                        break;
                    }
                }
            }
            if (isInvalid) {
                // Reached only when the list is non-null, because isInvalid is set only inside the
                // loop. One product gets the single-item message; more products get the partial
                // message.
                if (mallOrderProductDtos.size() == 1) {
                    ToastUtil.showToast(getActivity(),"该商品已失效,不支持购买！");
                } else {
                    ToastUtil.showToast(getActivity(), "订单中的部分商品已失效，请单独购买！");
                }
            } else {
                this.buyAgain(String.valueOf(order.getOrderId()));
            }
        }
        if (String.valueOf(order.getStatus()).equals("40")){
            // Status "40" with orderType 1 and payType 0 sends the right button to the checkout.
            // Any other combination asks for receipt confirmation and calls confirmReceipt only if
            // the user confirms.
            if (order.getOrderType() == 1 && order.getPayType() == 0){
                if (view.getId() == R.id.btnStatusRight){
                    Intent intent = new Intent(getActivity(),OrderCheckStandActivity.class);
                    intent.putExtra("orderId",order.getOrderId());
                    intent.putExtra("price",String.valueOf(order.getTotalAmount()));
                    startActivity(intent);
                }
            } else {
                if (view.getId() == R.id.btnStatusRight){
                    new ConfirmDialog(getActivity())
                            .setCancelText("取消")
                            .setSubmitText("确定")
                            .setMessage("确认已收到货？")
                            .setListener(new ConfirmDialog.ConfirmResultListener() {
                                @Override
                                public void onResult(Dialog dialog, boolean isConfirm) {
                                    if (isConfirm) {
                                        confirmReceipt(order.getOrderId());
                                    }
                                }
                            }).show();
                }
            }
        }

        // 再次购买
        if (String.valueOf(order.getStatus()).equals("50") && view.getId() == R.id.btnStatusRight){
            // Same validity check as the status "20" branch, but it shows its toasts through
            // showShortToast without passing the activity.
            boolean isInvalid = false;

            List<Product> mallOrderProductDtos = order.getMallOrderProductDtos();
            if (mallOrderProductDtos != null) {
                for (Product mallOrderProductDto : mallOrderProductDtos) {
                    if (mallOrderProductDto.getProductStatus() != 0) {
                        isInvalid = true;
                        break;
                    }
                }
            }
            if (isInvalid) {
                if (mallOrderProductDtos.size() == 1) {
                    ToastUtil.showShortToast("该商品已失效,不支持购买！");
                } else {
                    ToastUtil.showShortToast("订单中的部分商品已失效，请单独购买！");
                }
            } else {
                this.buyAgain(String.valueOf(order.getOrderId()));
            }
        }

        // Statuses "60", "0" and "70" use the right button to delete the order after confirmation,
        // calling removeOrder with type 1.
        if ((String.valueOf(order.getStatus()).equals("60") || String.valueOf(order.getStatus()).equals("0") || String.valueOf(order.getStatus()).equals("70")) && view.getId() == R.id.btnStatusRight){

            new ConfirmDialog(getActivity()).setMessage("确认删除订单？").setCancelText("取消").setSubmitText("确定").setListener(new ConfirmDialog.ConfirmResultListener() {
                @Override
                public void onResult(Dialog dialog, boolean isConfirm) {
                    if (isConfirm) {
                        removeOrder(order.getOrderId(), 1);
                    }
                }
            }).show();
        }
    }


    /**
     * Requests page pageNum and, on success, appends it through showOrders(false, …). The loading
     * dialog is shown in onStart and dismissed in onCompleted or onError.
     */
    private void loadMore() {
        ApiRequest.getOrderList(userType, pageNum, status, String.valueOf(pageSize), "1", new Subscriber() {
            @Override
            public void onCompleted() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                // Failure is reported to both the adapter and the refresh layout. pageNum is not
                // advanced, so a retry asks for the same page again.
                adapter.loadMoreFail();
                refreshLayout.loadMoreComplete(true);
            }

            @Override
            public void onNext(Object o) {
                HttpResult<MyOrder> result = ((HttpResult<MyOrder>)o);

                handleOrderList(result);
            }

            public void handleOrderList(HttpResult<MyOrder> orderHttpResult) {

                // "000" is the success code. Any other code shows the server's errorMessage, ends
                // the load-more state and leaves pageNum unchanged.
                if (orderHttpResult.code.equals("000")) {
                    List<MyOrder.Order> orderList = orderHttpResult.data.getRecords();
                    showOrders(false, orderList);
                } else {
                    ToastUtil.showShortToast(orderHttpResult.errorMessage);
                    refreshLayout.loadMoreComplete(true);
                }
            }
        });

    }

    /**
     * Advances pageNum on every call, including empty pages. A refresh replaces the data and ends
     * the pull header, while a load-more appends only non-empty pages.
     */
    private void showOrders(boolean isRefresh, List<MyOrder.Order> contractArrayList) {
        pageNum ++;
        int length = contractArrayList == null ? 0 : contractArrayList.size();
        if (isRefresh) {
            adapter.setNewData(contractArrayList);
            refreshLayout.loadMoreComplete(true);
            refreshLayout.refreshComplete();
        } else {
            if (length > 0) {
                adapter.addData(contractArrayList);
            }
        }
        // With pageSize 5: a refresh returning 3 rows passes true, a load-more returning 3 rows
        // passes false, and any 5-row page passes true. So false is passed only when a load-more
        // page comes back short.
        if (length < pageSize) {
            refreshLayout.loadMoreComplete(isRefresh);
        } else {
            refreshLayout.loadMoreComplete(true);
        }
    }

    /**
     * Reloads page 1 without the loading dialog; the pull header is closed by showOrders or by the
     * error and failure-code paths.
     */
    @Override
    public void lazyLoad() {
            pageNum = 1;
            ApiRequest.getOrderList(userType, pageNum, status, String.valueOf(pageSize), "1", new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    adapter.loadMoreFail();
                    // After an error, the adapter is allowed to show the empty view so a failed
                    // first load does not leave a blank list.
                    adapter.setUseEmpty(true);
                    refreshLayout.refreshComplete();
                }

                @Override
                public void onNext(Object o) {
                    HttpResult<MyOrder> result = ((HttpResult<MyOrder>)o);
                    handleOrderList(result);
                }

                public void handleOrderList(HttpResult<MyOrder> orderHttpResult) {

                    if (orderHttpResult.code.equals("000")) {
                        List<MyOrder.Order> contractArrayList = orderHttpResult.data.getRecords();
                        showOrders(true, contractArrayList);
                        } else {
                        ToastUtil.showShortToast(orderHttpResult.errorMessage);
                        refreshLayout.refreshComplete();
                    }
                }
            });
    }


    /**
     * Only delegates to the base class; results from the launched activities are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the receipt confirmation with the loading dialog shown around the request.
     */
    private void confirmReceipt(int orderId){
        ApiRequest.confirmReceipt(String.valueOf(orderId), new Subscriber() {
            @Override
            public void onCompleted() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                HttpResult<Object> result = ((HttpResult<Object>)o);

                handleConfirmReceipt(result);
            }

            public void handleConfirmReceipt(HttpResult<Object> orderHttpResult) {

                // On success the list is not edited here. A broadcast with action
                // "com.gartador.refresh.order.list" and index 0 is sent for receivers of that
                // action. Other codes end silently.
                if (orderHttpResult.code.equals("000")) {
                    ToastUtil.showShortToast("收货成功");
                    Intent intent = new Intent();
                    intent.setAction("com.gartador.refresh.order.list");
                    intent.putExtra("index", 0);
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Asks the server to copy this order's items; the check in onItemChildClick has already
     * ensured no product has a nonzero productStatus.
     */
    private void buyAgain(String orderId) {
        ApiRequest.buyAgain(orderId, new Subscriber() {
            @Override
            public void onCompleted() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                HttpResult result = ((HttpResult)o);

                handleBuyAgain(result);
            }

            public void handleBuyAgain(HttpResult akeyCheckHttpResult) {

                if (akeyCheckHttpResult.code.equals("000")) {

                    // On success a fresh dialog offers to open ShoppingCartActivity, passing
                    // "type" as an empty string; closing the dialog does nothing more. Failure
                    // codes show errorMessage.
                    new ConfirmDialog(getActivity())
                            .setCancelText("关闭")
                            .setSubmitText("去购物车")
                            .setMessage("商品已加入购物车")
                            .setListener(new ConfirmDialog.ConfirmResultListener() {
                                @Override
                                public void onResult(Dialog dialog, boolean isConfirm) {
                                    if (isConfirm) {
                                        Intent intent = new Intent(getActivity(),ShoppingCartActivity.class);
                                        intent.putExtra("type","");
                                        startActivity(intent);
                                    }
                                }
                            }).show();

                } else {
                    ToastUtil.showShortToast(akeyCheckHttpResult.errorMessage);
                }
            }
        });
    }

    /**
     * Deletes through ApiRequest.removeOrder with the given type and an empty third argument. As
     * in confirmReceipt, success only toasts and broadcasts the refresh action.
     */
    private void removeOrder(int orderId, int type) {
        ApiRequest.removeOrder(orderId, type, "", new Subscriber() {
            @Override
            public void onCompleted() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                if (null != loadingDialog) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                HttpResult result = ((HttpResult)o);

                handleRemoveOrder(result);
            }

            public void handleRemoveOrder(HttpResult akeyCheckHttpResult) {

                if (akeyCheckHttpResult.code.equals("000")) {
                    ToastUtil.showShortToast("操作成功");
                    Intent intent = new Intent();
                    intent.setAction("com.gartador.refresh.order.list");
                    intent.putExtra("index", 0);
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }
}
