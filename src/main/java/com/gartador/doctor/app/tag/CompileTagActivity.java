/*
 * Edits the tags attached to a patient, or picks tags for a caller when no patientId extra is
 * given. loadTagList fetches clinic tags of types "1,2" into tagList and appends a synthetic entry
 * with no id that opens ManagerTagActivity. When a patientId is given, it then chains
 * loadPatientTags to fill selectedTags. Clicking a listed tag toggles it in selectedTags, which a
 * second layout shows with delete buttons, and refreshSelectedState maps selectedTags back to
 * highlighted positions in tagList. The complete action joins the selected ids and either saves
 * them to the server or returns the list in the result intent.
 */
package com.gartador.doctor.app.tag;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.FlowTagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

public class CompileTagActivity extends BaseActivity {

    private TagFlowLayout tagLayout;
    private TagFlowLayout sysTagLayout;
    private LayoutInflater inflater;
    private Set<Integer> selectedPositions;
    private List<TagBean> tagList;
    private FlowTagAdapter<TagBean> sysTagAdapter;
    private FlowTagAdapter<TagBean> selectedTagAdapter;
    /**
     * Empty or null means pick mode: nothing is loaded or saved for a patient, and the result
     * carries the chosen tags instead.
     */
    private String patientId="";
    /**
     * Shared by reference with selectedTagAdapter, so changes appear after notifyDataChanged.
     * Items are the objects from tagList or from the patient-tag response.
     */
    private List<TagBean> selectedTags = new ArrayList<>();
    private String separator=",";

