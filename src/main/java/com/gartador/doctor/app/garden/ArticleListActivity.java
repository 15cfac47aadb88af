/*
 * Lists the articles under the label passed in the "label" extra and opens ArticleDetailsActivity
 * for a tapped row. initView2 sets up the list and title from the label, then loadArticles fetches
 * page 1 for the label id. The response replaces the shared list that backs the adapter.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.ArticleTitleAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.LabelBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ArticleListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TitleBar listTitleBar;
    /**
     * The adapter holds this same list, so it is changed in place and the adapter is then
     * notified.
     */
    private List<ArticleInfo.ArticleBean> articles;
    private ArticleTitleAdapter adapter;
    private int page = 1;
    private LoadingDialog loadingDialog;
    private LabelBean label;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    public void initView2() {
        listTitleBar = (TitleBar) findView(R.id.title_bar);
        recyclerView = (RecyclerView) findView(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The label is required, as its name sets the title and its id filters the query.
        label = (LabelBean) getIntent().getSerializableExtra("label");
        listTitleBar.setTitle(label.getLabelName());

        loadingDialog = new LoadingDialog(this, "数据加载中...");

        articles = new ArrayList<>();
        adapter = new ArticleTitleAdapter(articles);
        recyclerView.setAdapter(adapter);
        loadArticles();
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int pos) {
                ArticleInfo.ArticleBean articleBean = (ArticleInfo.ArticleBean) baseAdapter.getItem(pos);
                Intent intent = new Intent(ArticleListActivity.this, ArticleDetailsActivity.class);
                // Opened with startActivity, so no result returns here.
                intent.putExtra("article", articleBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void processClick(View v) {
    }

    /**
     * The dialog is shown on start and dismissed on error or response. The list is cleared before
     * adding, so each load replaces the rows instead of appending.
     */
    private void loadArticles() {
        ApiRequest.getArticles(2, label.getLabelId(), page, new HttpResultSubscriber<ArticleInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<ArticleInfo> result) {
                super.onNext(result);
                loadingDialog.dismiss();
                articles.clear();
                articles.addAll(result.data.getRecords());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
