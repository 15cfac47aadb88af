/*
 * Shows the progress of the signed contract: total, completed and remaining task amounts, an end
 * date and a margin, plus a product list headed by a title row. initView builds the list, its
 * adapter and an empty-state view for the no-contract case. The server request starts from
 * lazyLoad rather than initData, so it runs whenever the base fragment triggers lazy loading. On a
 * "000" response the text views are filled and the spendProducts list is rebuilt in place. The
 * adapter reads that same list directly.
 */
package com.gartador.doctor.app.clinic.income;

import aio.yftx.library.http.HttpResult;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.SpendInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class MineSpendingFragment extends BaseFragment {
    private TextView totalSpendText;
    private TextView overNumberText;
    private TextView lastNumberText;
    private TextView endDateText;
    private TextView marginText;
    private RecyclerView spendList;

    /**
     * The adapter was built on this same list object, so the fragment only clears, refills and
     * notifies it. Replacing the reference would leave the adapter showing the old list.
     */
    private List<SpendInfo.SpendProductBean> spendProducts;
    private SpendProductAdapter adapter;
    private View emptyView;
    private RelativeLayout spendLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_spending;
    }

    @Override
    public void initView() {
        totalSpendText = (TextView) findView(R.id.spend_statistics_total_spend);
        overNumberText = (TextView) findView(R.id.spend_statistics_over_number);
        lastNumberText = (TextView) findView(R.id.spend_statistics_last_number);
        endDateText = (TextView) findView(R.id.spend_statistics_end_date);
        marginText = (TextView) findView(R.id.spend_statistics_margin);
        spendLayout = (RelativeLayout) findView(R.id.spend_layout);
        spendList = (RecyclerView) findView(R.id.spend_list);
        spendList.setLayoutManager(new LinearLayoutManager(getActivity()));
        spendProducts = new ArrayList<>();
        adapter = new SpendProductAdapter(spendProducts);
        // Inflated with no parent, and its icon and tip text are then changed so the empty state
        // reads as "no contract signed yet" instead of the generic default.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_icon);
        imageView.setImageResource(R.mipmap.empty_icon_contract);
        TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText("暂未签订合约");
        adapter.setEmptyView(emptyView);
        adapter.bindToRecyclerView(spendList);
        setOnClick(emptyTip);
    }

    @Override
    public void initData() {

    }

    @Override
    public void lazyLoad() {
        loadContractProgress();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.empty_tip:
                break;
            default:
                break;
        }
    }

    private void loadContractProgress() {
        // A raw Subscriber, so onNext receives Object and casts it to HttpResult<SpendInfo>.
        // Because the cast is unchecked, the generic type is not verified at run time.
        ApiRequest.getContractProgress(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are printed and a short message is shown. The screen keeps whatever it
                // showed before.
                e.printStackTrace();
                ToastUtil.showShortToast("加载失败，请稍后重试");
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult<SpendInfo>) o);
            }

            private void handleResult(HttpResult<SpendInfo> result) {
                // "000" marks success. Any other code shows the server's errorMessage and leaves
                // the texts and list exactly as they were.
                if (result.code.equals("000")) {
                    SpendInfo spendInfo = result.data;
                    // The three task figures and the margin are shown as money with a "¥" prefix.
                    // The end date is shown as the server sent it.
                    totalSpendText.setText("¥" + spendInfo.getTaskNum());
                    overNumberText.setText("¥" + spendInfo.getOverTaskNum());
                    lastNumberText.setText("¥" + spendInfo.getLastTaskNum());
                    endDateText.setText(spendInfo.getEndDate());
                    marginText.setText("¥" + spendInfo.getMargin());
                    // The list is cleared before the product check, so a success response with a
                    // null or empty product list leaves zero rows and the empty view applies.
                    spendProducts.clear();
                    if (spendInfo.getProductOuts() != null && spendInfo.getProductOuts().size() > 0) {
                        // Example: two products from the server give three rows. Index 0 is an
                        // empty SpendProductBean that SpendProductAdapter styles as the header by
                        // position, and indexes 1 and 2 are the products. The header bean is built
                        // through "new SpendInfo().new" because SpendProductBean is an inner class
                        // that needs a SpendInfo instance.
                        SpendInfo.SpendProductBean titleBean = new SpendInfo().new SpendProductBean();
                        spendProducts.add(titleBean);// 添加标题显示数据
                        // The product block is made visible only here, and no branch hides it.
                        // After one non-empty response it therefore stays visible even if a later
                        // response has no products.
                        spendLayout.setVisibility(View.VISIBLE);
                        spendProducts.addAll(spendInfo.getProductOuts());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), result.errorMessage);
                }
            }
        });
    }
}
