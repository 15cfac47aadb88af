/*
 * Shows the doctor's clinic profile page: avatar, name and clinic name at the top, two grids of
 * menu entries, and fixed rows that open related screens. loadDoctorInfo fetches the profile. It
 * runs from initView, from pull-to-refresh, from the local "action_institute_changed" broadcast,
 * and when the doctor, member or clinic info screens return RESULT_OK. Each successful load fills
 * the header and stores the institute id, institute name and doctor type in shared preferences. It
 * then rebuilds both menus from the returned doctor type and broadcasts the profile inside the
 * app. Grid taps are routed by menu item id through onMenuClick, and row taps by view id through
 * onViewClick.
 */
package com.gartador.doctor.app.clinic;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.tablayout.widget.MsgView;
import aio.yftx.library.view.TitleBar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.collection.CollectionActivity;
import com.gartador.doctor.app.clinic.coupon.CouponActivity;
import com.gartador.doctor.app.clinic.income.MineIncomeActivity;
import com.gartador.doctor.app.clinic.member.ClinicMemberActivity;
import com.gartador.doctor.app.mall.ShoppingCartActivity;
import com.gartador.doctor.app.mall.demand.DoctorDemandActivity;
import com.gartador.doctor.app.mall.order.MyOrderActivity;
import com.gartador.doctor.app.mine.FamilyServiceActivity;
import com.gartador.doctor.app.mine.MineMenuItem;
import com.gartador.doctor.app.mine.MineSignatureActivity;
import com.gartador.doctor.app.mine.SettingsActivity;
import com.gartador.doctor.app.mine.device.DeviceListActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ClinicSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ImageView avatar;
    private TextView fansCountText, nameText;
    private TextView clinicNameText;
    private LinearLayout familyDoctorLayout, clinicMemberLayout, deviceLayout, fansLayout, collectionLayout;
    private LinearLayout autographLayout, settingLayout, messageLayout;
    /**
     * Last profile returned with code "000". It is null until the first successful load, so
     * onViewClick checks it before reading the follow count.
     */
    private DoctorInfo doctorInfo;

    /**
     * The two MenuAdapters hold these same lists, so loadTopMenu and loadBottomMenu clear and
     * refill them in place and then notify the adapter.
     */
    private List<MineMenuItem> topItems, bottomItems;
    private GridView topGrid, bottomGrid;
    private MenuAdapter topAdapter, bottomAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private RefreshReceiver refreshReceiver;
    /**
     * Used only for the first bottom-menu build. With 4 that build takes the non-5 branch, and
     * later builds use the type from the loaded profile instead.
     */
    private int doctorType = 4;

    @Override
    public int getLayoutId() {
        return R.layout.fragement_clinic_setting1;
    }


    @Override
    public void initView() {
        avatar = (ImageView) findView(R.id.clinic_avatar);
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.layout_refresh);
        // Only pull-down refresh is used; its handler is set in initData.
        refreshLayout.setLoadMoreEnable(false);
        loadingDialog = new LoadingDialog(getActivity(), "正在加载数据");
        topGrid = (GridView) findView(R.id.gridView_top);
        bottomGrid = (GridView) findView(R.id.gridView_bottom);
        familyDoctorLayout = (LinearLayout) findView(R.id.layout_family_doctor);
        clinicMemberLayout = (LinearLayout) findView(R.id.clinic_member_layout);
        deviceLayout = (LinearLayout) findView(R.id.clinic_device_layout);
        fansLayout = (LinearLayout) findView(R.id.clinic_fans_layout);
        collectionLayout = (LinearLayout) findView(R.id.clinic_collection_layout);
        fansCountText = (TextView) findView(R.id.tv_fans);
        nameText = (TextView) findView(R.id.tv_name);
        clinicNameText = (TextView) findView(R.id.tv_clinic_name);
        autographLayout = (LinearLayout) findView(R.id.mine_autograph);
        settingLayout = (LinearLayout) findView(R.id.mine_setting);
        messageLayout = (LinearLayout) findView(R.id.clinic_msg_layout);

        // First profile request; its success callback rebuilds both menus with the doctor type
        // from the server.
        loadDoctorInfo();

        topItems = new ArrayList<>();
        bottomItems = new ArrayList<>();
        topAdapter = new MenuAdapter(topItems);
        bottomAdapter = new MenuAdapter(bottomItems);
        topGrid.setAdapter(topAdapter);
        bottomGrid.setAdapter(bottomAdapter);

        // Both grids are filled at once so they are not empty while the profile loads; until then
        // the bottom menu uses the default doctorType.
        loadTopMenu();
        loadBottomMenu(doctorType);
        // Must run only once per view creation, because it adds the status bar height to whatever
        // the title height is at that moment.
        onMoreClick();
        // A local broadcast with this action reloads the profile; the receiver stays registered
        // from here until onDestroyView.
        IntentFilter filter = new IntentFilter("action_institute_changed");
        refreshReceiver = new RefreshReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // The null check and the reset keep unregistering to one call per registration.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        super.onDestroyView();
    }

    // 标题栏加上状态栏高度，刷新布局随之下移
    private void onMoreClick() {
        // The title needs an explicit height here, since WRAP_CONTENT and MATCH_PARENT are
        // negative constants and adding to them gives a wrong value. Example: a title of 48 and a
        // status bar of 24 give a height of 72 and a top margin of 72, so the refresh content
        // starts right below the title.
        RelativeLayout layout = (RelativeLayout) findView(R.id.title_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height += TitleBar.getStatusBarHeight();
        layout.setLayoutParams(params);
        // This cast requires the refresh layout's parent to be a FrameLayout; any other parent
        // would throw ClassCastException.
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
        params2.topMargin = params.height;
        refreshLayout.setLayoutParams(params2);
    }

    /**
     * Rebuilds both grids. The doctor type affects only the bottom menu (see loadBottomMenu).
     */
    private void reloadMenus(int type) {
        if (type == 5) {
            loadTopMenu();
            loadBottomMenu(type);
        } else {
            loadTopMenu();
            loadBottomMenu(type);
        }
    }

    @Override
    public void initData() {
        // The switch in onViewClick handles each of these view ids.
        setOnClick(familyDoctorLayout);
        setOnClick(clinicMemberLayout);
        setOnClick(deviceLayout);
        setOnClick(fansLayout);
        setOnClick(collectionLayout);
        setOnClick(autographLayout);
        setOnClick(settingLayout);
        setOnClick(messageLayout);
        setOnClick(findView(R.id.clinic_doctor_layout));
        // Positions index the same lists the adapters display, so the tapped cell maps to its menu
        // id.
        topGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MineMenuItem mineMenuItem = topItems.get(position);
                onMenuClick(mineMenuItem.getId());
            }
        });
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MineMenuItem mineMenuItem = bottomItems.get(position);
                onMenuClick(mineMenuItem.getId());
            }
        });
        // Pull-down reloads the profile, and the request callbacks end the refresh animation.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadDoctorInfo();
            }
        });
    }

    /**
     * Dispatches by menu id, not by grid position, so one id behaves the same in either grid.
     * Doctor info (198) and clinic info (155) start with request codes 101 and 100, which
     * onActivityResult answers with a reload. Ids without a case, such as 15, do nothing.
     */
    private void onMenuClick(int index) {
        Intent intent;
        switch (index) {
            case 195://购物车
                intent = new Intent(getActivity(), ShoppingCartActivity.class);
                // ShoppingCartActivity receives "type" as a string: empty for the cart (195) and
                // "3" for the demand list (200).
                intent.putExtra("type", "");
                startActivity(intent);
                break;
            case 201://我的需求
                startActivity(new Intent(getActivity(), DoctorDemandActivity.class));
                break;
            case 202:
                intent = new Intent(getActivity(), ClinicDoctorCodeActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case 198://医生信息
                startActivityForResult(new Intent(getActivity(), ClinicDoctorInfoActivity.class), 101);
                break;
            case 196:// 我的合约
                startActivity(new Intent(getActivity(), MineIncomeActivity.class));
                break;
            case 155://诊所信息
                startActivityForResult(new Intent(getActivity(), ClinicInfoActivity.class), 100);
                break;
            case 200: //需求清单
                intent = new Intent(getActivity(), ShoppingCartActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case 56://我的订单
                intent = new Intent(getActivity(), MyOrderActivity.class);
                // MyOrderActivity gets an int "userType": 0 for my orders (56) and 2 for resident
                // orders (57).
                intent.putExtra("userType", 0);
                startActivity(intent);
                break;
            case 57:// 居民订单
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("userType", 2);
                startActivity(intent);
                break;
            case 199:// 优惠券
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case 188://签名
                startActivity(new Intent(getActivity(), MineSignatureActivity.class));
                break;
        }
    }


    @Override
    public void lazyLoad() {

    }

    private void loadTopMenu() {
        // The list is cleared first so repeated reloads don't append duplicates. The grid follows
        // the add order, not the creation order: cart, my orders, resident orders, coupons, demand
        // list, my demands.
        topItems.clear();
        MineMenuItem cartItem = new MineMenuItem(195, "购物车", R.mipmap.icon_my_cart);
        MineMenuItem orderItem = new MineMenuItem(56, "我的订单", R.mipmap.icon_my_order);
        MineMenuItem couponItem = new MineMenuItem(199, "优惠券", R.mipmap.icon_coupon);
        MineMenuItem demandItem = new MineMenuItem(200, "需求清单", R.mipmap.icon_demand);
        MineMenuItem myDemandItem = new MineMenuItem(201, "我的需求", R.mipmap.icon_my_demand);
        MineMenuItem residentOrderItem = new MineMenuItem(57, "居民订单", R.mipmap.icon_resident_order);
        topItems.add(cartItem);
        topItems.add(orderItem);
        topItems.add(residentOrderItem);
        topItems.add(couponItem);
        topItems.add(demandItem);
        topItems.add(myDemandItem);
        topAdapter.notifyDataSetChanged();
    }

    private void loadBottomMenu(int type) {
        // Doctor type 5 gets clinic info followed by contract. Any other type gets contract plus
        // an item with id 15, an empty name and icon 0; that id has no case in onMenuClick.
        bottomItems.clear();
            if (type == 5) {
                MineMenuItem clinicInfoItem = new MineMenuItem(155, "诊所信息", R.mipmap.icon_hospital_information);
                bottomItems.add(clinicInfoItem);
                MineMenuItem contractItem = new MineMenuItem(196, "我的合约", R.mipmap.icon_my_account);
                bottomItems.add(contractItem);
            } else {
                MineMenuItem contractItem = new MineMenuItem(196, "我的合约", R.mipmap.icon_my_account);
                bottomItems.add(contractItem);
                bottomItems.add(new MineMenuItem(15,"",0));
            }
        bottomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.mine_autograph://签名
                intent = new Intent(getActivity(), MineSignatureActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_setting://设置
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            // Doctor info and member management both use request code 101, so RESULT_OK from
            // either reloads the profile.
            case R.id.clinic_doctor_layout://医生信息
                intent = new Intent(getActivity(), ClinicDoctorInfoActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.clinic_collection_layout://我的收藏
                intent = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_family_doctor://家庭医生服务
                intent = new Intent(getActivity(), FamilyServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.clinic_member_layout://成员管理
                intent = new Intent(getActivity(), ClinicMemberActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.clinic_device_layout://设备
                intent = new Intent(getActivity(), DeviceListActivity.class);
                startActivity(intent);
                break;
            case R.id.clinic_fans_layout://粉丝
                intent = new Intent(getActivity(), MineAttentionActivity.class);
                // Before the first successful load doctorInfo is null, and no "count" extra is
                // sent.
                if (doctorInfo != null) {
                    intent.putExtra("count", doctorInfo.getFollowCount());
                }
                startActivity(intent);
                break;
            case R.id.clinic_msg_layout:
                intent = new Intent(getActivity(), ClinicDoctorCodeActivity.class);
                intent.putExtra("type", 1);
                // Sends whatever doctorInfo holds, which is null before the first successful load.
                intent.putExtra("data", doctorInfo);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads. Request codes 100 (clinic info) and 101 (doctor info, members)
        // lead to the same reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                loadDoctorInfo();
            } else if (requestCode == 101) {
                loadDoctorInfo();
            }
        }
    }

    private void loadDoctorInfo() {
        ApiRequest.getDoctorInfo(new HttpResultSubscriber<DoctorInfo>() {

            @Override
            public void onStart() {
                // The dialog shows for every load, including ones started by pull-down, broadcast
                // or activity result.
                loadingDialog.show();
            }

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
                // Both onCompleted and onError dismiss the dialog and end the pull-down, so
                // neither stays on screen.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onNext(HttpResult<DoctorInfo> infoHttpResult) {
                super.onNext(infoHttpResult);
                // The response can arrive after the fragment is detached. Without an activity
                // there is no context for Glide, the preference writes or the broadcast below.
                if (getActivity() == null) {
                    return;
                }
                // Only code "000" changes anything. Any other code leaves the previous header,
                // menus and stored values as they were.
                if (infoHttpResult.code.equals("000")) {
                    doctorInfo = infoHttpResult.data;
                    // The default avatar shows until the portrait loads, and the image is cropped
                    // to a circle.
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.mine_default_avatar).circleCrop();
                    Glide.with(getActivity()).load(doctorInfo.getPortrait()).apply(options).into(avatar);
                    clinicNameText.setText(doctorInfo.getInstituteName());
                    nameText.setText(doctorInfo.getName());

                    if (!TextUtils.isEmpty(doctorInfo.getInstituteId())) {
                        // The id must be a decimal integer string, because Integer.parseInt throws
                        // otherwise. It is stored as an int, which SelectInstitutionActivity reads
                        // back to preselect the current institute.
                        SharedPrefsUtils.putSharedValue(getActivity(), "instituteId", Integer.parseInt(doctorInfo.getInstituteId()));
                    }
                    // An empty institute name hides the clinic label and keeps whatever name was
                    // stored before.
                    if (!TextUtils.isEmpty(doctorInfo.getInstituteName())) {
                        SharedPrefsUtils.putSharedValue(getActivity(), "instituteName", doctorInfo.getInstituteName());
                        clinicNameText.setVisibility(View.VISIBLE);
                    } else {
                        clinicNameText.setVisibility(View.GONE);
                    }
                    SharedPrefsUtils.putSharedValue(getActivity(), "doctorType", doctorInfo.getDoctorType());
                    fansCountText.setText("关注我的人");
                    // On success the pull-down ends here, without waiting for onCompleted.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                    // The doctor type from this response, not the doctorType field, decides the
                    // bottom menu.
                    reloadMenus(doctorInfo.getDoctorType());
                    // setPackage limits this broadcast to receivers in this app. It carries the
                    // whole DoctorInfo under "doctorInfo".
                    Intent intent = new Intent("com.home.refresh");
                    intent.putExtra("doctorInfo", doctorInfo);
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Reloads the profile on each "action_institute_changed" local broadcast and ignores the
     * intent's extras.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadDoctorInfo();
        }
    }

    /**
     * Shared by both grids. It keeps the list it was given rather than a copy, so refills done by
     * the load methods appear after notifyDataSetChanged.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<MineMenuItem> items;

        private MenuAdapter(List<MineMenuItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            // Each row's child views are looked up once and kept in a tag holder, so a recycled
            // row skips findViewById.
            if (convertView == null) {
                holder = new MenuItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.item_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
                holder.divider = convertView.findViewById(R.id.item_line);
                holder.badge = (MsgView) convertView.findViewById(R.id.item_message);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            MineMenuItem item = items.get(position);
            holder.title.setText(item.getName());
            holder.icon.setImageResource(item.getIcon());
            // Hides the divider on every third item, positions 2 and 5 of the six top entries.
            // With the two bottom entries, positions 0 and 1, every divider stays visible.
            if ((position + 1) % 3 == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class MenuItemHolder {
            TextView title;
            ImageView icon;
            View divider;
            MsgView badge;
        }
    }
}
