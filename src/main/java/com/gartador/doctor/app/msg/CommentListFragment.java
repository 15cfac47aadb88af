/*
 * Shows the doctor's comment list, fetched from the server page by page, with pull-to-refresh and
 * load-more at the bottom. initView builds the list and its empty view and requests page 1.
 * initData adds the item click handler, a load-more listener that asks for pageIndex + 1, and a
 * refresh handler that goes back to page 1. loadComments parses each response into the shared
 * comments list that the adapter displays, and records the page number only after a successful
 * response. Tapping a comment opens the article or question it belongs to and marks the comment
 * read in memory.
 */
package com.gartador.doctor.app.msg;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.msg.adapter.CommentAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.CommentBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private List<CommentBean> comments;

    /**
     * Last page loaded successfully. A failed load leaves it unchanged, so the next load-more asks
     * for the same page again.
     */
    private int pageIndex = 1;
    String questionUrl = "https://portal.example/page/doctorClient/questionDetail.html?id=%s";
    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_handle;
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.layout_refresh);
        recyclerView = findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        comments = new ArrayList<>();
        adapter = new CommentAdapter(comments);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter.bindToRecyclerView(recyclerView);

        ListEmptyView emptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_view_statistical);
        emptyView.setEmptyTitle("暂无评论");
        emptyView.setEmptyText("");
        adapter.setEmptyView(emptyView);

        // The first page is requested here, not in lazyLoad (which is empty), so it loads as soon
        // as the view is built.
        loadComments(pageIndex);
    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadComments(pageIndex + 1);
            }
        }, recyclerView);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 1 makes loadComments clear the list before adding the new records.
                pageIndex = 1;
                loadComments(pageIndex);
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
        CommentBean comment = (CommentBean) adapter1.getItem(position);
        // Type 0 opens the article screen with only the article id filled in. Type 1 opens the
        // question page in a web view, with the article id formatted into questionUrl. Both pass
        // commentId as a string. Any other type opens nothing but is still marked read.
        if (comment.getType() == 0) {
            Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
            ArticleInfo.ArticleBean article = new ArticleInfo().new ArticleBean();
            article.setArticleId(comment.getArticleId());
            intent.putExtra("article", article);
            intent.putExtra("commentId", String.valueOf(comment.getCommentId()));
            getActivity().startActivity(intent);
        }
        if (comment.getType() == 1) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("commentId", String.valueOf(comment.getCommentId()));
            intent.putExtra("url", String.format(questionUrl, String.valueOf(comment.getArticleId())));
            intent.putExtra("webType", 2);
            startActivity(intent);
        }
        // The read flag changes only in memory, and only this row is redrawn.
        if (comment.getReplyUserIsRead() == 0) {
            comment.setReplyUserIsRead(1);
            adapter.notifyItemChanged(position);
        }
    }

    private void loadComments(final int page) {
        ApiRequest.getDoctorCommentList(page, new HttpSubscriber() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Both the refresh header and the load-more footer are reset on error, because the
                // request may have come from either one.
                refreshLayout.refreshComplete();
                adapter.loadMoreFail();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                super.onNext(httpResult);
                if (httpResult.code.equals("000")) {
                    try {
                        // Clearing happens only after a successful response, so a failed refresh
                        // leaves the old rows on screen.
                        if (page == 1) comments.clear();
                        // data is turned back into JSON text with Gson so that the records array
                        // can be read with org.json.
                        JSONObject object = new JSONObject(new Gson().toJson(httpResult.data));
                        JSONArray jsonArray = object.optJSONArray("records");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CommentBean comment = CommentBean.parseBean(jsonArray.optJSONObject(i));
                                comments.add(comment);
                            }
                            // A page with fewer than 10 records, for example 7, counts as the last
                            // one and turns load-more off. A page of exactly 10 keeps it on, so
                            // one more request is made after a final full page.
                            if (jsonArray.length() < 10) {
                                adapter.loadMoreEnd();
                            }else {
                                adapter.loadMoreComplete();
                            }
                        }
                        pageIndex = page;
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
