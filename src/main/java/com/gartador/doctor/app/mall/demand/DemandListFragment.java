/*
 * Shows one page of the user's demand orders, filtered by the "type" argument, in a
 * pull-to-refresh list drawn by OrderListAdapter. initView creates the adapter and refresh layout,
 * so it must run before initData attaches listeners to them. Pull-down refresh, load-more and the
 * refresh broadcast all call loadOrders, which replaces or extends the shared orders list
 * depending on the page number. Taps on a row's button cancel, delete or re-request the order,
 * depending on its status. A successful delete broadcasts the refresh action, so each registered
 * list reloads page 1.
 */
package com.gartador.doctor.app.mall.demand;

import aio.yftx.library.b.BaseExpandableAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.app.mall.order.OrderCancelActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.MyOrder;
import com.gartador.doctor.entity.Product;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class DemandListFragment extends BaseFragment implements BaseExpandableAdapter.OnItemChildClickListener,BaseExpandableAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Shared with the adapter, which was built over this same list, so loadOrders changes it in
     * place and then calls notifyDataSetChanged instead of handing over a new list.
     */
    private List<MyOrder.Order> orders;
    private OrderListAdapter adapter;
    private String orderType = "";
    /**
     * Page last requested: 1 means the response replaces the list, a higher page means it is
     * appended.
     */
    private int pageNum = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_handle;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.rv);
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.layout_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reads the status filter that DemandPagerAdapter puts in the arguments, for example "10"
        // on the second tab. The arguments must be set before the fragment is shown, or
        // getArguments returns null here.
        orderType = getArguments().getString("type");
        orders = new ArrayList<>();
        adapter = new OrderListAdapter(orders);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_icon_contract);
        emptyView.setEmptyTitle("没有相关需求");
        emptyView.setEmptyText("");
        // Shown by the adapter while orders is empty, for example after a page-1 load returns no
        // records.
        adapter.setEmptyView(emptyView);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gartador.refresh.order.list");
        // Registered on the host activity, so onDestroyView has to unregister it. deleteOrder
        // broadcasts this same action after a successful delete.
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        loadOrders(pageNum);
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener((BaseExpandableAdapter.OnItemClickListener) this);
        adapter.setOnItemChildClickListener((BaseExpandableAdapter.OnItemChildClickListener) this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Pull-down resets to page 1 so the response replaces the rows instead of being
                // appended.
                pageNum = 1;
                loadOrders(pageNum);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advances the page before loading; handleOrders appends any page above 1.
                pageNum++;
                loadOrders(pageNum);
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void onItemClick(BaseExpandableAdapter adapter, View view, int position) {
        // The adapter passed in is this fragment's OrderListAdapter, so the item is a
        // MyOrder.Order.
        MyOrder.Order order = (MyOrder.Order) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("orderId", order.getOrderId());
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseExpandableAdapter adapter, View view, int position) {
        // OrderListAdapter registers only btnStatusRight as a child click target, so this handles
        // that button. The order's status picks the action: 10 or 40 opens cancellation, 0 or 60
        // asks for a delete, and 50 re-requests.
        final MyOrder.Order order = (MyOrder.Order) adapter.getItem(position);

         if (order.getStatus() == 10 || order.getStatus()==40) {//取消需求
            Intent intent = new Intent(getActivity(), OrderCancelActivity.class);
            intent.putExtra("orderId", order.getOrderId());
            startActivity(intent);
        }
        // The delete runs only after the user confirms in the dialog; deleteOrder is always passed
        // 1 as its status argument from here.
        if (order.getStatus() == 0|| order.getStatus() == 60) {//删除需求
            new ConfirmDialog(getActivity())
                    .setMessage("确认删除订单？")
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setListener(new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            if (isSubmit){
                                deleteOrder(order.getOrderId(),1);
                            }
                        }
                    }).show();
        }
        if (order.getStatus() == 50) {//再次需求
            // Any product whose status is not 0 blocks the re-request. With one product the toast
            // says that product is no longer valid. With two or more, for example one valid and
            // one not, it asks the user to submit a separate request.
            boolean hasExpired=false;
           //检查是否存在失效药品
            List<Product> goodsList=order.getMallOrderProductDtos();
           if (goodsList!=null){
               for (Product goods : goodsList) {
                   if (goods.getProductStatus() != 0){
                       hasExpired=true;
                       break;
                   }
               }
           }
            if (hasExpired){
                // hasExpired can be true only when goodsList was non-null, so this size check
                // never reads a null list.
                if (goodsList.size()==1){
                    ToastUtil.showShortToast("该药品已失效,不支持再次申请！");
                    return;
                }
                ToastUtil.showShortToast("该需求中的部分药品已失效，请单独提交需求！");
                return;
            }
            // Reached only when every product has status 0, or when the product list is null.
            buyAgain(String.valueOf(order.getOrderId()));
        }
    }

    /**
     * 加载订单列表
     * @param pageNum
     */
    private void loadOrders(final int pageNum) {
        // The final pageNum parameter shadows the field and is captured by the subscriber.
        // handleOrders therefore chooses clear or append by the page this request asked for, not
        // by the field's value when the response arrives.
        ApiRequest.demandOrderList(pageNum, orderType, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleOrders((HttpResult<MyOrder>)o);
            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                handleLoadFailed();
            }
            private void handleLoadFailed() {
                refreshLayout.refreshComplete();
            }
            public void handleOrders(HttpResult<MyOrder> result) {
                // Only code "000" counts as success. Any other code stops the refresh indicator
                // and shows the server's errorMessage.
                if (result.code.equals("000")){
                    refreshLayout.refreshComplete();
                    List<MyOrder.Order> records = result.data.getRecords();
                    if (pageNum==1){
                        orders.clear();
                    }
                    orders.addAll(records);
                    adapter.notifyDataSetChanged();

                    //是否还有更多
                    if (records.size()<10) {
                        refreshLayout.loadMoreComplete(false);
                    } else {
                        refreshLayout.loadMoreComplete(true);
                    }
                }else {
                    handleLoadFailed();
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * 再次需求
     */
    private void buyAgain(String orderId) {
        ApiRequest.buyAgain(orderId, new Subscriber() {
            @Override
            public void onNext(Object o) {
                    handleBuyAgain((HttpResult)o);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (loadingDialog!=null){
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                ToastUtil.showShortToast("网络异常，请稍后重试");
            }
        // On success, offers to open ShoppingCartActivity with type "3"; choosing the cancel
        // button only closes the dialog.
        public void handleBuyAgain(HttpResult result) {
                if (result.code.equals("000")) {
                    new ConfirmDialog(getActivity())
                            .setCancelText("关闭")
                            .setSubmitText("前往需求清单")
                            .setMessage("商品已加入需求清单")
                            .setListener(new ConfirmDialog.ConfirmResultListener() {
                                @Override
                                public void onResult(Dialog dialog, boolean isSubmit) {
                                    if (isSubmit) {
                                        Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                                        intent.putExtra("type", "3");
                                        startActivity(intent);
                                    }
                                }
                            }).show();
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
        }
        });
    }


    /**
     * 删除订单
     * @param orderId
     */
    private void deleteOrder(int orderId, int status) {
        ApiRequest.removeOrder(orderId, status, "", new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleRemoveOrder((HttpResult)o);
            }

            @Override
            public void onStart() {
                if (loadingDialog!=null){
                    loadingDialog.show();
                }
            }

            @Override
            public void onCompleted() {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                }
                ToastUtil.showShortToast("网络异常，请稍后重试");
            }
            public void handleRemoveOrder(HttpResult result) {
                if (result.code.equals("000")) {
                    ToastUtil.showShortToast("操作成功");
                    Intent intent = new Intent();
                    intent.setAction("com.gartador.refresh.order.list");
                    // The row is not removed locally. The broadcast reaches refreshReceiver, so
                    // this list and any other registered list reload page 1.
                    intent.putExtra("index", 0);
                    getActivity().sendBroadcast(intent);
                } else {
                    ToastUtil.showShortToast(result.errorMessage);
                }
            }
        });

    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gartador.refresh.order.list")) {
                // Resets to page 1 so the reload replaces the current rows.
                pageNum=1;
                loadOrders(pageNum);
            }
        }
    };
}
