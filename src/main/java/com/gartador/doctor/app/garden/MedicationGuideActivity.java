/*
 * Lists the child labels under the label passed in the intent, titles the screen with that label's
 * name, and opens a label's article list when it is tapped. loadLabels runs once from initView and
 * shows a loading dialog from the start of the request until a result or an error arrives. It
 * replaces the whole labels list with the response.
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
import com.gartador.doctor.app.garden.adapter.LabelAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.LabelBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药指南
 */

public class MedicationGuideActivity extends BaseActivity {

    private TitleBar labelTitleBar;
    private RecyclerView list;

    /**
     * The list handed to the adapter. loadLabels clears and refills it in place.
     */
    private List<LabelBean> labels;
    private LabelAdapter adapter;

    private LabelBean label;

    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    public void initView() {

        labelTitleBar = (TitleBar) findView(R.id.title_bar);
        list = (RecyclerView) findView(R.id.common_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The caller must supply a label extra, because the next line reads from it directly.
        label = (LabelBean) getIntent().getSerializableExtra("label");
        labelTitleBar.setTitle(label.getLabelName());

        loadingDialog = new LoadingDialog(this, "数据加载中...");

        labels = new ArrayList<>();
        adapter = new LabelAdapter(labels);
        adapter.bindToRecyclerView(list);
        adapter.setEmptyView(R.layout.list_empty_view);
        list.setAdapter(adapter);

        // Called from initView after the adapter exists, so onNext has a list and an adapter to
        // fill.
        loadLabels();
    }

    @Override
    public void initData() {
        labelTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the article list for the tapped child label and passes the whole bean
                // along.
                LabelBean bean = (LabelBean) adapter.getItem(position);
                Intent intent = new Intent(MedicationGuideActivity.this, ArticleListActivity.class);
                intent.putExtra("label", bean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    /*************************************** net ********************************************/

    /**
     * 加载分类标签
     */
    private void loadLabels() {
        // The parent label id is sent as a string.
        ApiRequest.getLabels(4, "" + label.getLabelId(), new HttpResultSubscriber<List<LabelBean>>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // Dismisses the dialog on error too, so it does not stay on screen after a failed
                // request.
                loadingDialog.dismiss();
            }

            @Override
            public void onNext(HttpResult<List<LabelBean>> result) {
                super.onNext(result);
                loadingDialog.dismiss();
                // Replaces the list instead of appending, since this screen loads all labels in
                // one request without paging.
                labels.clear();
                labels.addAll(result.data);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
