/*
 * Lets the user pick one reason from a fixed list and cancel an order whose id and operate type
 * come from the launching intent. The reason list is a single-choice RecyclerView, and
 * selectedReason tracks the selected row by index. On a success code the activity broadcasts the
 * order-list refresh action that MyOrderActivity's receiver reloads on, then returns RESULT_OK and
 * finishes.
 */
package com.gartador.doctor.app.mall.order;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class OrderCancelActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private String[] reasonTexts = {"我不想要了", "信息填写错误，重新拍", "卖家缺货", "同城见面交易", "其他原因"};

    private List<String> reasonList;
    private ReasonAdapter reasonAdapter;
    /**
     * Index into reasonList. It starts at 0, so the first reason is sent if the user picks
     * nothing.
     */
    private int selectedReason = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_cancel;
    }

    @Override
    public void initView2() {
        recyclerView = (RecyclerView) findView(R.id.order_cancel_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        reasonList = Arrays.asList(reasonTexts);
        reasonAdapter = new ReasonAdapter(reasonList);
        recyclerView.setAdapter(reasonAdapter);
    }

    @Override
    public void initData() {
        setOnClick(findView(R.id.order_cancel));
        setOnClick(findView(R.id.order_cancel_btn));

        reasonAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Redrawing all rows lets convert clear the old check and set the new one, so
                // exactly one row stays checked.
                selectedReason = position;
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.order_cancel:
                finish();
                break;
            case R.id.order_cancel_btn:
                // If the extras are missing, orderId falls back to -1 and operateType to 0, and
                // these values are sent to the server as they are.
                cancelOrder(getIntent().getIntExtra("orderId", -1), getIntent().getIntExtra("operateType", 0));
                break;
        }
    }

    private class ReasonAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public ReasonAdapter(List<String> data) {
            super(R.layout.cancel_reason_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.reason_name, item);
            // The row's layout position is compared with selectedReason, so the check follows the
            // index rather than the text.
            if (helper.getLayoutPosition() == selectedReason) {
                helper.setChecked(R.id.reason_check, true);
            } else {
                helper.setChecked(R.id.reason_check, false);
            }
        }
    }

    private void cancelOrder(int orderId, int operateType) {
        loadingDialog.show();
        // The reason sent is the text at selectedReason, not its index.
        ApiRequest.removeOrder(orderId, operateType, reasonList.get(selectedReason), new Subscriber() {
            @Override
            public void onCompleted() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showLongToast("操作失败，请重试");
            }

            @Override
            public void onNext(Object o) {
                handleCancelResult((HttpResult) o);
            }

            @Override
            public void onStart() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            public void handleCancelResult(HttpResult result) {
                // Any other code does nothing here, so the screen stays open.
                if (result.code.equals("000")) {
                    ToastUtil.showLongToast("操作成功");
                    Intent intent = new Intent();
                    intent.setAction("com.gartador.refresh.order.list");
                    // MyOrderActivity's receiver does not read the index extra. It reloads every
                    // page on the action alone.
                    intent.putExtra("index", 0);
                    sendBroadcast(intent);

                    // RESULT_OK lets a caller that started this screen for a result refresh as
                    // well.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }
}
