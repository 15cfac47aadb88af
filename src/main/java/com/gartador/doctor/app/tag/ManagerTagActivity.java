/*
 * Lists the clinic's type "2" tags in a RecyclerView with a header row and lets the user add or
 * delete them on the server. Clicks from the header and from each row's delete button reach
 * processClick. processClick either deletes the row's tag or opens a reused AddTagDialog, whose
 * callback calls addTag. A successful add or delete sets RESULT_OK and reloads the list through
 * loadTagList, so the caller can refresh its own copy when this screen closes.
 */
package com.gartador.doctor.app.tag;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.app.dialog.AddTagDialog;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ManagerTagActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayout topView;
    private List<TagBean> tagList;
    private TagAdapter adapter;
    /**
     * Created on the first add click and reused after that, keeping the same listener.
     */
    private AddTagDialog addDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_manager_tag;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("编辑标签");
        recyclerView = (RecyclerView) findView(R.id.manager_tag_list);
        // The header is inflated without a parent, and its click listener is set in initData.
        topView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.manager_tag_top, null);
        tagList = new ArrayList<>();
        adapter = new TagAdapter(tagList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.addHeaderView(topView);
        recyclerView.setAdapter(adapter);
        loadTagList();
    }

    @Override
    public void initData() {
        setOnClick(topView);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.manager_tag_delete:
                // For example, the button on the first tag row carries 1, which gives tagList
                // index 0.
                int deletePos = (int) view.getTag();
                // the header view occupies the first position
                deleteTag(tagList.get(deletePos - 1).getTagId() + "");
                break;
            case R.id.manager_tag_add:
                if (addDialog == null) {
                    addDialog = new AddTagDialog(context, R.style.custom_dialog, new AddTagDialog.TagAddListener() {
                        @Override
                        public void onTagAdded(String name, String content) {
                            addTag(name, content);
                        }
                    });
                }
                addDialog.show();
                break;
        }
    }

    private void loadTagList() {
        // Only type "2" tags are loaded here. Errors show a toast, and any code other than "000"
        // returns silently, so the previous list stays on screen.
        ApiRequest.getClinicTagInfo("2",new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToastWithDuration(context, "加载标签失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> response) {
                super.onNext(response);
                if (!response.code.equals("000")) {
                    return;
                }
                // The list is refilled in place because TagAdapter was built on this same list,
                // and notifyDataSetChanged then redraws the rows below the header.
                tagList.clear();
                tagList.addAll(response.data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void addTag(String name, String content) {
        // The raw Subscriber receives the response as an Object, and onNext casts it to
        // HttpResult.
        ApiRequest.addClinicTag(name, content, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToastWithDuration(context, "添加标签失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }
            public void handleResult(HttpResult response) {
                // Only code "000" confirms, marks the result and reloads. Other codes end silently
                // with no toast.
                if (response.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "添加标签成功", Toast.LENGTH_SHORT);
                    // RESULT_OK lets CompileTagActivity, which starts this screen with request
                    // code 10, reload its tag list when this screen returns.
                    setResult(Activity.RESULT_OK);
                    loadTagList();
                }
            }
        });
    }

    private void deleteTag(String id) {
        ApiRequest.deleteClinicTag(id, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToastWithDuration(context, "删除标签失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }
            public void handleResult(HttpResult response) {
                // Only code "000" shows a toast, sets the result and reloads. Other codes and
                // errors leave the list as it is.
                if (response.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "删除标签成功", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                    loadTagList();
                }
            }
        });
    }

    /**
     * Binds each tag row to its name and delete button, and the button clicks reach the activity's
     * processClick through setOnClick.
     */
    private class TagAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {

        public TagAdapter(List<TagBean> data) {
            super(R.layout.manager_tag_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TagBean item) {
            TextView tagName = (TextView) helper.getView(R.id.manager_tag_name);
            Button deleteBt = (Button) helper.getView(R.id.manager_tag_delete);
            // getLayoutPosition includes the header row, which is why processClick subtracts one.
            deleteBt.setTag(helper.getLayoutPosition());
            setOnClick(deleteBt);
            tagName.setText(item.getName());
            setOnClick(deleteBt);
        }
    }
}
