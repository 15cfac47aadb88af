/*
 * Shows a refreshable list of sub-labels fetched for one label id, and opens a medication-guide
 * screen for the row that is tapped. initView reads the ids from the fragment arguments and wires
 * the RecyclerView to an adapter that shares the labels list. initData hooks pull-to-refresh to
 * lazyLoad and sets the click handler. lazyLoad replaces the shared list's contents in place and
 * notifies the adapter, so the list handed to the adapter must stay the same object. initData and
 * lazyLoad both use the views and adapter created in initView, so initView has to run first.
 */
package com.gartador.doctor.app.garden;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.garden.adapter.LabelAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.LabelBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

public class LabelListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private PtrFrameLayout refreshLayout;

    private LabelAdapter adapter;
    /**
     * Backing list shared with the adapter; it is refilled in place rather than reassigned, so the
     * adapter keeps seeing the current rows.
     */
    private List<LabelBean> labels;
    private int labelId;
    private int parentId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_health_science_type;
    }

    @Override
    public void initView() {
        // The argument keys "first" and "second" match the ones LabelFragmentPagerAdapter writes,
        // and each falls back to 0 when absent.
        parentId = getArguments().getInt("first", 0);
        labelId = getArguments().getInt("second", 0);
        recyclerView = findView(R.id.common_list);
        refreshLayout = findView(R.id.common_list_ptrframelayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        labels=new ArrayList<>();
        adapter = new LabelAdapter(labels);
        // setEmptyView by layout id inflates against the bound RecyclerView, so bindToRecyclerView
        // must come first; the empty view shows whenever labels is empty, including before the
        // first response.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.list_empty_view);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout refreshView) {
                lazyLoad();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The position refers to the tapped row, so getItem returns the matching
                // LabelBean, which is passed whole under the "label" extra.
                LabelBean labelBean = (LabelBean) baseQuickAdapter.getItem(i);
                Intent intent = new Intent(getActivity(), MedicationGuideActivity.class);
                intent.putExtra("label", labelBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void lazyLoad() {
        // The first argument is the fixed value 3, and labelId is sent as its decimal string, so 7
        // becomes "7".
        ApiRequest.getLabels(3, labelId + "", new HttpResultSubscriber<List<LabelBean>>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Ends the refresh animation on failure as well, leaving the current rows
                // untouched.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult<List<LabelBean>> listHttpResult) {
                super.onNext(listHttpResult);
                refreshLayout.refreshComplete();
                // Clearing then adding replaces the old rows with the response; an empty response
                // leaves the list empty, so the empty view appears.
                labels.clear();
                labels.addAll(listHttpResult.data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewClick(View view) {

    }
}
