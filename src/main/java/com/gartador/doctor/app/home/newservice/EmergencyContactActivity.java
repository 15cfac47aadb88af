/*
 * Shows the kinship names from a string array as a single-choice list and returns the chosen one
 * to the caller. The activity field selectedPosition holds the choice: the launching intent seeds
 * it, row clicks change it, and the adapter reads it whenever rows are bound. Saving puts the
 * relation text and the position in the result and finishes the activity. initData attaches
 * listeners to the adapter built in initView2, so it must run after it.
 */
package com.gartador.doctor.app.home.newservice;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactActivity extends BaseActivity {

    /**
     * Index into relations of the checked row; -1 means nothing is chosen.
     */
    private int selectedPosition = -1;
    private RecyclerView relationList;
    private List<String> relations;
    private String[] relationArray;
    private RelationAdapter relationAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_relation;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("紧急联系人");
        // When the caller passes back an earlier result's position, that row shows its check mark
        // again on reopening.
        selectedPosition = getIntent().getIntExtra("position", -1);
        relationList = (RecyclerView) findView(R.id.relation_list);
        relationList.setLayoutManager(new LinearLayoutManager(context));
        relations = new ArrayList<>();
        relationArray = getResources().getStringArray(R.array.Kinship);
        for (int i = 0; i < relationArray.length; i++) {
            relations.add(relationArray[i]);
        }
        relationAdapter = new RelationAdapter(relations);
        relationList.setAdapter(relationAdapter);
    }

    @Override
    public void initData() {
        relationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the checked row again clears the choice, and tapping another row moves
                // it; tapping row 2 twice leaves -1.
                if (selectedPosition != position) {
                    selectedPosition = position;
                } else {
                    selectedPosition = -1;
                }
                // Every row is rebound because both the old and the new checked row need
                // redrawing.
                relationAdapter.notifyDataSetChanged();
            }
        });

        titleBar.addAction(new TitleBar.TextAction(getString(R.string.save)) {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent();
                // With no choice the result carries an empty relation and position -1, so the
                // caller can tell a cleared choice apart.
                if (selectedPosition != -1) {
                    intent.putExtra("relation", relations.get(selectedPosition));
                } else {
                    intent.putExtra("relation", "");
                }
                intent.putExtra("position", selectedPosition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public void processClick(View v) {

    }

    private class RelationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public RelationAdapter(List<String> data) {
            super(R.layout.contact_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {
            TextView relationName = helper.getView(R.id.relation_name);
            ImageView relationCheck = helper.getView(R.id.relation_check);
            relationName.setText(s);
            // The mark and text colour follow the activity's selectedPosition, not any state kept
            // in the row itself.
            if (selectedPosition == helper.getLayoutPosition()) {
                relationCheck.setVisibility(View.VISIBLE);
                relationName.setTextColor(context.getResources().getColor(R.color.common_text_color));
            } else {
                relationName.setTextColor(context.getResources().getColor(R.color.color_title));
                relationCheck.setVisibility(View.GONE);
            }
        }
    }
}
