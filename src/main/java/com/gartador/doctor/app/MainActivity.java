package com.gartador.doctor.app;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.tablayout.CommonTabLayout;
import aio.yftx.library.tablayout.listener.ITabEntity;
import aio.yftx.library.tablayout.listener.OnTabSelectListener;
import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.gartador.doctor.R;
import com.gartador.doctor.app.clinic.ClinicSettingFragment;
import com.gartador.doctor.app.clinic.coupon.RedPackageActivity;
import com.gartador.doctor.app.garden.GardenFragment;
import com.gartador.doctor.app.garden.GardenSearchActivity;
import com.gartador.doctor.app.home.HomeClinicFragment;
import com.gartador.doctor.app.patient.PatientListFragment;
import com.gartador.doctor.common.BaseMainActivity;
import com.gartador.doctor.db.NotifyDaoHolder;
import com.gartador.doctor.entity.AdvertEntity;
import com.gartador.doctor.entity.TabEntity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.util.DataCache;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.UpdateManager;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Main screen: home, residents, garden and mine pages under a bottom tab bar. On start it checks
 * for a new version, caches the launch advert for the next start and offers unclaimed coupons;
 * each time it is shown it refreshes the unread-message badge on the home page (unread comments on
 * the server and unread notifications in the local store).
 */
public class MainActivity extends BaseMainActivity {

    /**
     * Page titles, in tab order.
     */
    public static String[] pageTitles = {"首页", "居民", "园地", "我的"};

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private HomeClinicFragment homeFragment;
    /**
     * The unread count last loaded; the home page takes it once its views exist.
     */
    private int msgCount;
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        viewPager = findView(R.id.main_viewpager);
        tabLayout = findView(R.id.main_tab_layout);

        homeFragment = new HomeClinicFragment();
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f == homeFragment) {
                    homeFragment.setMsgCount(msgCount);
                } else if (f instanceof GardenFragment) {
                    // the garden page's search opens the article search
                    ((TitleBar) v.findViewById(R.id.title_bar)).addAction(new TitleBar.TextAction("搜索") {
                        @Override
                        public void performAction(View view) {
                            startActivity(new Intent(MainActivity.this, GardenSearchActivity.class));
                        }
                    });
                }
            }
        }, false);
        fragments.add(homeFragment);
        fragments.add(new PatientListFragment());
        fragments.add(new GardenFragment());
        fragments.add(new ClinicSettingFragment());
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        ArrayList<ITabEntity> tabs = new ArrayList<>();
        for (String title : pageTitles) {
            tabs.add(new TabEntity(title, 0, 0));
        }
        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
    }

    @Override
    public void initData() {
        UpdateManager.getInstance().checkUpdate(this, false, null);
        loadStartAdvert();
        loadCoupons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUnreadCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateManager.getInstance().release(this);
    }

    @Override
    public void processClick(View v) {
    }

    /**
     * Keeps the current launch advert in the cache WelcomeActivity reads; no advert clears it.
     */
    private void loadStartAdvert() {
        ApiRequest.getAdvertising(new QuietSubscriber() {
            @Override
            public void onNext(HttpResult result) {
                JSONObject data = toJson(result);
                if (data != null && !TextUtils.isEmpty(data.optString("bannerImg"))) {
                    DataCache.get(MainActivity.this).put("advertising", AdvertEntity.parseBean(data));
                } else {
                    DataCache.get(MainActivity.this).remove("advertising");
                }
            }
        });
    }

    /**
     * Coupons the doctor can still claim are offered as a red packet.
     */
    private void loadCoupons() {
        ApiRequest.getHomeCoupons(new QuietSubscriber() {
            @Override
            public void onNext(HttpResult result) {
                JSONObject data = toJson(result);
                if (data != null && !TextUtils.isEmpty(data.optString("couponIds"))) {
                    Intent intent = new Intent(MainActivity.this, RedPackageActivity.class);
                    intent.putExtra("couponIds", data.optString("couponIds"));
                    intent.putExtra("offerAmount", data.optString("offerAmount", "0"));
                    startActivity(intent);
                }
            }
        });
    }

    private void loadUnreadCount() {
        ApiRequest.getUnreadCommentNum(new QuietSubscriber() {
            @Override
            public void onNext(HttpResult result) {
                msgCount = unreadNotifies();
                if (result.code.equals("000") && result.data instanceof Number) {
                    msgCount += ((Number) result.data).intValue();
                }
                homeFragment.setMsgCount(msgCount);
            }
        });
    }

    /**
     * This doctor's unread notifications in the local store.
     */
    private int unreadNotifies() {
        try {
            return (int) NotifyDaoHolder.getInstance().getNotifyDao().queryBuilder().where()
                    .eq("doctorId", new SelectArg(String.valueOf(SharedPrefsUtils.getSharedValue(this, "doctorId", -1))))
                    .and().eq("read", new SelectArg(false)).countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * The data of a successful reply as a JSON object, or null.
     */
    private static JSONObject toJson(HttpResult result) {
        if (!result.code.equals("000") || result.data == null) {
            return null;
        }
        try {
            return new JSONObject(new Gson().toJson(result.data));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Background requests: a failure leaves the screen as it is, without a toast.
     */
    private abstract static class QuietSubscriber extends Subscriber<HttpResult> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }
    }
}
