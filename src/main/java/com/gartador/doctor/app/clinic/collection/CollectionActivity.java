/*
 * Lists the user's collected articles with pull-to-refresh and paged load-more, opens an article
 * on tap, and removes checked articles through the delete bar. One page counter drives every
 * fetch: refresh resets it to 1, load-more increments it, and a failed load-more steps it back.
 * Page 1 results replace the list, while later pages append to it. The adapter works on this same
 * list, and getSelectedIds collects the check flags stored on its beans. After a successful
 * removal, the list is reloaded from page 1.
 */
package com.gartador.doctor.app.clinic.collection;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.pulltorefresh.loadmore.OnLoadMoreListener;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章收藏
 */
public class CollectionActivity extends BaseActivity {

    private List<ArticleInfo.ArticleBean> articles;
    private RecyclerView recyclerView;
    private ArticleCollectionAdapter adapter;
    /**
     * 1-based page index for the next request; every load reads it, so it must be set before
     * calling loadCollections.
     */
    private int page = 1;
    private PtrFrameLayout ptrLayout;
    private LinearLayout deleteLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    public void initView() {
        titleBar.setTitle(getString(R.string.mine_collection));
        recyclerView = (RecyclerView) findView(R.id.collection_list);
        deleteLayout = (LinearLayout) findView(R.id.collection_delete);
        articles = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ArticleCollectionAdapter(articles);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        ListEmptyView listEmptyView = (ListEmptyView) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        listEmptyView.setEmptyIcon(R.mipmap.empty_view_statistical);
        listEmptyView.setEmptyTitle("暂无收藏数据");
        listEmptyView.setEmptyText("");
        adapter.setEmptyView(listEmptyView);
        ptrLayout = (PtrFrameLayout) findView(R.id.collection_list_ptrframelayout);
        ptrLayout.setPullToRefresh(true);
        // Both gestures are enabled here; the handlers that act on them are registered in
        // initData.
        ptrLayout.setLoadMoreEnable(true);
        // The first fetch uses page 1 from the field initializer.
        loadCollections();
    }

    @Override
    public void initData() {
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The counter is reset before loading, so onNext clears the list instead of
                // appending page 1 again.
                page = 1;
                loadCollections();
            }
        });
        ptrLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The counter is incremented before the request; onError decrements it again, so
                // the same page is retried next time.
                page++;
                loadCollections();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArticleInfo.ArticleBean article = (ArticleInfo.ArticleBean) adapter.getItem(position);
                Intent intent = new Intent(CollectionActivity.this, ArticleDetailsActivity.class);
                intent.putExtra("article", article);
                startActivity(intent);
            }
        });
        setOnClick(deleteLayout);
    }

    @Override
    public void processClick(View view) {
        if (view.getId() == R.id.collection_delete) {
            // An empty id string is handled inside cancelCollections with a prompt and is not
            // sent.
            cancelCollections(getSelectedIds());
        }
    }

    /**
     * Joins the IDs of checked articles with underscores, for example "12_15". Returns an empty string
     * when none are checked.
     */
    public String getSelectedIds() {
        String ids = "";
        for (ArticleInfo.ArticleBean article : articles) {
            if (article.isChecked()) {
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids + "_" + article.getArticleId();
                } else {
                    ids = ids + article.getArticleId();
                }
            }
        }
        return ids;
    }

    private void loadCollections() {
        ApiRequest.getCollectArticles(-1, page, new HttpResultSubscriber<ArticleInfo>() {
            @Override
            public void onCompleted() {
                // Ends the refresh indicator on success; onError ends it separately.
                ptrLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                // Only a failed load-more rolls the page back and keeps load-more enabled; a
                // failed page 1 leaves the list as it was.
                if (page > 1) {
                    page--;
                    ptrLayout.loadMoreComplete(true);
                }
                ptrLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> result) {
                super.onNext(result);
                // Only code "000" updates the list; any other code leaves the list and the
                // load-more state unchanged.
                if (result.code.equals("000")) {
                    if (page == 1) {
                        // Page 1 clears the list first, so a refresh or a reload after deletion
                        // replaces the earlier rows and their check marks.
                        articles.clear();
                    }
                    articles.addAll(result.data.getRecords());
                    // 满一页(10条)时才允许继续加载
                    if (result.data.getRecords().size() >= 10) {
                        ptrLayout.loadMoreComplete(true);
                    } else {
                        ptrLayout.loadMoreComplete(false);
                    }
                    // Rebinds all rows, which also reapplies each article's check state.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void cancelCollections(String colId) {
        // An empty string means nothing is checked, so the user is prompted and no request is
        // made.
        if (TextUtils.isEmpty(colId)) {
            ToastUtil.showToast(context, "请先选择内容");
        } else {
            // The dialog is shown while the request runs and is dismissed on both completion and
            // error.
            loadingDialog.show();
            ApiRequest.cancelCollection(colId, new HttpResultSubscriber() {
                @Override
                public void onCompleted() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onNext(HttpResult result) {
                    super.onNext(result);
                    if (result.code.equals("000")) {
                        // Reloading from page 1 drops the removed articles and discards the old
                        // beans, and with them their check marks.
                        page = 1;
                        loadCollections();
                    }
                }
            });
        }
    }
}
