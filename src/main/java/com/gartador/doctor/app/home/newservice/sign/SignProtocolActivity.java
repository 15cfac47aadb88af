/*
 * Shows service agreements as pages of WebViews in a ViewPager, in one of two modes chosen by
 * whether a "member" extra is present. In signing mode it builds a SignProtocolInfo from stored
 * doctor details and from each member with its service group, then loads a local HTML page that
 * reads this data as JSON through the "jsObj" bridge. The sign button passes the same extras on to
 * SignPhotoActivity. In viewing mode it fetches the patient's signed agreements, makes one WebView
 * per agreement that the adapter fills with HTML, and lists the selected agreement's signature
 * images in a grid. signInfo being null marks viewing mode, and a RESULT_OK for request 100 closes
 * this screen with RESULT_OK.
 */
package com.gartador.doctor.app.home.newservice.sign;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.view.TitleBar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.dialog.BigImageDialog;
import com.gartador.doctor.app.home.report.adapter.ContractPhotoAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.ClinicPersonInfo;
import com.gartador.doctor.entity.ClinicServiceInfo;
import com.gartador.doctor.entity.ProtocolInfo;
import com.gartador.doctor.entity.SignProtocolInfo;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * 签约协议Wb
 */

public class SignProtocolActivity extends BaseActivity {

