/*
 * Runs article search. The user types a keyword and presses Enter, or taps a saved history tag,
 * and searchArticles then fetches results page by page into the articles list, which backs a
 * results list with load-more. Up to 10 distinct keywords, newest first, are read from shared
 * preferences at start as one underscore-joined string, shown as tags while the box is empty, and
 * written back in onDestroy. Opening a result records its position so that onActivityResult can
 * apply the like and share counts returned by the detail screen to that row. Every request reads
 * the shared page and keyword fields, and responses for a page that is no longer current are
 * dropped.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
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
import com.gartador.doctor.app.garden.adapter.ArticleSearchAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索资讯
 */

public class GardenSearchActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView cancelText;
    private LinearLayout historyLayout;
    private RecyclerView resultList;
    private ImageView clearHistoryIcon;
    private TagFlowLayout historyFlow;
    /**
     * Holds the newest keyword first and is capped at 10 entries, both when loaded and when Enter
     * adds a term.
     */
    private List<String> history;
    private TagAdapter<String> historyAdapter;

    private ArticleSearchAdapter searchAdapter;

    /**
     * The last submitted search term. searchArticles reads it for every page, including load-more
     * pages.
     */
    private String keyword;
    private List<ArticleInfo.ArticleBean> articles;
    private int page = 1;
    /**
     * The index of the last opened result. onActivityResult uses it to find the row to update.
     */
    private int currentPosition;
    private ConfirmDialog clearDialog;
    private InputMethodManager inputMethodManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_garden_search;
    }

    @Override
    public void initView() {

        searchEdit = (EditText) findView(R.id.garden_search_edit);
        cancelText = (TextView) findView(R.id.garden_search_cancel);
        historyLayout = (LinearLayout) findView(R.id.garden_search_history_layout);
        resultList = (RecyclerView) findView(R.id.garden_search_list);
        clearHistoryIcon = (ImageView) findView(R.id.garden_search_history_clear);
        historyFlow = (TagFlowLayout) findView(R.id.garden_search_history_flow);

        articles = new ArrayList<>();
        resultList.setLayoutManager(new LinearLayoutManager(context));
        searchAdapter = new ArticleSearchAdapter(articles);
        searchAdapter.bindToRecyclerView(resultList);
        // Inflated without a parent so it can be handed to the adapter as its empty view. It
        // appears when a search returns no rows.
        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(context).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_garden_icon);
        emptyView.setEmptyText("没找到相关资讯~");
        searchAdapter.setEmptyView(emptyView);

        // Must run before the listeners in initData are attached, because they read history and
        // historyAdapter.
        loadHistory();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void initData() {
        setOnClick(cancelText);
        setOnClick(clearHistoryIcon);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down half of Enter, so one press does not search twice.
                // Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A repeated term is neither added again nor moved, and a new term goes to
                        // the front. Example: with 10 entries, an 11th term is inserted at index 0
                        // and the removal below drops the oldest entry from the end.
                        if (!history.contains(keyword)) {
                            history.add(0, keyword);
                        }
                        if (history.size() > 10) {
                            history.remove(history.size() - 1);
                        }
                        // A new keyword always starts at page 1, so onNext replaces the earlier
                        // results.
                        page = 1;
                        searchArticles();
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
                // Clearing the box switches back to the history tags. Results stay hidden until
                // the next successful search calls showHistory(false).
                if (TextUtils.isEmpty(s)) {
                    showHistory(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page advances first. onSearchFailed steps it back if this request fails, so
                // the same page is requested again.
                page++;
                searchArticles();
            }
        }, resultList);

        searchAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openArticle(position);
            }
        });
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.garden_search_cancel:
                finish();
                break;
            case R.id.garden_search_history_clear:
                // The dialog is created on the first tap and reused on later taps.
                if (clearDialog == null) {
                    clearDialog = new ConfirmDialog(context, "确定清除搜索历史吗？", new ConfirmDialog.ConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // Clears both the stored string and the in-memory list. onDestroy
                                // skips saving when history is empty, so the empty stored value
                                // stays in place.
                                SharedPrefsUtils.putSharedValue(context, "garden_search_history", "");
                                history.clear();
                                historyAdapter.notifyDataChanged();
                                clearDialog.dismiss();
                            }
                        }
                    });
                    clearDialog.setSubmitText("清除");
                }
                clearDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Entries are joined with underscores, for example [b, a] is saved as b_a, and loadHistory
        // splits on the same character. An empty history writes nothing here, so the stored value
        // is left unchanged.
        if (history.size() > 0) {
            String value = "";
            for (String s : history) {
                if (!TextUtils.isEmpty(value)) {
                    value = value + "_" + s;
                } else {
                    value = s;
                }
            }
            SharedPrefsUtils.putSharedValue(context, "garden_search_history", value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only rows of item type 1 are updated from the returned extras. The row is the one
            // openArticle recorded in currentPosition.
            if (articles.get(currentPosition).getItemType() == 1) {
                if (requestCode == 100) {
                    if (data != null) {
                        ArticleInfo.ArticleBean bean = articles.get(currentPosition);
                        // A count of 0, or a missing count extra, still adds one share, while a
                        // positive count adds that many. Example: a shareNum of 5 with a count of
                        // 3 becomes 8.
                        int num = data.getIntExtra("count", 0);
                        if (num == 0) {
                            // 增加转发总数
                            bean.setShareNum(bean.getShareNum() + 1);
                        } else {
                            bean.setShareNum(num + bean.getShareNum());
                        }
                    }
                } else if (requestCode == 101) {
                    ArticleInfo.ArticleBean bean = articles.get(currentPosition);
                    if (data == null) {
                        System.out.println("data 为空");
                        return;
                    }
                    // A value of "1" adds a like and sets the liked mark. Any other non-empty
                    // value subtracts a like and clears the mark. A missing or empty value leaves
                    // likes unchanged.
                    String isLike = data.getStringExtra("like");
                    if (!TextUtils.isEmpty(isLike)) {
                        bean.setLikesNum("1".equals(isLike) ? bean.getLikesNum() + 1 : bean.getLikesNum() - 1);
                        bean.setIsLike("1".equals(isLike) ? 1 : 0);
                    }
                    int num = data.getIntExtra("count", 0);
                    if (num == 0) {
                        // 增加转发总数
                        bean.setShareNum(bean.getShareNum() + 1);
                    } else {
                        bean.setShareNum(num + bean.getShareNum());
                    }
                }
                // Redraws only this row so the updated counters show.
                searchAdapter.notifyItemChanged(currentPosition);
            }
        }
    }

    private void showHistory(boolean isShow) {
        if (isShow) {
            historyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            // Redraws the tags, because history may have gained a keyword since they were last
            // drawn.
            historyAdapter.notifyDataChanged();
        } else {
            historyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载历史记录
     */
    private void loadHistory() {
        history = new ArrayList<>();
        String h = (String) SharedPrefsUtils.getSharedValue(context, "garden_search_history", "");
        if (!TextUtils.isEmpty(h)) {
            String[] his = h.split("_");
            history.addAll(Arrays.asList(his));
            // Keeps only the first 10 stored terms, which are the newest because new terms are
            // saved at the front.
            if (history.size() >= 10) {
                history = history.subList(0, 10);
            }
        } else {
            // Nothing is stored, so the history section is hidden from the start.
            historyLayout.setVisibility(View.GONE);
        }

        historyAdapter = new TagAdapter<String>(history) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.sys_label_text, null);
                view.setText(s);
                return view;
            }
        };
        historyFlow.setAdapter(historyAdapter);
        historyFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                searchEdit.setText(history.get(position));
                searchEdit.setSelection(history.get(position).length());
                keyword = history.get(position);
                // Hides the keyboard, because the search starts straight from the tag without
                // further typing.
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                page = 1;
                searchArticles();
                return false;
            }
        });
    }

    /**
     * 打开资讯
     *
     * @param position 资讯索引
     */
    private void openArticle(int position) {
        MobclickAgent.onEvent(context, "garden_article_detail");

        currentPosition = position;
        ArticleInfo.ArticleBean bean = articles.get(position);
        // The read count is raised locally so the row updates without a reload.
        bean.setReadNum(bean.getReadNum() + 1);
        searchAdapter.notifyItemChanged(position);
        // An item of type 2 in category 12 opens the video player. Everything else opens the
        // detail screen with request code 101, and onActivityResult applies the result that screen
        // returns.
        if (bean.getItemType() == 2 && bean.getCategoryId() == 12) {
            Intent intent = new Intent(context, ArticleVideoActivity.class);
            intent.putExtra("article", bean);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ArticleDetailsActivity.class);
            intent.putExtra("article", bean);
            if (bean.getItemType() == 2 && bean.getCategoryId() == 12) {
                intent.putExtra("type", 3);
            } else {
                // Type 1 articles receive a type extra of 2. Other types are sent with no type
                // extra.
                if (bean.getItemType() == 1) {
                    intent.putExtra("type", 2);
                }
            }
            startActivityForResult(intent, 101);
        }
    }

    /*************************************** net ********************************************/

    /**
     * 查询资讯
     */
    private void searchArticles() {
        // Captures the page this request is for, so a late response for a page that has since
        // changed can be recognised.
        final int requestPage = page;
        ApiRequest.getSearchArticles(keyword, page, new HttpResultSubscriber<ArticleInfo>() {
            @Override
            public void onError(Throwable ex) {
                onSearchFailed(requestPage);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(HttpResult<ArticleInfo> result) {
                super.onNext(result);
                // Drops the response if page has moved since the request was sent. Example: a
                // load-more for page 3 that is answered after a new search has reset page to 1.
                if (requestPage != page) {
                    return;
                }
                // A response whose code is not "000" is handled the same way as a request error.
                if (!result.code.equals("000")) {
                    onSearchFailed(requestPage);
                }
                if (result.code.equals("000")) {
                    showHistory(false);
                    if (page == 1) {
                        articles.clear();
                    }
                    articles.addAll(result.data.getRecords());
                    searchAdapter.setKeyword(keyword);
                    // Fewer than 10 records ends load-more, while a full page of 10 keeps it
                    // available.
                    if (result.data.getRecords().size() < 10) {
                        searchAdapter.loadMoreEnd();
                    } else {
                        searchAdapter.loadMoreComplete();
                    }
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Uses the same staleness check as onNext. A failed load-more steps page back by one so the
     * next attempt fetches that page again. On page 1 nothing is rolled back, so the previous
     * results stay on screen.
     */
    private void onSearchFailed(int requestPage) {
        if (requestPage != page) {
            return;
        }
        if (page > 1) {
            page--;
            searchAdapter.loadMoreFail();
        }
    }
}
