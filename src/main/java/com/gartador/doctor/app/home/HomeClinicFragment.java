/*
 * Builds the clinic home screen: a banner carousel, shortcut tiles, a recommended-article card and
 * hot sale, read and task lists, all under one pull-to-refresh frame. Loading is chained: the
 * banner request runs first, and its end starts the recommendation request, which fills the hot
 * sale list and the recommended card and finally closes the shared loading dialog and the refresh
 * header. Taps on tiles, banners and scanner results are routed by id or by content to other
 * screens. The hot sale and hot read views report back through onDataChanged, which decides once
 * both have reported whether to show the empty view.
 */
package com.gartador.doctor.app.home;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.pulltorefresh.PtrClassicFrameLayout;
import aio.yftx.library.pulltorefresh.PtrDefaultHandler;
import aio.yftx.library.pulltorefresh.PtrFrameLayout;
import aio.yftx.library.qrcode.CaptureActivity;
import aio.yftx.library.tablayout.widget.MsgView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.account.ScanLoginActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.garden.OperateVideoActivity;
import com.gartador.doctor.app.home.measure.HomeMeasureActivity;
import com.gartador.doctor.app.home.newservice.QuickAddActivity;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.app.home.report_remind.ReportSearchActivity;
import com.gartador.doctor.app.home.topic.MicroTopicActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.app.mall.MallActivity;
import com.gartador.doctor.app.measure.MeasureStatisticalActivity;
import com.gartador.doctor.app.msg.AppMsgActivity;
import com.gartador.doctor.common.BaseFragment;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.BannerBean;
import com.gartador.doctor.entity.RecommendInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.view.LoadingDialog;
import com.gartador.doctor.view.RefreshHomeListener;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 首页门诊Fragment
 */

public class HomeClinicFragment extends BaseFragment implements RefreshHomeListener {
    /**
     * Holds the banners now shown. It is refilled in place on each successful load and is read by
     * position when a banner is tapped.
     */
    private List<BannerBean> bannerList = new ArrayList<>();
    private EditText searchEdit;
    private TextView recommendTitleView;
    private TextView recommendContentView;
    private LinearLayout recommendLayout;
    private RecommendInfo recommendInfo;
    private XBanner banner;
    private HomeRefreshReceiver refreshReceiver;
    private LoadingDialog loadingDialog;
    private LinearLayout measureLayout;
    private LinearLayout editLayout;
    private LinearLayout serviceManagerLayout;
    private LinearLayout mallLayout;
    private RelativeLayout msgLayout;
    private ImageView scanButton;
    private LinearLayout videoLayout;
    private LinearLayout topicLayout;
    private LinearLayout couponLayout;
    private LinearLayout statisticsLayout;
    private MsgView msgView;

