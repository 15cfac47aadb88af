/*
 * Loads a paged two-column grid of mall goods for the coupon given in the fragment arguments, and
 * opens a detail screen when an item is tapped. Pull-to-refresh, load-more and the first lazy load
 * all go through onMoreClick, which requests the page held in pageIndex. Its callback appends
 * results to goodsList, the same list GoodsAdapter renders, and then notifies the adapter.
 * pageIndex is the shared state: refresh sets it to 1, load-more increments it, and a failed later
 * page steps it back.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.GoodsAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.GoodsInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment {
    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private GoodsAdapter adapter;
    /**
     * Shared with the adapter by reference. onNext mutates this list before notifying the adapter,
     * so item clicks read the same positions that the grid shows.
     */
    private List<GoodsInfo.MallGoods> goodsList = new ArrayList<>();
    /**
     * One-based page number sent to productList. A failed page above 1 is rolled back, so the next
     * load-more asks for that page again.
     */
    private int pageIndex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.common_list_layout;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.common_list);
        refreshLayout = (PtrFrameLayout) findView(R.id.common_list_ptrframelayout);
        // Two columns. GoodsAdapter pads each item by whether its position is even or odd, which
        // matches this column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new GoodsAdapter(goodsList);
        ListEmptyView listEmptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        listEmptyView.setEmptyIcon(R.mipmap.empty_garden_icon);
        listEmptyView.setEmptyText("暂无相关商品~");
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(listEmptyView);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setLoadMoreEnable(true);
        // Text for the state that loadMoreComplete(false) reports, when no further page is
        // expected.
        refreshLayout.setNoMoreText("横向滑动切换其他分类");

    }

    @Override
    public void initData() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Resetting the page first makes onNext clear goodsList instead of appending, so a
                // pull replaces the whole list.
                pageIndex = 1;
                onMoreClick();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                pageIndex++;
                onMoreClick();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reuses the hosting activity's own intent, so any extras it already carries are
                // forwarded along with type and productId.
                Intent intent = getActivity().getIntent();
                GoodsInfo.MallGoods mallGoods = goodsList.get(position);
                // Type "5" opens the service package screen, and every other type opens the goods
                // detail screen; both get the same extras.
                if (mallGoods.getType().equals("5")) {
                    intent.setClass(getActivity(), ServicePackageDetailActivity.class);
                } else {
                    intent.setClass(getActivity(), GoodsDetailsActivity.class);
                }
                intent.putExtra("type", mallGoods.getType());
                intent.putExtra("productId", mallGoods.getProductId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void lazyLoad() {
        // Initial load uses the current pageIndex, which is 1 on a fresh fragment.
        onMoreClick();
    }

    @Override
    public void onViewClick(View v) {

    }


    private void onMoreClick() {
        // Reads type, couponId and applicableProductType from the fragment arguments, so the
        // fragment must be created with an arguments bundle. The first and fifth parameters are
        // always sent empty.
        ApiRequest.productList("", getArguments().getString("type"), getArguments().getString("couponId"), getArguments().getString("applicableProductType"),
                "", pageIndex, new HttpResultSubscriber<GoodsInfo>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {
                        // Ends the pull indicator on the success path; onError ends it on the
                        // failure path.
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        // Only a later page rolls back. After a failed load of page 3, pageIndex
                        // returns to 2, and loadMoreComplete(true) leaves load-more enabled so the
                        // next attempt asks for page 3 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                            refreshLayout.loadMoreComplete(true);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<GoodsInfo> result) {
                        // "000" is the success code. Any other code shows the server message and
                        // leaves both the list and pageIndex unchanged.
                        if (result.code.equals("000")) {
                            if (pageIndex == 1) {
                                goodsList.clear();
                            }
                            goodsList.addAll(result.data.getMallProductsOuts());
                            // A page of 10 or more items means more may follow. For example, 7
                            // items on page 2 ends paging and shows the no-more text.
                            if (result.data.getMallProductsOuts().size() >= 10) {
                                refreshLayout.loadMoreComplete(true);
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(result.errorMessage);
                        }
                    }
                });

    }

}
