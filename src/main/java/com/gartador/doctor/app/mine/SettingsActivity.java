/*
 * Settings screen that links to the account, agreement, feedback and phone-binding pages.
 * initView2 looks up every view and fills in the version, the disk cache size and the stored
 * account. initData then registers click handling on those fields, so it must run after initView2
 * has assigned them. processClick dispatches by view id, and the logout, cache and call actions
 * wait behind a ConfirmDialog that only acts when it reports confirmation. The bind-phone page is
 * started for a result with request code 100, and onActivityResult writes the returned phone into
 * the account label.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.manager.SessionManager;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.account.AgreementActivity;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.app.dialog.ConfirmDialog;
import com.gartador.doctor.app.mine.bindphone.BindPhoneActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.DiskCacheManager;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.UpdateManager;

public class SettingsActivity extends BaseActivity {
    /**
     * Every view field is assigned in initView2 and stays null before that.
     */
    private LinearLayout logoutLayout;
    private RelativeLayout feedbackLayout;
    private TextView versionText;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout bindPhoneLayout;
    private TextView bindPhoneText;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout customerServiceLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout agreementLayout;
    private TextView cacheText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(R.string.setting);
        logoutLayout = (LinearLayout) findView(R.id.setting_logout);
        feedbackLayout = (RelativeLayout) findView(R.id.setting_feedback);
        versionText = (TextView) findView(R.id.setting_version);
        clearCacheLayout = (RelativeLayout) findView(R.id.setting_clear_cache);
        aboutLayout = (RelativeLayout) findView(R.id.setting_about);
        updateLayout = (RelativeLayout) findView(R.id.setting_update);
        bindPhoneLayout = (RelativeLayout) findView(R.id.setting_bind_phone_layout);
        changePasswordLayout = (RelativeLayout) findView(R.id.setting_change_password);

        bindPhoneText = (TextView) findView(R.id.setting_bind_phone);

        customerServiceLayout = (RelativeLayout) findView(R.id.setting_customer_service);
        privacyLayout = (RelativeLayout) findView(R.id.setting_privacy);
        agreementLayout = (RelativeLayout) findView(R.id.setting_agreement);
        cacheText = (TextView) findView(R.id.setting_cache);


        // getVersionName returns an empty string when the lookup fails, so the label then reads
        // just "当前版本v".
        versionText.setText("当前版本v" + getVersionName(context));
        // The size is measured once here, and later only the clear-cache action changes this
        // label.
        cacheText.setText(String.format("已有缓存%s", DiskCacheManager.getInstance().getCacheSize(DoctorApplication.getInstance())));

        // The account is read from shared preferences under "account", with an empty default. The
        // cast assumes the stored value is a String.
        bindPhoneText.setText((String)
                SharedPrefsUtils.getSharedValue(context, "account", ""));
    }

    @Override
    public void initData() {
        // Only views registered here reach processClick. versionText, bindPhoneText and cacheText
        // are display-only and are not registered.
        setOnClick(logoutLayout);
        setOnClick(feedbackLayout);
        setOnClick(clearCacheLayout);
        setOnClick(aboutLayout);
        setOnClick(updateLayout);
        setOnClick(bindPhoneLayout);
        setOnClick(changePasswordLayout);
        setOnClick(customerServiceLayout);
        setOnClick(privacyLayout);
        setOnClick(agreementLayout);
    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.setting_bind_phone_layout://绑定手机号
                Intent intent = new Intent(context, BindPhoneActivity.class);
                // Request code 100 is the value onActivityResult matches to update the bound-phone
                // label.
                startActivityForResult(intent, 100);
                break;
            case R.id.setting_change_password://修改密码
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.setting_about:
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.setting_agreement:
                Intent agreementIntent = new Intent(this,AgreementActivity.class);
                // The agreement and privacy entries open the same activity and differ only in this
                // "type" extra, 0 here and 1 below.
                agreementIntent.putExtra("type",0);
                startActivity(agreementIntent);
                break;
            case R.id.setting_privacy:
                Intent privacyIntent = new Intent(this,AgreementActivity.class);
                privacyIntent.putExtra("type",1);
                startActivity(privacyIntent);
                break;
            case R.id.setting_update:
                // The update check is given this activity, and onDestroy calls release on the same
                // manager.
                UpdateManager.getInstance().checkUpdate(this, true, null);
                break;
            case R.id.setting_feedback://意见反馈
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.setting_customer_service://客服电话
                // The dialog shows the number with a hyphen, while the dial URI below uses the
                // same digits without it.
                new ConfirmDialog(this).setMessage("0000-12345678")
                        .setCancelText("取消")
                        .setSubmitText("呼叫")
                        .setListener(new ConfirmDialog.ConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean status) {
                                if (status) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"+"000012345678"));
                                    // The call starts only if CALL_PHONE is already granted.
                                    // Otherwise confirming does nothing, and no permission request
                                    // is made here.
                                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        startActivity(intent);
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.setting_clear_cache://清楚缓存
                new ConfirmDialog(this).setMessage("确定清空程序缓存？")
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setListener(new ConfirmDialog.ConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean status) {
                                if (status) {
                                    // After clearing, the label is set to a fixed 0KB rather than
                                    // measured again.
                                    DiskCacheManager.getInstance().clearAllCaches(DoctorApplication.getInstance());
                                    cacheText.setText("已有缓存0KB");
                                }
                            }
                        }).show();
                break;
            case R.id.setting_logout://退出登录
                new ConfirmDialog(this).setMessage("确定退出程序？")
                        .setCancelText("取消")
                        .setSubmitText("确定")
                        .setListener(new ConfirmDialog.ConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean status) {
                                if (status) {
                                    // Logout resets doctorType to 0 and is_login to false before
                                    // opening LoginActivity, and only then hands the session to
                                    // SessionManager.logout.
                                    SharedPrefsUtils.putSharedValue(context, "doctorType", 0);
                                    SharedPrefsUtils.putSharedValue(context, "is_login", false);
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    SessionManager.getInstance().logout((Context) context);
                                }
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The release runs after super.onDestroy, with the same activity that was passed to
        // checkUpdate.
        UpdateManager.getInstance().release(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK is handled, so a cancelled bind-phone page leaves the label unchanged.
        // For code 100, the "phone" extra from the returned Intent becomes the label text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    bindPhoneText.setText(data.getStringExtra("phone"));
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Returns the package's versionName. It returns an empty string when the name is null or
     * empty, or when the lookup throws, in which case the exception is logged.
     */
    private static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }
}
