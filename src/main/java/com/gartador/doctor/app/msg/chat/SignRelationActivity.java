/*
 * Lets the user pick a family relation from the R.array.Kinship string array and returns it to the
 * calling activity. initView2 copies the array into a list backing a simple one-text-per-row
 * adapter. The item click in initData puts the chosen string under the "relation" extra, sets
 * RESULT_OK and finishes. The caller reads that extra in its result handling.
 */
package com.gartador.doctor.app.msg.chat;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SignRelationActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RelationAdapter adapter;
    /**
     * Loaded from resources in initView2; relations holds the same strings in the same order, so a
     * row index maps straight to a kinship entry.
     */
    private String[] kinships;

    private List<String> relations;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_relation;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("关系");
        recyclerView = (RecyclerView) findView(R.id.relation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        relations = new ArrayList<>();
        kinships = getResources().getStringArray(R.array.Kinship);
        for (int i=0;i<kinships.length;i++) {
            relations.add(kinships[i]);
        }
        adapter = new RelationAdapter(relations);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int i) {
                Intent intent = new Intent();
                // The clicked position indexes relations directly, since the adapter shows that
                // list unchanged.
                intent.putExtra("relation", relations.get(i));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    /**
     * Each row is a relation_list_item whose relation_name text is set to the string itself.
     */
    private class RelationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public RelationAdapter(List<String> data) {
            super(R.layout.relation_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String
                item) {
            ((TextView) helper.getView(R.id.relation_name)).setText(item);
        }
    }
}
