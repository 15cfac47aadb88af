/*
 * Shows a two-column grid of hot-sale goods whose data is pushed in from outside through setData;
 * the view makes no request of its own. setData replaces the hotSales list, refreshes the adapter,
 * decides visibility from the item count and then notifies the RefreshHomeListener. Tapping a cell
 * opens GoodsDetailsActivity for that product, and the more link opens MallActivity.
 */
package com.gartador.doctor.app.home;

import aio.yftx.library.adapter.BaseRecyclerAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.adapter.MallGoodsAdapter;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.app.mall.MallActivity;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.RecommendInfo;
import com.gartador.doctor.view.RefreshHomeListener;

import java.util.ArrayList;
import java.util.List;

public class HotSaleView extends FrameLayout implements BaseRecyclerAdapter.OnItemClickListener, View.OnClickListener {

    private Context context;

    private RecyclerView recyclerView;

    private TextView tvTitle, tvMore;
    private MallGoodsAdapter adapter;

    private List<RecommendInfo.HotSale> hotSales;

    private RefreshHomeListener refreshListener;

    public HotSaleView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_hot_sale_view2, this);
        initViews();
    }

    public HotSaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_hot_sale_view2, this);
        initViews();
    }

    public void setRefreshHome(RefreshHomeListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void initViews() {
        // This section's layout keeps its divider line hidden, unlike the article section.
        findViewById(R.id.line).setVisibility(GONE);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMore = (TextView) findViewById(R.id.tvMore);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Two columns, so the 2 or 4 goods that setData allows fill one or two complete rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        tvTitle.setText(context.getString(R.string.hot_sale));
        TextFormatUtil.setBoldText(tvTitle);

        hotSales = new ArrayList<>();
        adapter = new MallGoodsAdapter(hotSales);
        recyclerView.setAdapter(adapter);

        bindListeners();
    }

    /**
     * Counts every item passed to the last setData, including counts such as 3 for which the view
     * is hidden.
     */
    public int getDataSize() {
        return hotSales.size();
    }

    private void bindListeners() {
        tvMore.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMore:
                context.startActivity(new Intent(context, MallActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        // Reads the item from the adapter that reported the click and casts it to HotSale. The
        // product id is passed as it is, and the top category id is turned into a String under the
        // type extra, for example 7 becomes "7".
        RecommendInfo.HotSale hotSale = (RecommendInfo.HotSale) adapter.getItem(position);

        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        intent.putExtra("productId", hotSale.getProductId());
        intent.putExtra("type", String.valueOf(hotSale.getTopCategoryId()));

        context.startActivity(intent);
    }

    public void setData(List<RecommendInfo.HotSale> data) {
        // The list is cleared and refilled in place rather than reassigned, because hotSales is
        // the list handed to the adapter in initViews.
        hotSales.clear();

        // A null argument is treated as an empty list, which the size rule below hides.
        if(data != null){
            hotSales.addAll(data);
        }

        adapter.notifyDataSetChanged();

        // Only an even grid of 2 or 4 goods is shown
        if (hotSales.size() != 2 && hotSales.size() != 4) {
            // A count of 3 or 5 hides the section even though the adapter holds the items.
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        // The listener is told on every call, whether the section ended up visible or hidden.
        if(refreshListener != null){
            refreshListener.onDataChanged();
        }
    }
}