    /**
     * Null selects viewing mode. Member i is paired with serviceGroups entry i in fillSignInfo, so
     * serviceGroups needs at least as many entries as members.
     */
    private ArrayList<ClinicPersonInfo> members; // 签约人员信息
    private ArrayList<ArrayList<ClinicServiceInfo>> serviceGroups; // 签约人员分组的服务信息
    private Button signButton; // 签约按钮
    private ViewPager viewPager; // 协议列表
    private GridView imageGrid; // 签约图片显示
    /**
     * Pages of the pager, since getCount returns this list's size; a page exists only after a
     * WebView is added here.
     */
    private List<WebView> webViews; // viewpager适配器用
    /**
     * Created only in viewing mode, where it backs the signature grid and the full-size image
     * dialog.
     */
    private List<String> imageUrls; // gridview适配器用
    private ProtocolPagerAdapter pagerAdapter;
    private String patientId; // 患者ID
    private ContractPhotoAdapter imageAdapter;
    private List<ProtocolInfo> protocols; // 协议信息列表
    private Gson gson; // 序列化类
    /**
     * Non-null only in signing mode; the pager adapter and the page listener test it to tell the
     * modes apart, and the JavaScript bridge serializes it.
     */
    private SignProtocolInfo signInfo; // 签约协议
    private BigImageDialog imageDialog; // 图片大图显示

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_protocol;
    }

    @Override
    public void initView2() {
        titleBar.setTitle("服务协议");
        members = (ArrayList<ClinicPersonInfo>) getIntent().getSerializableExtra("member");
        serviceGroups = (ArrayList<ArrayList<ClinicServiceInfo>>) getIntent().getSerializableExtra("service");
        patientId = getIntent().getStringExtra("patientId");
        signButton = (Button) findView(R.id.sign_protocol_photo);
        viewPager = (ViewPager) findView(R.id.sign_protocol_viewpager);
        imageGrid = (GridView) findView(R.id.sign_protocol_grid);
        webViews = new ArrayList<>();
        protocols = new ArrayList<>();
        pagerAdapter = new ProtocolPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // 初始化显示内容
        if (members != null) { // 显示当前签约协议
            signInfo = new SignProtocolInfo();
            fillSignInfo(); // 填充签约信息
            // The view is inflated without a parent, and the cast requires the layout's root to be
            // a WebView.
            WebView webView = (WebView) LayoutInflater.from(context).inflate(R.layout.sign_protocol_item, null);
            configWebView(webView);
            // An empty or missing patientId loads signProtocol.html; otherwise signProtocol_j.html
            // is loaded.
            if (TextUtils.isEmpty(patientId)) {
                webView.loadUrl("file:///android_asset/signProtocol.html");
            } else {
                webView.loadUrl("file:///android_asset/signProtocol_j.html");
            }
            webViews.add(webView);
            // Tells the pager about the single page just added, so it gets drawn.
            pagerAdapter.notifyDataSetChanged();
        } else { // 查看已签约协议
            imageUrls = new ArrayList<>();
            imageAdapter = new ContractPhotoAdapter(context, imageUrls);
            imageGrid.setAdapter(imageAdapter);
            requestProtocols(); // 获取协议列表
            signButton.setVisibility(View.GONE);
            // delFlag不为1时显示解约按钮
            if (getIntent().getIntExtra("delFlag", 0) != 1) {
                titleBar.addAction(new TitleBar.TextAction("解约") {
                    @Override
                    public void performAction(View v) {
                        Intent intent = new Intent(context, ConfirmServiceActivity.class);
                        intent.putExtra("patientId", patientId);
                        // Uses the same request code 100 as the signing flow, so onActivityResult
                        // treats a finished termination like a finished signing.
                        startActivityForResult(intent, 100);
                    }
                });
            }
        }
    }

    /**
     * 配置通用webview
     *
     * @param webView
     */
    private void configWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript is required for the loaded pages to call jsObj.getSignData().
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false); // 是否使用wideviewport来调整网页大小
        settings.setLoadWithOverviewMode(false); // 是否保持网页概览的模式
        settings.setBuiltInZoomControls(false); // 是否显示控制条
        settings.setSupportZoom(false); // 是否支持缩放
        // SINGLE_COLUMN makes the agreement text fit the screen width, so with zoom turned off the
        // reader does not have to scroll sideways.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Registered on every WebView, including those in viewing mode.
        webView.addJavascriptInterface(new SignDataBridge(), "jsObj");
    }

    @Override
    public void initData() {
        setOnClick(signButton);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog receives every current signature URL, whichever grid cell was tapped.
                String[] urls = new String[imageUrls.size()];
                imageUrls.toArray(urls);
                // Created on first tap and reused afterwards.
                if (imageDialog == null) {
                    imageDialog = new BigImageDialog(context);
                }
                imageDialog.show();
                imageDialog.showUrls(urls);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only in viewing mode does each page have a protocols entry whose signatures can
                // be shown.
                if (signInfo == null) {
                    if (!TextUtils.isEmpty(protocols.get(position).getSignImgUrl())) { // 有电子签名
                        imageGrid.setVisibility(View.VISIBLE);
                        imageUrls.clear();
                        // signImgUrl is comma-separated; for example "a.jpg,b.jpg" gives two grid
                        // items.
                        String[] urls = protocols.get(position).getSignImgUrl().split(",");
                        imageUrls.addAll(Arrays.asList(urls));
                        imageAdapter.notifyDataSetChanged();
                    } else {
                        imageGrid.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void processClick(View v) {
        switch (v.getId()) {
            case R.id.sign_protocol_photo: // 递交服务协议
                // Guards signing mode; in viewing mode the button is already hidden.
                if (members != null) {
                    Intent intent = new Intent(context, SignPhotoActivity.class);
                    intent.putExtra("member", members);
                    intent.putExtra("service", serviceGroups);
                    // patientId is forwarded only when non-empty, matching the asset page choice
                    // made in initView2.
                    if (!TextUtils.isEmpty(patientId)) intent.putExtra("patientId", patientId);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves this screen open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 填充签约信息给js接口调用
     */
    private void fillSignInfo() {
        // Appending "" turns the stored value into a String, and each default is "" when nothing
        // is stored.
        signInfo.setInstitution(SharedPrefsUtils.getSharedValue(context, "instituteName", "") + ""); // 签约机构
        signInfo.setDoctorName(SharedPrefsUtils.getSharedValue(context, "name", "") + ""); // 家庭医生
        signInfo.setDoctortelphone(SharedPrefsUtils.getSharedValue(context, "account", "") + ""); // 家庭医生联系方式
        // The first member is taken as the contact person, so members must not be empty.
        signInfo.setSignPersonName(members.get(0).getPatientName()); // 签约联系人
        signInfo.setSignPersonPhone(members.get(0).getTelphone()); // 签约联系人手机
        List<SignProtocolInfo.SignMemberBean> signMembers = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            SignProtocolInfo.SignMemberBean member = signInfo.new SignMemberBean();
            member.setFamilyName(members.get(i).getPatientName()); // 家庭成员姓名
            member.setIdcard(members.get(i).getIdentityCard()); // 家庭成员身份证号
            // The first member gets the fixed label 户主 in place of its own relation value.
            if (i != 0) member.setRelation(members.get(i).getRelation()); // 家庭成员与签约联系人关系
            else member.setRelation("户主");
            // Joins the group's page names with commas; for example services A and B give "A,B",
            // and an empty group gives "".
            String ss = "";
            for (ClinicServiceInfo service : serviceGroups.get(i)) {
                if (TextUtils.isEmpty(ss)) ss += service.getPageName();
                else ss += ("," + service.getPageName());
            }
            member.setSignServiceInfo(ss); // 签约服务内容
            // The same joined string fills both fields.
            member.setServiceNames(ss);
            signMembers.add(member);
        }
        signInfo.setSignList(signMembers);
    }

    /**
     * 从服务器获取患者协议信息
     */
    private void requestProtocols() {
        loadingDialog.setMessage("正在获取协议...");
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("patientId", patientId);
        // Only patientId and the stored tokenId are sent.
        params.put("tokenId", SharedPrefsUtils.getSharedValue(context, "tokenId", "") + "");
        ServiceFactory.getInstance().createService(ApiService.class).getPatientProtocol(params)
                .compose(RxTransformer.defaultSchedulers())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        ToastUtil.showToastWithDuration(context, "获取协议失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is raw, so each item is cast to the expected result type
                        // here.
                        handleResult((HttpResult<List<ProtocolInfo>>) o);
                    }

                    public void handleResult(HttpResult<List<ProtocolInfo>> result) {
                        // "000" is the success code; any other code shows the server's
                        // errorMessage.
                        if (result.code.equals("000")) {
                            if (gson == null) gson = new Gson();
                            protocols.clear();
                            for (int i = 0; i < result.data.size(); i++) {
                                // One WebView per agreement; its HTML is loaded later, in
                                // instantiateItem.
                                WebView webView = (WebView) LayoutInflater.from(context).inflate(
                                        R.layout.sign_protocol_item, null);
                                configWebView(webView);
                                protocols.add(result.data.get(i));
                                // Fills the grid for the first agreement here, since
                                // onPageSelected handles only pages the user turns to.
                                if (i == 0 && !TextUtils.isEmpty(result.data.get(i).getSignImgUrl())) {
                                    imageGrid.setVisibility(View.VISIBLE);
                                    imageUrls.clear();
                                    String[] urls = protocols.get(i).getSignImgUrl().split(",");
                                    imageUrls.addAll(Arrays.asList(urls));
                                    imageAdapter.notifyDataSetChanged();
                                }
                                webViews.add(webView);
                            }
                            // Notifies once after the loop so the pager builds every new page.
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                            // On success the dialog is closed by onCompleted instead.
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Each page view is the WebView itself, so isViewFromObject compares identity.
     */
    private class ProtocolPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // In viewing mode the agreement HTML is reloaded every time the page is instantiated;
            // in signing mode the page already has its asset URL loaded.
            if (signInfo == null && protocols.size() >= position) {
                WebView webView = webViews.get(position);
                webView.loadDataWithBaseURL("", protocols.get(position).getContent(),
                        "text/html", "utf-8", null);
            }
            container.addView(webViews.get(position));
            return webViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The WebView is only detached and stays in webViews for reuse.
            container.removeView(webViews.get(position));
        }

        @Override
        public int getCount() {
            return webViews.size();
        }
    }

    /**
     * 页面可交互接口
     */
    class SignDataBridge {
        /**
         * The annotation is what exposes this method to page JavaScript. In viewing mode signInfo
         * is null, and Gson then returns "null".
         */
        @JavascriptInterface
        public String getSignData() {
            return (new Gson()).toJson(signInfo);
        }
    }
}