    @Override
    public int getLayoutId() {
        return R.layout.activity_compile_label;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(R.string.compile_tags);
        inflater = LayoutInflater.from(context);
        patientId=getIntent().getStringExtra("patientId");
        tagLayout = (TagFlowLayout) findView(R.id.compile_label_layout);
        sysTagLayout = (TagFlowLayout) findView(R.id.compile_sys_label);
        tagList = new ArrayList<>();
        sysTagAdapter = new FlowTagAdapter<TagBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean tagBean) {
                TextView tv = (TextView) inflater.inflate(R.layout.search_label_text, null);
                tv.setText(tagBean.getName());
                // the last entry opens the tag editor
                if (position >= tagList.size() - 1) {
                    // Only this last entry gets the plain background and gray text, which sets it
                    // apart from the real tags.
                    tv.setBackgroundResource(R.drawable.tag_normal);
                    tv.setTextColor(Color.parseColor("#666666"));
                }
                return tv;
            }
        };
        selectedTagAdapter = new FlowTagAdapter<TagBean>(selectedTags) {

            @Override
            public View getView(FlowLayout parent, int position, TagBean tagBean) {
                View view = inflater.inflate(R.layout.patient_label_layout, null);
                TextView tv = (TextView) view.findViewById(R.id.label_text);
                tv.setText(tagBean.getName());
                Button delBt = (Button) view.findViewById(R.id.label_del);
                // The row's index is stored on the delete button so that processClick can remove
                // that exact item.
                delBt.setTag(position);
                setOnClick(delBt);
                return view;
            }
        };
        sysTagLayout.setAdapter(sysTagAdapter);
        tagLayout.setAdapter(selectedTagAdapter);
        loadTagList();
    }

    @Override
    public void initData() {
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.complete)) {

            @Override
            public void performAction(View v) {
                String tagIds = joinTagIds(selectedTags);
                if (TextUtils.isEmpty(tagIds)) {
                    // An empty selection is sent as "-1" rather than an empty string, for example
                    // after the user has removed every tag.
                    tagIds = "-1";
                }
                System.out.println("添加标签的Ids:" + tagIds);
                if (!TextUtils.isEmpty(patientId)) {
                    saveTags(tagIds);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("tags", (Serializable) selectedTags);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        sysTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Every position but the last is a real tag and toggles its membership in
                // selectedTags by id. The last position is the editor entry and opens
                // ManagerTagActivity with request code 10.
                if (position < tagList.size() - 1) {
                    TagBean bean = tagList.get(position);
                    String id = bean.getTagId();
                    if (isTagSelected(id)) {
                        for (TagBean b : selectedTags) {
                            if (b.getTagId().equals(id)) {
                                selectedTags.remove(b);
                                // Breaking right after the removal stops the for-each from
                                // advancing over the changed list, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    } else {
                        selectedTags.add(bean);
                    }
                    selectedTagAdapter.notifyDataChanged();
                } else {
                    Intent intent = new Intent(context, ManagerTagActivity.class);
                    startActivityForResult(intent, 10);
                }
                return false;
            }
        });
    }

    /**
     * Joins ids with the separator and adds no trailing comma. Ids "3" and "7" give "3,7", one id
     * gives "3", and an empty list gives "", which performAction replaces with "-1".
     */
    private String joinTagIds(List<TagBean> tags) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            TagBean bean = tags.get(i);
            System.out.println("选择的ID" + bean.getTagId());
            if (i == 0) {
                sb.append("" + bean.getTagId());
            } else {
                sb.append(separator + bean.getTagId());
            }
        }
        return sb.toString();
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.label_del:
                // The cast unboxes to int, so remove(int) deletes by index rather than searching
                // for an Integer object.
                int position = (int) view.getTag();
                selectedTags.remove(position);
                selectedTagAdapter.notifyDataChanged();
                // Recomputes the highlights so the removed tag is no longer marked in the system
                // tag layout.
                refreshSelectedState();
                break;
        }
    }

    /**
     * Linear scan comparing ids with equals. Each selected tag must carry a non-null id.
     */
    private boolean isTagSelected(String id) {
        for (TagBean b : selectedTags
                ) {
            if (b.getTagId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void saveTags(String tags) {
        loadingDialog.show();
        // The raw Subscriber receives the response as an Object, and onNext casts it to HttpResult
        // before the code is checked.
        ApiRequest.updateTagInfo(patientId, tags, new Subscriber() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, e.toString(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Object o) {
                handleResult((HttpResult) o);
            }
            public void handleResult(HttpResult response) {
                // Code "000" is the only success path: it confirms, sets RESULT_OK for the caller
                // and closes. Any other code shows the server message and keeps the screen open
                // for another try.
                if (response.code.equals("000")) {
                    ToastUtil.showToastWithDuration(context, "保存成功", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToastWithDuration(context, response.errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Runs only after loadTagList succeeds with a patientId, and it dismisses the loading dialog
     * that loadTagList left showing. An error or a code other than "000" closes the activity.
     */
    private void loadPatientTags() {
        ApiRequest.getTagList(patientId, new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                e.printStackTrace();
                ToastUtil.showToastWithDuration(context, e.toString(), Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> response) {
                super.onNext(response);
                if (response.code.equals("000")) {
                    // The server list replaces the selection wholesale, so a reload drops any
                    // toggles that were not saved.
                    selectedTags.clear();
                    selectedTags.addAll(response.data);
                    selectedTagAdapter.notifyDataChanged();
                    refreshSelectedState();
                } else {
                    finish();
                }
            }
        });
    }

    private void loadTagList() {
        loadingDialog.show();
        ApiRequest.getClinicTagInfo("1,2",new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showToastWithDuration(context, e.toString(), Toast.LENGTH_SHORT);
                // Without the patient's tags, 完成 would save an empty selection over them.
                if (!TextUtils.isEmpty(patientId)) finish();
            }

            @Override
            public void onNext(HttpResult<List<TagBean>> response) {
                super.onNext(response);
                if (!response.code.equals("000")) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(patientId)) finish();
                    return;
                }
                // With a patient, the dialog stays up through the chained patient-tag request. It
                // is dismissed here only when no patient is involved.
                if (!TextUtils.isEmpty(patientId)) {
                    loadPatientTags();
                }else{
                    loadingDialog.dismiss();
                }
                // The list is cleared and refilled in place because sysTagAdapter holds this same
                // list.
                tagList.clear();
                tagList.addAll(response.data);
                // The appended bean has a name but no id, so refreshSelectedState never matches it
                // and onTagClick treats its position as the editor entry.
                TagBean bean = new TagBean();
                bean.setName("编辑标签");
                tagList.add(bean);
                sysTagAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * 更新恢复已选标签的选中状态
     */
    private void refreshSelectedState() {
        if (selectedPositions == null) {
            selectedPositions = new HashSet<>();
        }
        selectedPositions.clear();
        // Compares every listed tag with every selected one and skips empty ids. With tagList ids
        // [a, b, c] plus the editor entry and a selection of [c], the set becomes {2}.
        for (int i = 0; i < tagList.size(); i++) {
            TagBean bean = tagList.get(i);
            for (TagBean selected : selectedTags) {
                if (!TextUtils.isEmpty(bean.getTagId()) && !TextUtils.isEmpty(selected.getTagId())) {
                    if (bean.getTagId().equals(selected.getTagId())) {
                        selectedPositions.add(i);
                    }
                }
            }
        }
        sysTagAdapter.setSelectedList(selectedPositions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ManagerTagActivity sets RESULT_OK after a successful add or delete. The reload then also
        // refetches the patient's tags when a patientId is present.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            loadTagList();
        }
    }
}
