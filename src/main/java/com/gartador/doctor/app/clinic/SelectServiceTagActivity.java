/*
 * Lets the user choose one service tag and returns it to the caller. The "type" extra picks the
 * source: 1 titles the page for choosing a group and loads tags from the server, while any other
 * value uses two fixed tags, and 2 also titles the page for choosing a kind. Tapping a row stores
 * its position in selectedIndex and redraws the list so only that row shows the check mark. The
 * save action returns the selected TagBean under "tag" with RESULT_OK and finishes, or shows a
 * toast if nothing is chosen.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceTagActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    private List<TagBean> tags;
    /**
     * -1 means no row chosen yet; any other value is a position in tags.
     */
    private int selectedIndex = -1;
    /**
     * Read from the launching intent, and -1 when absent. That value keeps the default title and
     * uses the fixed tags.
     */
    private int type = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_tag;
    }

    @Override
    public void initView2() {
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            titleBar.setTitle("选择人群");
        } else if (type == 2) {
            titleBar.setTitle("选择类型");
        }
        recyclerView = (RecyclerView) findView(R.id.tag_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tags = new ArrayList<>();
        adapter = new TagAdapter(tags);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        // Shown while tags is empty, for example before the server replies or after a failed load.
        adapter.setEmptyView(R.layout.list_empty_view);
        if (type == 1) {
            loadTags();
        } else {
            TagBean tagBean = new TagBean();
            // The fixed tags carry their ids as the strings "1" and "2".
            tagBean.setTagId("1");
            tagBean.setName("家庭医生服务包");
            tags.add(tagBean);
            TagBean tagBean1 = new TagBean();
            tagBean1.setTagId("2");
            tagBean1.setName("私人诊所服务包");
            tags.add(tagBean1);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void initData() {
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.save)) {
            @Override
            public void performAction(View view) {
                // Returns the tag at selectedIndex in the current list.
                if (selectedIndex != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("tag", tags.get(selectedIndex));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, "请选择服务人群", Toast.LENGTH_SHORT);
                }

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                selectedIndex = i;
                // The whole list is redrawn so the previously checked row also hides its mark.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void processClick(View v) {

    }

    private class TagAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {

        public TagAdapter(List<TagBean> data) {
            super(R.layout.select_tag_item, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TagBean tagBean) {
            TextView tagName = (TextView) holder.getView(R.id.tag_name);
            ImageView imageView = (ImageView) holder.getView(R.id.tag_select);
            tagName.setText(tagBean.getName());
            // Compares against the holder's adapter position, so the check follows the stored
            // position.
            if (selectedIndex == holder.getAdapterPosition()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void loadTags() {
        ApiRequest.getClinicTagInfo("3", new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure only shows a toast; the list and the empty view stay as they were.
                ToastUtil.showToastWithDuration(context, "加载失败，请检查网络", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> listHttpResult) {
                // Any code other than "000" leaves the list unchanged and shows no message.
                if (listHttpResult.code.equals("000")) {
                    tags.clear();
                    tags.addAll(listHttpResult.data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
