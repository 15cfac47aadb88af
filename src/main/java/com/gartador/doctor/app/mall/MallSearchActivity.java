/*
 * Searches mall goods by keyword and shows the results in a paged two-column grid. While the box
 * is empty it instead shows up to six past keywords, kept in shared preferences under
 * "good_search_history" as one "_"-joined string. loadSearchHistory reads that string at setup and
 * onDestroy writes the list back. Pressing Enter or tapping a history tag sets keyword and pageNo
 * and calls searchGoods. searchGoods remembers the keyword and page it asked for and ignores
 * replies that no longer match, so a slow old reply cannot overwrite newer results.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.mall.adapter.GoodsAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.GoodsInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MallSearchActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView cancelText;
    private LinearLayout historyLayout;
    private RecyclerView resultList;
    private ImageView clearHistoryIcon;
    private TagFlowLayout historyFlow;
    private GoodsAdapter goodsAdapter;
    private ImageView backIcon;

    /**
     * Holds the keyword of the latest search; searchGoods compares its captured copy against this
     * to drop stale replies.
     */
    private String keyword;

    /**
     * The adapter is built on this list, and searchGoods clears and extends it in place before
     * notifying.
     */
    private List<GoodsInfo.MallGoods> goodsList;

    /**
     * Keeps keywords newest first, capped at six. After loading, it may be a subList view of the
     * parsed list; add and remove still work on that view.
     */
    private List<String> historyList;

    private TagAdapter<String> historyAdapter;

    private ConfirmDialog clearDialog;

    private InputMethodManager inputMethodManager;

    /**
     * Current results page, starting at 1; load-more advances it, and a failed later page steps it
     * back.
     */
    private int pageNo = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_garden_search;
    }

    @Override
    public void initView2() {

        searchEdit = findView(R.id.garden_search_edit);
        cancelText = findView(R.id.garden_search_cancel);
        historyLayout = findView(R.id.garden_search_history_layout);
        resultList = findView(R.id.garden_search_list);
        clearHistoryIcon = findView(R.id.garden_search_history_clear);
        historyFlow = findView(R.id.garden_search_history_flow);
        backIcon = findView(R.id.garden_search_back);

        goodsList = new ArrayList<>();
        resultList.setLayoutManager(new GridLayoutManager(context, 2));
        goodsAdapter = new GoodsAdapter(goodsList);
        // bindToRecyclerView attaches the adapter to the grid, which the adapter's load-more and
        // empty view rely on.
        goodsAdapter.bindToRecyclerView(resultList);

        // The adapter shows this view whenever goodsList is empty after a refresh, for example
        // when a search finds nothing.
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(context).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_garden_icon);
        emptyView.setEmptyText("没找到相关商品~");
        goodsAdapter.setEmptyView(emptyView);

        loadSearchHistory();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.garden_search_cancel:
                finish();
                break;
            case R.id.garden_search_history_clear:
                if (clearDialog == null) {
                    clearDialog = new ConfirmDialog(context, "确定清除搜索历史吗？", new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isSubmit) {
                            if (isSubmit) {
                                // Confirming stores an empty history string, empties the in-memory
                                // list and redraws the tags; onDestroy skips writing an empty
                                // list, so the stored value stays empty.
                                SharedPrefsUtils.putSharedValue(context, "good_search_history", "");
                                historyList.clear();
                                historyAdapter.notifyDataChanged();
                                clearDialog.dismiss();
                            }
                        }
                    });
                    clearDialog.setSubmitText("清除");
                }
                clearDialog.show();
                break;
            case R.id.garden_search_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Joins the list front to back with "_". Example: ["b","a"] becomes "b" after the first
        // item and "b_a" after the second, so loadSearchHistory rebuilds the same newest-first
        // order.
        if (historyList.size() > 0) {
            String useHistory = "";
            for (String item : historyList) {
                if (!TextUtils.isEmpty(useHistory)) {
                    item = useHistory + "_" + item;
                }
                useHistory = item;
            }
            SharedPrefsUtils.putSharedValue(context, "good_search_history", useHistory);
        }
    }

    /**
     * Toggle history view.
     */
    private void toggleHistoryView(boolean isShowHistory) {
        // Showing history swaps the back icon for the cancel text. Hiding it only switches to the
        // grid; a successful search swaps the two icons back.
        if (isShowHistory) {
            backIcon.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            historyAdapter.notifyDataChanged();
        } else {
            historyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load search history.
     */
    private void loadSearchHistory() {
        historyList = new ArrayList<>();
        String recordStr = (String) SharedPrefsUtils.getSharedValue(context, "good_search_history", "");
        if (!TextUtils.isEmpty(recordStr)) {
            // Example: the stored "x_y_z" gives [x, y, z]. Only the first six entries are kept,
            // and a stored empty value hides the history section.
            String[] records = recordStr.split("_");
            historyList.addAll(Arrays.asList(records));
            if (historyList.size() >= 6) {
                historyList = historyList.subList(0, 6);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }

        // Each tag inflates a label view for its keyword. Because the adapter holds historyList,
        // changes to the list appear after notifyDataChanged.
        historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position,
                            String name) {
                View mView = LayoutInflater.from(context)
                        .inflate(R.layout.good_label_text, null);
                TextView tv = mView.findViewById(R.id.search_label_name);
                tv.setText(name);
                return mView;
            }
        };
        historyFlow.setAdapter(historyAdapter);
        historyFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tap fills the box, puts the cursor at the end, hides the keyboard and searches
                // from page 1; the tapped keyword keeps its place in the history.
                searchEdit.setText(historyList.get(position));
                searchEdit.setSelection(historyList.get(position).length());
                keyword = historyList.get(position);
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                pageNo = 1;
                searchGoods();
                return false;
            }
        });
    }

    @Override
    public void initData() {
        setOnClick(cancelText);
        setOnClick(clearHistoryIcon);
        setOnClick(backIcon);
        //搜索
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN for Enter is handled, so one press starts one search. The text
                // is used untrimmed. A new keyword goes to the front and the oldest is dropped
                // past six; an existing keyword is not moved. Returning false lets the key event
                // carry on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        if (!historyList.contains(keyword)) {
                            historyList.add(0, keyword);
                        }
                        if (historyList.size() > 6) {
                            historyList.remove(historyList.size() - 1);
                        }
                        pageNo = 1;
                        searchGoods();
                    }
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box brings history back. Typed text does nothing until Enter is
                // pressed.
                if (TextUtils.isEmpty(s)) {
                    toggleHistoryView(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        goodsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances the page before requesting; a failure rolls it back so the next
                // load-more retries the same page.
                pageNo++;
                searchGoods();
            }
        }, resultList);

        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The position indexes goodsList. Type "5" opens ServicePackageDetailActivity and
                // any other type opens GoodsDetailsActivity, each given the type and productId.
                GoodsInfo.MallGoods mallGoods = goodsList.get(position);
                if (mallGoods.getType().equals("5")) {
                    intent.setClass(context, ServicePackageDetailActivity.class);
                } else {
                    intent.setClass(context, GoodsDetailsActivity.class);
                }
                intent.putExtra("type", mallGoods.getType());
                intent.putExtra("productId", mallGoods.getProductId());
                startActivity(intent);
            }
        });

    }

    private void searchGoods() {
        // These copies identify which search this reply belongs to; a later Enter, tag tap or
        // load-more changes the fields before the reply arrives.
        final String requestKeyword = keyword;
        final int requestPage = pageNo;
        // Only the keyword and page are sent; the other four filters are empty strings.
        ApiRequest.productList(keyword, "", "", "", "", pageNo, new HttpResultSubscriber<GoodsInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (!TextUtils.equals(requestKeyword, keyword) || requestPage != pageNo) {
                    return;
                }
                // A failed later page undoes the increment and marks load-more as failed so it can
                // be retried. A failed page 1 leaves the screen unchanged.
                if (requestPage > 1) {
                    pageNo--;
                    goodsAdapter.loadMoreFail();
                }
            }

            @Override
            public void onNext(HttpResult<GoodsInfo> httpResult) {
                if (!TextUtils.equals(requestKeyword, keyword) || requestPage != pageNo) {
                    return;
                }
                if (httpResult.code.equals("000")) {
                    toggleHistoryView(false);
                    // Page 1 replaces the results and later pages append. A reply with fewer than
                    // six rows ends load-more: for example, 4 rows end it, while 6 keep it open.
                    if (requestPage == 1) {
                        goodsList.clear();
                    }
                    goodsList.addAll(httpResult.data.getMallProductsOuts());
                    if (httpResult.data.getMallProductsOuts().size() < 6) {
                        goodsAdapter.loadMoreEnd();
                    } else {
                        goodsAdapter.loadMoreComplete();

                    }
                    goodsAdapter.notifyDataSetChanged();
                    // Results are on screen, so the back icon replaces the cancel text, reversing
                    // the swap made by toggleHistoryView(true).
                    backIcon.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.GONE);
                } else {
                    ToastUtil.showLongToast(httpResult.errorMessage);
                }
            }
        });
    }
}
