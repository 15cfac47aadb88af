/*
 * Lets the user edit a clinic's tag set: tags passed in by the caller are shown with delete
 * buttons in one flow layout, and tags fetched from the server, followed by an extra editor entry,
 * are shown in another. Tapping a server tag toggles it in or out of the current set, tapping the
 * last entry opens the tag manager, and deleting a shown tag drops it. Three lists track the
 * edits: selectedTags holds the caller's tags still kept, addedTags the tags picked here and
 * removedTags the caller's tags dropped. currentTags is rebuilt from selectedTags and addedTags on
 * every change, and completion sends the whole current set only if something was added or removed.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.app.tag.ManagerTagActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompileClinicTagActivity extends BaseActivity {
    private TagFlowLayout sysTagLayout, labelLayout;
    private TagAdapter<TagBean> sysTagAdapter, labelAdapter;
    /**
     * Once loadSysTags gets either reply, serverTags ends with the editor entry; selectedTags is
     * replaced by the intent's "tag" list in initView2.
     */
    private List<TagBean> serverTags, selectedTags, addedTags, removedTags;
    private LayoutInflater inflater;
    /**
     * Set on completion to the joined ids of removedTags and used there only to tell whether
     * anything was removed.
     */
    private String tagIds = "";
    /**
     * The list handed to labelAdapter; refreshLabelViews refills it in place rather than replacing
     * it.
     */
    private List<TagBean> currentTags = new ArrayList<>();
    private String separator = ",";//id分割线
    private int maxTagCount = 100;


    @Override
    public int getLayoutId() {
        return R.layout.activity_compile_label;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(R.string.compile_tags);//添加的标签界面，可对标签进行管理
        inflater = LayoutInflater.from(context);
        labelLayout = (TagFlowLayout) findView(R.id.compile_label_layout);
        sysTagLayout = (TagFlowLayout) findView(R.id.compile_sys_label);
        serverTags = new ArrayList<>();
        selectedTags = new ArrayList<>();
        addedTags = new ArrayList<>();
        removedTags = new ArrayList<>();

        sysTagAdapter = new TagAdapter<TagBean>(serverTags) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean tagBean) {
                TextView tag = (TextView) inflater.inflate(R.layout.search_label_text, null);
                tag.setText(tagBean.getName());
                //最后一个为编辑标签入口
                if (position >= serverTags.size() - 1) {
                    tag.setBackgroundResource(R.drawable.tag_normal);
                    tag.setTextColor(Color.parseColor("#666666"));
                }
                return tag;
            }
        };
        labelAdapter = new TagAdapter<TagBean>(currentTags) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean tagName) {

                View tag = inflater.inflate(R.layout.patient_label_layout, null);
                ((TextView) tag.findViewById(R.id.label_text)).setText(tagName.getName());

                Button btnDel = (Button) tag.findViewById(R.id.label_del);
                // processClick reads this position back as an index into currentTags to find the
                // tag to delete.
                btnDel.setTag(position);
                setOnClick(btnDel);

                return tag;
            }
        };

        sysTagLayout.setAdapter(sysTagAdapter);
        labelLayout.setAdapter(labelAdapter);
        loadSysTags();
        // The caller passes the kept tags as a serializable List<TagBean> under "tag", replacing
        // the empty list made above; the fetch started by loadSysTags fills serverTags later in
        // its callback.
        selectedTags = (List<TagBean>) getIntent().getSerializableExtra("tag");
        refreshLabelViews();
    }

    @Override
    public void initData() {
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.complete)) {
            @Override
            public void performAction(View v) {
                // Completion only checks whether removedTags or addedTags is non-empty, so a tag
                // added and then toggled off again leaves nothing to send and the screen just
                // closes. Example: the caller passes A and B, the user deletes B and adds C;
                // removed ids hold B's id and added ids hold C's, so the request carries names
                // "A,C" and the ids of A and C.
                tagIds = joinTagIds(removedTags);
                System.out.println("添加标签的Ids:" + addedTags.size());
                String addTagId = joinTagIds(addedTags);
                System.out.println("添加标签的Ids:" + addTagId);
                if (!TextUtils.isEmpty(tagIds) || !TextUtils.isEmpty(addTagId)) {
                    updateClinicTags(joinTagNames(currentTags), joinTagIds(currentTags));
                } else {
                    finish();
                }
            }
        });
        sysTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Every position but the last is a real server tag; the last is the editor entry,
                // which opens the tag manager with request code 10.
                if (position < serverTags.size() - 1) {
                    TagBean tagBean = serverTags.get(position);
                    String tagValue = tagBean.getName();
                    // Presence is tested by name against currentTags, but removal below matches
                    // the server tag object through List.contains and so TagBean.equals. A tag
                    // found in selectedTags is moved to removedTags so completion sees the change.
                    if (!containsTagName(tagValue)) {
                        addedTags.add(tagBean);
                        refreshLabelViews();
                    } else {
                        TagBean tag = serverTags.get(position);
                        if (addedTags.contains(tag)) {
                            addedTags.remove(tag);
                        }
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                            removedTags.add(tag);
                        }
                        refreshLabelViews();
                    }
                } else {
                    Intent compileTagIntent = new Intent(context, ManagerTagActivity.class);
                    startActivityForResult(compileTagIntent, 10);
                }
                return false;
            }
        });
    }

    /**
     * Joins in list order with separator and no trailing comma, e.g. ids 3 and 7 give "3,7"; an
     * empty list gives an empty string, which the completion check relies on.
     */
    private String joinTagIds(List<TagBean> tagValue) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tagValue.size(); i++) {
            TagBean tagBean = tagValue.get(i);
            System.out.println("选择的ID" + tagBean.getTagId());
            if (i == 0) {
                stringBuilder.append("" + tagBean.getTagId());
            } else {
                stringBuilder.append(separator + tagBean.getTagId());
            }
        }
        return stringBuilder.toString();
    }

    private String joinTagNames(List<TagBean> tagValue) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tagValue.size(); i++) {
            TagBean tagBean = tagValue.get(i);
            System.out.println("选择的名称" + tagBean.getName());
            if (i == 0) {
                stringBuilder.append("" + tagBean.getName());
            } else {
                stringBuilder.append(separator + tagBean.getName());
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.label_del:
                // Deleting one of the caller's tags moves it to removedTags; deleting a tag picked
                // here just drops it from addedTags.
                int position = (int) view.getTag();
                TagBean tagName = currentTags.get(position);
                if (addedTags.contains(tagName)) {
                    addedTags.remove(tagName);
                }
                if (selectedTags.contains(tagName)) {
                    selectedTags.remove(tagName);
                    removedTags.add(tagName);
                }
                refreshLabelViews();
                break;
            default:
                break;
        }
    }

    private boolean containsTagName(String tagName) {
        for (TagBean tagBean : currentTags) {
            if (tagBean.getName().equals(tagName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the whole current set as comma-joined name and id strings in the same order, with the
     * stored token. Only code "000" returns RESULT_OK and closes; any other code shows the
     * server's message and keeps the screen open. The parameter tagIds shadows the field of the
     * same name.
     */
    private void updateClinicTags(String tagValue, String tagIds) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tokenId", SharedPrefsUtils.getSharedValue(context, "tokenId", ""));
        map.put("institutionTagId", tagIds);
        map.put("institutionTagName", tagValue);
        ServiceFactory.getInstance().createService(ApiService.class)
                .updateClinicInfo(map)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToastWithDuration(context, "修改失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        super.onNext(result);
                        if (result.code.equals("000")) {
                            ToastUtil.showToastWithDuration(context, "修改成功", Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private void loadSysTags() {
        // Both the success and failure paths put the editor entry last, keeping the rule in
        // sysTagAdapter and the click listener that the final position is the manager link.
        ApiRequest.getClinicTagInfo("2,5", new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Keep the editor entry so the tag manager stays reachable.
                serverTags.clear();
                TagBean tag = new TagBean();
                tag.setName("编辑标签");
                serverTags.add(tag);
                sysTagAdapter.notifyDataChanged();
                ToastUtil.showToastWithDuration(context, "标签加载失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> result) {
                super.onNext(result);
                serverTags.clear();
                // Fetched tags replace any earlier list, and the editor entry is then appended
                // after them.
                serverTags.addAll(result.data);
                TagBean tag = new TagBean();
                tag.setName("编辑标签");
                serverTags.add(tag);
                sysTagAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * Caller tags come first, then tags picked here in the order they were picked.
     */
    private void refreshLabelViews() {
        currentTags.clear();
        currentTags.addAll(selectedTags);
        currentTags.addAll(addedTags);
        labelAdapter.notifyDataChanged();
    }
}
