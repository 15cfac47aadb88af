/*
 * One tab of the package picker: it lists service packages for its category, optionally filtered
 * by a search key, with a checkbox on each row. The selection lives in the host activity's id
 * list, read here by reference in initView, so the host must be SelectServicePageActivity. Tapping
 * a row's check area flips the item's own checkState and redraws the row, then forwards to
 * onViewClick, which toggles the service id in the host. The host then calls onMoreClick on every
 * tab, so all checkboxes are redrawn from the shared ids. getCheckedServices returns the loaded
 * services whose ids are in that list.
 */
package com.gartador.doctor.app.clinic.serviceManager;

import aio.yftx.library.adapter.BaseQuickAdapter;
import aio.yftx.library.adapter.BaseViewHolder;
import aio.yftx.library.flowlayout.TagFlowLayout;
import aio.yftx.library.http.HttpResult;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.adapter.PackageTagAdapter;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.common.ListEmptyView;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择服务包-列表
 */
public class ServicePackageSelectFragment extends BaseFragment {
    private RecyclerView servicesList;
    private List<ClinicPackageServiceInfo> services = new ArrayList<>();
    private ServiceListAdapter adapter;
    private ListEmptyView emptyView;
    /**
     * An empty category means no filter. The host sets it right after constructing the fragment
     * and before handing it to the pager, so the first load in initView already uses it.
     */
    private String category = "";
    private SelectServicePageActivity activity;
    /**
     * The same list object as the host's selection, not a copy.
     */
    private List<String> selectedIds;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clinic_serivce_package_add_list;
    }

    @Override
    public void initView() {
        servicesList = (RecyclerView) findView(R.id.services_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        servicesList.setLayoutManager(layoutManager);
        services = new ArrayList<>();
        adapter = new ServiceListAdapter(services);
        servicesList.setAdapter(adapter);
        adapter.bindToRecyclerView(servicesList);
        // Inflated without a parent and handed to the adapter to show when the list has no items.
        emptyView = (ListEmptyView) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        emptyView.setEmptyIcon(R.mipmap.empty_book_icon);
        emptyView.setEmptyTitle("空空如也~");
        emptyView.setEmptyText("快点击“新增”添加服务包吧!");
        adapter.setEmptyView(emptyView);

        activity = (SelectServicePageActivity) getActivity();
        selectedIds = activity.getSelectedTags();
        loadServices("");
    }

    @Override
    public void initData() {
        // The fragment itself becomes the listener that the adapter forwards check-area taps to.
        adapter.setItemClickListener(this);
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_type_layout: {
                // The tag is the row's layout position, stored on the check area in convert.
                int position = (Integer) view.getTag();
                // The shared id list is the selection record. It draws the checkbox and feeds
                // getCheckedServices, so every page sees the same selection.
                activity.toggleTag("" + services.get(position).getServiceId());
                break;
            }
        }
    }

    public void onMoreClick() {
        // Called by the host for every tab, possibly before this tab's views exist, while the
        // adapter is still null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks only the services loaded for the current category and key. Ids are compared as
     * strings, so service id 42 matches "42". With no selection list the result is empty.
     */
    public List<ClinicPackageServiceInfo> getCheckedServices() {
        List<ClinicPackageServiceInfo> list = new ArrayList<>();
        for (ClinicPackageServiceInfo info : services) {
            if (selectedIds != null && selectedIds.contains("" + info.getServiceId())) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Loads the packages for this tab's category and the given key; the initial load uses an empty
     * key. Success code "000" replaces the list in place, any other code shows the server's
     * message, and errors are ignored.
     */
    public void loadServices(String key) {
        ApiRequest.getServiceList(category, key, new HttpResultSubscriber<List<ClinicPackageServiceInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HttpResult<List<ClinicPackageServiceInfo>> response) {
                if (response.code.equals("000")) {
                    services.clear();
                    services.addAll(response.data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), response.errorMessage);
                }
            }
        });
    }

    /**
     * Binds each package row and owns the click on its check area, then passes that click on to
     * the fragment.
     */
    private class ServiceListAdapter extends BaseQuickAdapter<ClinicPackageServiceInfo, BaseViewHolder> {
        private TagFlowLayout tagLayout;
        /**
         * Reused for every bound row: cleared and refilled from that row's tag names each time.
         */
        private List<String> tagNames = new ArrayList<>();

        public ServiceListAdapter(List<ClinicPackageServiceInfo> data) {
            super(R.layout.item_clinic_service_add, data);
        }

        View.OnClickListener externalClickListener;

        public void setItemClickListener(View.OnClickListener listener) {
            externalClickListener = listener;
        }

        private View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.img_type_layout: {
                        // mData is the list the adapter was built on, that is, services.
                        int position = (Integer) view.getTag();
                        mData.get(position).setCheckState(!mData.get(position).isCheckState());
                        notifyItemChanged(position);

                        if (externalClickListener != null) {
                            // Runs after the row is redrawn, so the host's toggle and the full
                            // refresh it triggers come last and decide the final checkbox state.
                            externalClickListener.onClick(view);
                        }
                        break;
                    }
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, ClinicPackageServiceInfo item) {
            tagLayout = (TagFlowLayout) helper.getView(R.id.layout_taginfo);

            LinearLayout container = (LinearLayout) helper.getView(R.id.img_type_layout);
            // Stored so the click handlers can find this row's item.
            container.setTag(helper.getLayoutPosition());
            container.setOnClickListener(checkClickListener);
            String tagShortNames = item.getTagShortName();
            boolean tagEmpty = TextUtils.isEmpty(tagShortNames);

            tagLayout.removeAllViews();
            tagNames.clear();
            // Tag short names are comma-separated, so "A,B" yields two tags and an empty value
            // yields none.
            if (!tagEmpty) {
                List<String> tagList = Arrays.asList(tagShortNames.split(","));
                tagNames.addAll(tagList);
            }

            RelativeLayout root = (RelativeLayout) helper.getView(R.id.layout_content);
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            // Built as a copy of the root's current params so only the top margin changes: 1 px
            // above the first row and 12 px above the others.
            RecyclerView.LayoutParams rootLayoutParams = new RecyclerView.LayoutParams(layoutParams);
            if (helper.getAdapterPosition() == 0) {
                rootLayoutParams.setMargins(0, 1, 0, 0);
            } else {
                rootLayoutParams.setMargins(0, 12, 0, 0);
            }
            root.setLayoutParams(rootLayoutParams);

            tagLayout.setAdapter(new PackageTagAdapter(mContext, tagNames));

            helper.setText(R.id.tv_advice_price, "¥" + item.getPrice());
            helper.setText(R.id.tv_service_package_name, item.getName());
            // The cost ratio is shown as a percent, so 15 becomes "15%".
            helper.setText(R.id.tv_service_price, String.valueOf(item.getCostRatio()) + "%");
            helper.setText(R.id.tv_des, TextUtils.isEmpty(item.getProductDesc()) ? "暂无描述" : item.getProductDesc());

            CheckBox checkBox = (CheckBox) helper.getView(R.id.img_type);
            checkBox.setBackgroundResource(R.drawable.checkbox_circle_selector);
            // The checked state comes from the shared id list, not from the item's checkState.
            if (selectedIds.contains("" + item.getServiceId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Not clickable, so taps go to the surrounding check area and its listener.
            checkBox.setClickable(false);

            LinearLayout.LayoutParams checkBoxLayoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
            // Fixed at 16 dp on both sides, converted to pixels for this device.
            checkBoxLayoutParams.height = ViewUtil.dpToPx(mContext, 16);
            checkBoxLayoutParams.width = ViewUtil.dpToPx(mContext, 16);
            checkBox.setLayoutParams(checkBoxLayoutParams);
        }
    }
}
