/*
 * Shows a filter sheet at the bottom of the activity, dimming the window while it is open and
 * restoring it on dismiss. The constructor builds fixed single-choice groups for the page type,
 * then asynchronously appends server-supplied groups to the same list the RecyclerView adapter
 * shows. Each row renders one group as a tag flow. Tag callbacks write the current choices into
 * the status fields, which the confirm button hands to the listener and the reset button clears.
 * Because titles and groups are read by row position, they must always grow together.
 */
package com.gartador.doctor.view;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.flowlayout.TagView;
import aio.yftx.library.http.HttpResult;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.util.LogUtil;
import com.gartador.doctor.entity.SearchContentBean;
import com.gartador.doctor.http.ApiRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 统一的高级检索弹窗
 */
public class SuperSearchPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Each row is the option pair for one single-choice group; initViews picks rows by page type,
     * and tapping the first option of a pair yields 1, the second 0.
     */
    private String[][] optionLabels = {{"已购买", "未购买"}, {"已注册", "未注册"}, {"门诊", "义诊"}};
    private List<String> titles;
    private List<List<String>> options;
    private Button resetButton;
    private Button sureButton;
    private RecyclerView list;
    private SearchGroupAdapter adapter;
    private OnSearchConfirmListener listener;
    /**
     * One list of tag items per row, index-aligned with titles; the adapter is given this same
     * list, so appending to it and notifying is how the server groups appear.
     */
    private List<List<SearchContentBean>> groups;
    private Gson gson;

    // 最后选定的状态值:
    private int registerStatus = -1;
    /**
     * Integer statuses use -1 for no choice in that group; the string fields hold comma-joined ids
     * and stay empty while nothing is selected.
     */
    private int categoryType = -1;
    private int purchaseStatus = -1;
    private String serviceType = "";
    private String tags = "";
    private String operations = "";

    // 标志是首页还是患者页还是服务包页面
    private PageType pageType = PageType.HOME;

    // 单选的组数
    private int singleSelectCount = -1;

    /**
     * The order matters: initViews creates titles, groups and the adapter that the load callback
     * appends to and notifies, and bindListeners needs the buttons that initViews looks up.
     */
    public SuperSearchPopup(Activity activity, PageType type) {
        this.pageType = type;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        contentView = inflater.inflate(R.layout.pop_super_sreach, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setFocusable(true);
        gson = new Gson();
        groups = new ArrayList<>();
        setAnimationStyle(R.style.PopSreachAnimStyle);
        initViews();
        bindListeners();
        loadLabelAndServicePacks();
    }

    public void setListener(OnSearchConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 获取标签及操作项
     */
    private void loadLabelAndServicePacks() {
        // The response arrives later, after the fixed groups are already shown; any server groups
        // are then appended below them.
        ApiRequest.getLabelAndServicePack(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown, so the popup keeps just its fixed
                // single-choice groups.
                LogUtil.debug("getLabelAndServicePack error:" + e);
                Toast.makeText(activity, "标签及服务包加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                HttpResult result = (HttpResult) o;

                try {
                    // The response data is re-serialized to JSON text so org.json can read its
                    // keys; getString throws JSONException when a key is absent, which lands in
                    // the catch below.
                    JSONObject object = new JSONObject(gson.toJson(result.data));
                    String tagMessages = object.getString("tagMessages");
                    String pageMessage = object.getString("pageMessage");
                    String taskStatus = object.getString("taskStatus");

                    // 任务状态:
                    if (pageType == PageType.HOME && !TextUtils.isEmpty(taskStatus) && taskStatus.contains("[")) {
                        List<SearchContentBean> nameList = new ArrayList<>();
                        JSONArray nameArray = new JSONArray(taskStatus);
                        for (int i = 0; i < nameArray.length(); i++) {
                            nameList.add(gson.fromJson(nameArray.get(i).toString(), SearchContentBean.class));
                        }
                        // Adding to groups and titles in the same step keeps them aligned, since
                        // convert looks the title up by row position.
                        groups.add(nameList);
                        titles.add("操作");
                    }

                    // 标签的json串:
                    if (!TextUtils.isEmpty(tagMessages) && tagMessages.contains("[")) {
                        List<SearchContentBean> nameList = new ArrayList<>();
                        JSONArray nameArray = new JSONArray(tagMessages);
                        for (int i = 0; i < nameArray.length(); i++) {
                            nameList.add(gson.fromJson(nameArray.get(i).toString(), SearchContentBean.class));
                        }
                        groups.add(nameList);
                        titles.add("标签");
                    }

                    // 服务包的json串:
                    if (!TextUtils.isEmpty(pageMessage) && pageMessage.contains("[")) {
                        // Each array element is parsed separately into a SearchContentBean; an
                        // empty array still adds a group with no tags.
                        List<SearchContentBean> nameList = new ArrayList<>();
                        JSONArray nameArray = new JSONArray(pageMessage);
                        for (int i = 0; i < nameArray.length(); i++) {
                            nameList.add(gson.fromJson(nameArray.get(i).toString(), SearchContentBean.class));
                        }
                        groups.add(nameList);
                        titles.add("服务包类型");
                    }
                    // A single notify after all appends rebinds every row, including the new
                    // groups.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        list = (RecyclerView) contentView.findViewById(R.id.super_search_list);
        resetButton = (Button) contentView.findViewById(R.id.super_search_reset);
        sureButton = (Button) contentView.findViewById(R.id.super_search_sure);

        titles = new ArrayList<>();
        options = new ArrayList<>();

        // singleSelectCount equals the number of fixed groups added for the page, so exactly those
        // leading rows become single-choice.
        switch (pageType) {
            case HOME:
                singleSelectCount = 3;
                titles.add("购买状态");
                titles.add("注册状态");
                titles.add("类型");

                options.add(Arrays.asList(optionLabels[0]));
                options.add(Arrays.asList(optionLabels[1]));
                options.add(Arrays.asList(optionLabels[2]));
                break;
            case PATIENT:
                singleSelectCount = 2;
                titles.add("购买状态");
                titles.add("注册状态");

                options.add(Arrays.asList(optionLabels[0]));
                options.add(Arrays.asList(optionLabels[1]));
                break;
            case SERVICE:
                singleSelectCount = 1;
                titles.add("注册状态");
                options.add(Arrays.asList(optionLabels[1]));
                break;
        }

        // Replaces the list made in the constructor; the adapter is built with this instance, so
        // later appends must go to this field.
        groups = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            List<SearchContentBean> childs = new ArrayList<>();
            for (int j = 0; j < options.get(i).size(); j++) {
                SearchContentBean bean = new SearchContentBean();
                bean.setName(options.get(i).get(j));
                childs.add(bean);
            }
            groups.add(childs);
        }

        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SearchGroupAdapter(groups);
        list.setAdapter(adapter);
        // Lets the list scroll together with its parent while the popup's height wraps its
        // content.
        list.setNestedScrollingEnabled(true);
    }

    private void bindListeners() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied in showAtLocation2, whether the popup closes by
                // confirm, back or outside touch.
                setWindowAlpha(1.0f);
            }
        });
        resetButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Dims the activity window, then anchors the popup to the bottom of the window that holds the
     * given view.
     */
    public void showAtLocation2(View view) {
        setWindowAlpha(0.5f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.super_search_reset) {
            resetFilters();
        } else if (v.getId() == R.id.super_search_sure) {
            // Arguments follow the listener's order: categoryType fills houseStatus and the
            // operations ids fill taskStatus. A listener must be set through setListener before
            // confirm is tapped.
            listener.onConfirm(purchaseStatus, registerStatus, tags, serviceType, categoryType, operations);
        }
    }

    /**
     * 重置所有选择
     */
    public void resetFilters() {
        registerStatus = -1;
        purchaseStatus = -1;
        categoryType = -1;
        tags = "";
        operations = "";
        serviceType = "";
        // Clears the stored choices, then rebinds every row so each flow layout receives a fresh
        // tag adapter.
        adapter.notifyDataSetChanged();
    }

    public interface OnSearchConfirmListener {
        void onConfirm(int purchaseStatus, int registerStatus, String tags, String services, int houseStatus, String taskStatus);
    }

    public enum PageType {
        HOME, PATIENT, SERVICE;
    }

    private class SearchGroupAdapter extends BaseQuickAdapter<List<SearchContentBean>, BaseViewHolder> {

        public SearchGroupAdapter(List<List<SearchContentBean>> data) {
            super(R.layout.super_search_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final List<SearchContentBean> list) {
            final TagFlowLayout flowLayout = helper.getView(R.id.super_search_tag);
            TextView name = helper.getView(R.id.super_search_name);
            name.setText(titles.get(helper.getLayoutPosition()));
            // Rows below singleSelectCount are the fixed option pairs; everything after them came
            // from the server.
            if (helper.getLayoutPosition() < singleSelectCount) {
                // 前几组为单选
                flowLayout.setMaxSelectCount(1);
                flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                        TagView tc = (TagView) view;
                        int flagValue = -1;
                        if (tc.isChecked()) {
                            // For example, checking the first tag of the purchase row gives
                            // purchaseStatus 1, checking the second gives 0, and unchecking either
                            // sets it back to -1.
                            flagValue = i == 0 ? 1 : 0;
                        }
                        // The target field is chosen by the row's title text, so the titles used
                        // in initViews must match these strings exactly.
                        if (titles.get(helper.getLayoutPosition()).equals("购买状态")) {
                            purchaseStatus = flagValue;
                        } else if (titles.get(helper.getLayoutPosition()).equals("注册状态")) {
                            registerStatus = flagValue;
                        } else if (titles.get(helper.getLayoutPosition()).equals("类型")) {
                            categoryType = flagValue;
                        }
                        return false;
                    }
                });
            } else {
                flowLayout.setMaxSelectCount(-1);
                flowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                        String mTags = "";
                        // Selected positions become item ids joined by commas in the set's
                        // iteration order; for example, positions holding ids 5 and 9 give "5,9",
                        // and an empty set gives "".
                        Integer[] set = selectPosSet.toArray(new Integer[0]);
                        for (int i = 0; i < set.length; i++) {
                            if (i == 0) {
                                mTags += list.get(set[i]).getId();
                            } else {
                                mTags += "," + list.get(set[i]).getId();
                            }
                        }
                        LogUtil.debug("tags:" + mTags);
                        // The title decides which field receives the joined ids; titles not listed
                        // here leave every field unchanged.
                        if (titles.get(helper.getLayoutPosition()).equals("操作")) {
                            operations = mTags;
                        } else if (titles.get(helper.getLayoutPosition()).equals("标签")) {
                            tags = mTags;
                        } else if (titles.get(helper.getLayoutPosition()).equals("服务包类型")) {
                            serviceType = mTags;
                        }
                    }
                });
            }

            flowLayout.setAdapter(new TagAdapter<SearchContentBean>(list) {
                @Override
                public View getView(FlowLayout parent, int position, SearchContentBean content) {
                    TextView title = (TextView) inflater.inflate(R.layout.search_label_text, null);
                    // Service pack items display their service name, while all other groups
                    // display the item name.
                    if (titles.get(helper.getLayoutPosition()).equals("服务包类型")) {
                        title.setText(content.getServiceName());
                    } else {
                        title.setText(content.getName());
                    }
                    return title;
                }
            });
        }
    }
}
