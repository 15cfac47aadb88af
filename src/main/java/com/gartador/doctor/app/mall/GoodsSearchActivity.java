/*
 * Lists mall goods in a two-column paged grid, filtered by an optional keyword, coupon id and
 * product type, and opens a detail screen for a tapped item. The coupon name from the intent
 * becomes the search hint, and couponId and applicableProductType are sent with every request.
 * loadGoods is the only loader. The enter key restarts it at page 1 with a new keyword, and the
 * load-more listener asks for the next page; both share the pageNo field.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.GoodsAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.GoodsInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索
 */
public class GoodsSearchActivity extends BaseActivity  implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnLoadMoreListener {
    // 视图元素
    private ImageView backButton;//返回按钮
    private EditText searchEdit;//搜索框
    private RecyclerView goodsRecycler;//商品列表
    // 适配器
    private GoodsAdapter goodsAdapter;
    // 实体
    private List<GoodsInfo.MallGoods> goods;
    // 数据
    private String keyword = "";//搜索关键字
    /**
     * One-based page number; set back to 1 for a new search and moved back by one when a later
     * page fails.
     */
    private int pageNo = 1;
    private String goodsName = "";
    private String couponId = "";
    /**
     * -1 means no type filter and is sent to the server as an empty string.
     */
    private int productType = -1;
    private LoadingDialog requestDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_search;
    }

    @Override
    public void initView2() {
        if (getIntent().hasExtra("goodsName")) {
            goodsName = getIntent().getStringExtra("goodsName");
        }
        if (getIntent().hasExtra("couponId")) {
            couponId = getIntent().getStringExtra("couponId");
        }
        if (getIntent().hasExtra("applicableProductType")) {
            productType = getIntent().getIntExtra("applicableProductType", -1);
        }
        requestDialog = new LoadingDialog(this, "正在请求数据...");
        backButton = (ImageView) findView(R.id.iv_back);
        searchEdit = (EditText) findView(R.id.edit_search);
        goodsRecycler = (RecyclerView) findView(R.id.recyclerView);
        goodsRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        // The coupon name is only a hint; keyword stays empty, so the first load is not filtered
        // by it.
        if(!TextUtils.isEmpty(goodsName)){
            searchEdit.setHint(goodsName);
        }
        goods = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(goods);
        goodsRecycler.setAdapter(goodsAdapter);
        goodsAdapter.bindToRecyclerView(goodsRecycler);
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(context).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_garden_icon);
        emptyView.setEmptyText("没找到相关商品~");
        goodsAdapter.setEmptyView(emptyView);
        // The first page loads right away, before initData attaches the listeners.
        loadGoods();

    }

    @Override
    public void initData() {
        goodsAdapter.setOnItemClickListener(this);
        goodsAdapter.setOnLoadMoreListener(this, goodsRecycler);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //搜索商品
                    pageNo = 1;
                    // All spaces are removed before searching, so a keyword typed with spaces is
                    // sent as one run of characters.
                    keyword = searchEdit.getText().toString().replace(" ", "");
                    loadGoods();
                    // Both branches return false, so this listener does not consume the key event.
                    return false;
                }
                return false;
            }

        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


        // 商品列表点击跳转到详情
        GoodsInfo.MallGoods item = (GoodsInfo.MallGoods) adapter.getItem(position);
        Intent intent = new Intent();
        // Type "5" opens the service package screen and any other type opens the goods detail
        // screen; both get the type and productId.
        if(item.getType().equals("5")){
            intent.setClass(context, ServicePackageDetailActivity.class);

        }else {
            intent.setClass(context, GoodsDetailsActivity.class);

        }
        intent.putExtra("type", item.getType());
        intent.putExtra("productId", item.getProductId());


        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // 滑动加载更多
        pageNo++;
        loadGoods();
    }

    private void loadGoods() {
        ApiRequest.productList(keyword, "", couponId, productType == -1 ? "" : String.valueOf(productType), "", pageNo, new HttpResultSubscriber<GoodsInfo>() {
            @Override
            public void onStart() {
                requestDialog.show();
            }

            @Override
            public void onCompleted() {
                requestDialog.dismiss();
            }

            @Override
            public void onError(Throwable e1) {
                e1.printStackTrace();
                requestDialog.dismiss();
                // A failed later page undoes the increment so the next scroll retries the same
                // page; a failed first page only closes the dialog.
                if (pageNo > 1) {
                    pageNo--;
                    goodsAdapter.loadMoreFail();
                }

            }

            @Override
            public void onNext(HttpResult<GoodsInfo> result) {
                if (result.code.equals("000")) {
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNo == 1) {
                        goods.clear();
                    }
                    goods.addAll(result.data.getMallProductsOuts());
                    // A page with fewer than 10 goods is taken as the last: 7 results end loading
                    // more, while 10 keep it open.
                    if (result.data.getMallProductsOuts().size() < 10) {
                        goodsAdapter.loadMoreEnd();
                    } else {
                        goodsAdapter.loadMoreComplete();
                    }
                    goodsAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showLongToast(result.errorMessage);
                }
            }
        });
    }

    @Override
    public void processClick(View v) {

    }
}