    /**
     * Fit-center loading with the default banner image, shown both while an image loads and when
     * it fails.
     */
    private RequestOptions bannerOptions = new RequestOptions().fitCenter().placeholder(R.mipmap.banner_default_bg).error(R.mipmap.banner_default_bg);
    private PtrClassicFrameLayout refreshLayout;
    private HotSaleView hotSaleView;
    private LinearLayout serviceMessageLayout;
    private HotTaskView hotTaskView;
    private HotReadView hotReadView;
    private View emptyView;
    /**
     * Counts onDataChanged calls since the last reset; only the hot sale and hot read views
     * report, so it cycles from 0 to 2.
     */
    private int loadCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_clinic;
    }

    @Override
    public void initView() {
        // One dialog is shared by the banner and recommendation requests; it is shown when the
        // banner request starts and dismissed only at the end of the recommendation request.
        loadingDialog = new LoadingDialog(getActivity(), "正在加载中...");
        titleBar.setBackgroundResource(R.color.color_F6F6F9);

        banner = (XBanner) findView(R.id.xBanner);
        ViewGroup.LayoutParams layoutParams2 = banner.getLayoutParams();
        // Height is width × 5 / 12, rounded half up to two decimals and then truncated; a width of
        // 720 gives 300.
        layoutParams2.height = new BigDecimal(layoutParams2.width).multiply(new BigDecimal(5)).divide(new BigDecimal(12), 2, BigDecimal.ROUND_HALF_UP).intValue();
        banner.setLayoutParams(layoutParams2);

        editLayout = (LinearLayout) findView(R.id.editLayout);
        scanButton = (ImageView) findView(R.id.clinic_scan);
        searchEdit = (EditText) findView(R.id.clinic_search_edit);
        measureLayout = (LinearLayout) findView(R.id.home_measure);
        serviceManagerLayout = (LinearLayout) findView(R.id.home_service_manager);
        mallLayout = (LinearLayout) findView(R.id.home_mall);
        msgLayout = (RelativeLayout) findView(R.id.home_msg);
        videoLayout = (LinearLayout) findView(R.id.videoLayout);
        topicLayout = (LinearLayout) findView(R.id.topicLayout);
        couponLayout = (LinearLayout) findView(R.id.couponLayout);
        statisticsLayout = (LinearLayout) findView(R.id.statisticsLayout);

        serviceMessageLayout = (LinearLayout) findView(R.id.home_service_message);

        hotSaleView = (HotSaleView) findView(R.id.hotSaleView);
        hotReadView = (HotReadView) findView(R.id.hotReadView);
        hotTaskView = (HotTaskView) findView(R.id.hotTaskView);
        emptyView = findView(R.id.emptyView);

        msgView = (MsgView) findView(R.id.msgView);

        hotSaleView.setRefreshHome(this);
        hotReadView.setRefreshHome(this);

        recommendTitleView = (TextView) findView(R.id.recommendTitle);
        recommendContentView = (TextView) findView(R.id.recommendContent);
        recommendLayout = (LinearLayout) findView(R.id.recommendLayout);

        //适配Banner
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // If no window manager is returned, the metrics stay at zero and the banner height set
        // below becomes 0.
        DisplayMetrics dm = new DisplayMetrics();
        if (null != wm)
            wm.getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Replaces the height set above with two fifths of the screen width, so a 1080-pixel-wide
        // screen gives a 432-pixel banner.
        layoutParams.height = dm.widthPixels * 2 / 5;
        banner.setLayoutParams(layoutParams);

        banner.setPageTransformer(Transformer.Default);

        // Must run before loadBanners, because the recommendation callbacks that follow call
        // refreshComplete on refreshLayout.
        initRefreshLayout();
        loadBanners();

        // The receiver lives until onDestroy, which unregisters it from the same activity.
        refreshReceiver = new HomeRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.home.refresh");
        intentFilter.addAction("com.home.refresh.remind");
        getActivity().registerReceiver(refreshReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; unregistering a receiver that was never
        // registered throws, so this relies on initView having run.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * A count of zero or below hides the badge but keeps its space (INVISIBLE); the null check
     * covers calls made before initView has found the view.
     */
    public void setMsgCount(int count) {
        if(msgView != null){
            if(count > 0){
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(String.valueOf(count));
            }else{
                msgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.home_ptr);
        // Allows a new pull to start as soon as the previous refresh completes.
        refreshLayout.setEnabledNextPtrAtOnce(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                banner.stopAutoPlay();
                loadBanners();
                hotTaskView.loadData();
                hotReadView.loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The header stays visible until refreshComplete is called at the end of the
        // recommendation request.
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public void initData() {
        // Every view registered here has a matching id case in onViewClick; a new tile needs both.
        setOnClick(scanButton);
        setOnClick(measureLayout);
        setOnClick(mallLayout);
        setOnClick(serviceManagerLayout);
        setOnClick(msgLayout);
        setOnClick(serviceMessageLayout);
        setOnClick(editLayout);
        setOnClick(searchEdit);
        setOnClick(recommendLayout);
        setOnClick(videoLayout);
        setOnClick(topicLayout);
        setOnClick(couponLayout);
        setOnClick(statisticsLayout);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                BannerBean bannerBean = (BannerBean) model;
                // Each item loads its image from the banner's image address into the ImageView the
                // banner supplies, using bannerOptions.
                Glide.with(getActivity()).load(bannerBean.getBannerImg()).apply(bannerOptions).into((ImageView) view);
            }
        });

        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                try {
                    MobclickAgent.onEvent(getActivity(), "home_banner_click", "banner");
                    // The position indexes bannerList, the same list handed to setBannerData, so
                    // it stays aligned with what is displayed.
                    BannerBean bannerBean = bannerList.get(position);
                    if (null != bannerBean) {
                        if (!TextUtils.isEmpty(bannerBean.getBannerUrl())) {
                            // Only http or https addresses reach this branch: push type 0 opens
                            // the article screen, and any other type opens the web view.
                            if (bannerBean.getBannerUrl().startsWith("http://") ||
                                    bannerBean.getBannerUrl().startsWith("https://")) { // 新闻文章
                                if (bannerBean.getPushType() == 0) {
                                    Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                                    intent.putExtra("bannerUrl", bannerBean.getBannerUrl());
                                    intent.putExtra("type", 1);
                                    intent.putExtra("bannerData", bannerBean);
                                    startActivity(intent);
                                } else { // H5
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("url", bannerBean.getBannerUrl());
                                    // Addresses ending in that page name also pass webType 2, as
                                    // the mask tile does in onViewClick.
                                    if (bannerBean.getBannerUrl().endsWith("yiqing.html")) {
                                        intent.putExtra("webType", 2);
                                    }
                                    startActivity(intent);
                                }
                            }
                            // This check and the goods check below run independently of the http
                            // branch above; for these types the banner address is used as an id,
                            // not as a link.
                            if (bannerBean.getPushType() == 4) { // 优惠券
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                // For example, a banner address of 57 opens the coupon page with
                                // id=57 appended.
                                intent.putExtra("url", "https://portal.example/yftx/page/common/receiveCoupon.html?id=" + bannerBean.getBannerUrl());
                                startActivity(intent);
                            }
                            if (bannerBean.getPushType() == 2) { // 商品
                                Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
                                intent.putExtra("productId", bannerBean.getBannerUrl());
                                startActivity(intent);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure while handling a tap, such as a bad cast or a missing banner, is
                    // only printed, so the tap does nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only while the fragment is resumed; onStop stops it again.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.recommendLayout: // 健康档案推荐
                // Takes the text after the first "=" as the article id: an address ending in
                // "id=25" gives 25. If there is no "=", indexing [1] throws, and text that is not
                // a number makes Integer.valueOf throw.
                String[] recommendInfos = recommendInfo.getRecommendUrl().split("=");

                ArticleInfo.ArticleBean articleBean = new ArticleInfo().new ArticleBean();
                articleBean.setArticleId(Integer.valueOf(recommendInfos[1]));
                articleBean.setArticleTitle(recommendInfo.getRecommendTitle());
                articleBean.setContent(recommendInfo.getRecommendContent());

                Intent gardenIntent = new Intent(getActivity(), ArticleDetailsActivity.class);
                gardenIntent.putExtra("article", articleBean);
                gardenIntent.putExtra("type", 100);
                // The flag is true only when the server's show value is 0.
                gardenIntent.putExtra("isShow",  recommendInfo.getIsShow() == 0);
                startActivity(gardenIntent);
                break;
            case R.id.home_measure: // 健康测量
                startActivity(new Intent(getActivity(), HomeMeasureActivity.class));
                break;
            case R.id.home_service_manager: // 快捷服务
                startActivity(new Intent(getActivity(), QuickAddActivity.class));
                break;
            case R.id.home_mall: // 门诊商城
                startActivity(new Intent(getActivity(), MallActivity.class));
                break;
            case R.id.home_msg: // 消息
                startActivity(new Intent(getActivity(), AppMsgActivity.class));
                break;
            case R.id.editLayout: // 搜索
            case R.id.clinic_search_edit: // 搜索
                startActivity(new Intent(getActivity(), ReportSearchActivity.class));
                break;
            case R.id.clinic_scan: //扫码
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 1000 is the code checked in onActivityResult.
                startActivityForResult(intent, 1000);
                break;
            case R.id.home_service_message: // 通知提醒 - 体检报告
                startActivity(new Intent(getActivity(), ReportRemindActivity.class));
                break;
            case R.id.videoLayout: // 手术视频
                startActivity(new Intent(getActivity(), OperateVideoActivity.class));
                break;
            case R.id.topicLayout: // 微帖
                startActivity(new Intent(getActivity(), MicroTopicActivity.class));
                break;
            case R.id.couponLayout: // 发放口罩
                Intent couponIntent = new Intent(getActivity(), WebViewActivity.class);
                couponIntent.putExtra("url", "https://portal.example/yftx/page/doctorClient/yiqing.html");
                couponIntent.putExtra("webType", 2);
                startActivity(couponIntent);
                break;
            case R.id.statisticsLayout: // 按时统计
                startActivity(new Intent(getActivity(), MeasureStatisticalActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || requestCode != 1000)
            return;
        // On RESULT_OK the scanner is expected to return a non-null "result" extra. http(s)
        // results open a web page, a uuid is a web login's code; other codes are ignored.
        String result = data.getStringExtra("result");
        if (result.startsWith("http://") || result.startsWith("https://")) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", result);
            startActivity(intent);
        } else if (result.matches("[0-9a-fA-F]{8}(-?[0-9a-fA-F]{4}){3}-?[0-9a-fA-F]{12}")) {
            startActivity(new Intent(getActivity(), ScanLoginActivity.class).putExtra("uuid", result));
        }
    }

    private void loadBanners() {
        // Raw Subscriber: onNext receives an Object and casts it to the banner result type.
        ApiRequest.getBanners(new Subscriber() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown on every load, including pull-to-refresh; it is closed in loadRecommend or
                // in onError below.
                loadingDialog.show();
            }

            // The recommendation request starts only after the banner request finishes. On a
            // banner error, onError closes the dialog and still starts the recommendation request.
            @Override
            public void onCompleted() {
                loadRecommend();
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                loadRecommend();
            }

            @Override
            public void onNext(Object o) {
                handleBanners((HttpResult<List<BannerBean>>) o);
            }

            public void handleBanners(HttpResult<List<BannerBean>> result) {
                // Only code "000" replaces the list; any other code leaves the previous banners on
                // screen.
                if (result.code.equals("000")) {
                    bannerList.clear();
                    bannerList.addAll(result.data);
                    banner.setBannerData(bannerList);
                }
            }
        });
    }

    private void loadRecommend() {
        ApiRequest.getRecommendInfo(new HttpResultSubscriber<RecommendInfo>() {
            @Override
            public void onCompleted() {
                // The request's last step on success: it closes the shared dialog and ends the
                // pull-to-refresh.
                super.onCompleted();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Autoplay was stopped when the refresh began and is restarted here even on
                // failure. hotSaleView gets null so it can show its empty state and report back
                // through onDataChanged.
                banner.startAutoPlay();
                hotSaleView.setData(null);
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onNext(HttpResult<RecommendInfo> recommendInfoHttpResult) {
                super.onNext(recommendInfoHttpResult);
                banner.startAutoPlay();
                // The hot sale list comes from this response, so hotSaleView always reports
                // through onDataChanged after the recommendation request, whether it succeeds or
                // fails.
                hotSaleView.setData(recommendInfoHttpResult.data.getHotSaleProducts());
                recommendInfo = recommendInfoHttpResult.data;
                // The card is shown only when both title and content are non-empty; otherwise it
                // is removed from layout.
                if (!TextUtils.isEmpty(recommendInfo.getRecommendTitle()) &&
                        !TextUtils.isEmpty(recommendInfo.getRecommendContent())) {
                    recommendLayout.setVisibility(View.VISIBLE);
                    recommendTitleView.setText(recommendInfoHttpResult.data.getRecommendTitle());
                    recommendContentView.setText(recommendInfoHttpResult.data.getRecommendContent());
                } else
                    recommendLayout.setVisibility(View.GONE);
            }
        });
    }

    // 两个热门模块都回调后，判断是否显示空布局
    @Override
    public synchronized void onDataChanged() {
        loadCount++;
        // After both views report, the counter resets so that the next refresh is judged afresh.
        if(loadCount == 2){
            loadCount = 0;
            // The empty view shows when there are no hot reads and the hot sale count is zero or
            // odd; for example, 0 reads and 3 sale items show it, while 0 reads and 4 items hide
            // it.
            if(hotReadView.getDataSize() == 0 && (hotSaleView.getDataSize() == 0 || (hotSaleView.getDataSize() % 2 != 0))){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private class HomeRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the remind action reloads the hot task list; the other registered action
            // reaches this method but triggers nothing here.
            if (intent.getAction().equals("com.home.refresh.remind")) {  // 检测记录刷新
                if (null != hotTaskView)
                    hotTaskView.loadData();
            }

        }
    }

}
