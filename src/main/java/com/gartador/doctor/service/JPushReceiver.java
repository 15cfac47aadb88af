/*
 * Receives JPush callbacks, and only custom messages do real work; the other callbacks defer to
 * the superclass, most of them also logging. For a custom message, the JSON in extra becomes a
 * NotifyBean tagged with the stored doctorId, and pushType picks the activity the notification
 * opens. NotificationHelper then shows the notification, and the bean is saved through the notify
 * DAO. When extra is empty or its JSON cannot be parsed, the bean stays null and nothing is shown
 * or stored. Type "5" (comment) rewrites the bean so that title holds title plus message and
 * content holds the comment text.
 */
package com.gartador.doctor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.CouponActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;
import com.gartador.doctor.app.garden.ArticleDetailsActivity;
import com.gartador.doctor.app.home.report_remind.ReportRemindActivity;
import com.gartador.doctor.app.mall.GoodsDetailsActivity;
import com.gartador.doctor.db.NotifyDaoHolder;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.NotifyBean;
import com.gartador.doctor.notification.NotificationHelper;
import com.gartador.doctor.util.SharedPrefsUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
@SuppressLint("WrongConstant")
public class JPushReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.i("JPushReceiver", "onMessage " + customMessage.toString());
        // Casting the millisecond clock to int keeps its low 32 bits. The same value is used as
        // the notification id and as the saved bean's id, so the notification and its database row
        // share one id.
        int notifyId = (int) System.currentTimeMillis();
        String title = customMessage.title;
        String content = customMessage.message;
        Intent intent = null;
        NotifyBean bean = null;
        if (!TextUtils.isEmpty(customMessage.extra)) {
            //extra 格式:
            //{"pushType" : 1,
            //"pushValue" : "..."}
            //pushType表示类型:  1 web;  2 商品详情; 3 优惠券; 4 报告提醒; 5 评论; 其他 统一跳转首页
            int doctorId = (int) SharedPrefsUtils.getSharedValue(context, "doctorId", -1);
            try {
                JSONObject json = new JSONObject(customMessage.extra);
                // A missing pushType matches none of the listed types and ends in the final
                // branch, which opens MainActivity.
                String pushType = json.optString("pushType");
                String pushValue = json.optString("pushValue");
                // 设置需要保存的数据
                bean = new NotifyBean();
                // pushValue is saved as the url for every type, even when it is a product id or an
                // image address.
                bean.setDoctorId(String.valueOf(doctorId));
                bean.setUrl(pushValue);
                bean.setType(pushType);
                bean.setTitle(title);
                bean.setContent(content);
                bean.setId(notifyId);
                bean.setMsgTime(System.currentTimeMillis());
                // 根据推送类型封装点击后的跳转界面
                if (pushType.equals("1")) {
                    // Only absolute http or https values get an intent; for any other type-1
                    // value, intent stays null.
                    if (pushValue.startsWith("http://") || pushValue.startsWith("https://")) {
                        //pushValue为内嵌网页的URL
                        intent = new Intent(context, WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("url", pushValue);
                    }
                } else if (pushType.equals("2")) {
                    // 商品详情
                    intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The product id is passed as a string extra under the key productId.
                    intent.putExtra("productId", pushValue);
                } else if (pushType.equals("3")) {
                    //pushValue为优惠券
                    intent = new Intent(context, CouponActivity.class);
                    // No extra is passed to this screen; pushValue is kept only on the saved bean.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (pushType.equals("4")) {
                    // 报告提醒
                    intent = new Intent(context, ReportRemindActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (pushType.equals("5")) {
                    // 评论
                    //pushValue为图片地址
                    try {
                        bean.setImage(pushValue);
                        bean.setTitle(title + " " + content);
                        bean.setContent(json.optString("commentContent"));
                        bean.setArg1(json.optString("articleId"));
                        bean.setArg2(json.optString("commentId"));
                        intent = new Intent(context, ArticleDetailsActivity.class);
                        ArticleInfo articleInfo = new ArticleInfo();
                        // ArticleBean is a non-static inner class, so it needs an ArticleInfo
                        // instance to be built; only articleId is filled in before it goes into
                        // the intent.
                        ArticleInfo.ArticleBean articleBean = articleInfo.new ArticleBean();
                        articleBean.setArticleId(Integer.valueOf(bean.getArg1()));
                        intent.putExtra("article", articleBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //其他 统一跳转首页
                    intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 没有可用的附加数据时不显示也不存储
        if (bean == null) {
            return;
        }
        // 显示
        if(bean.getType().equals("5")) {
            NotificationHelper.getInstance(context).showNotification(intent, notifyId, "com.gartador.doctor", "\u7cfb\u7edf\u901a\u77e5",
                    title + " " + content, "\u6211\u7684\u8bc4\u8bba\uff1a" + bean.getContent(), true);
        }else {
            NotificationHelper.getInstance(context).showNotification(intent, notifyId, "com.gartador.doctor", "\u7cfb\u7edf\u901a\u77e5", title, content, true);
        }
        // 存储
        try {
            // Saving happens after the notification is shown, so a database failure is only
            // printed and does not stop the notification.
            NotifyDaoHolder.getInstance().getNotifyDao().createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.i("JPushReceiver", "onNotifyMessageArrived " + notificationMessage.toString());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        Log.i("JPushReceiver", "onNotifyMessageOpened " + notificationMessage.toString());
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
        Log.i("JPushReceiver", "onNotifyMessageDismiss " + notificationMessage.toString());
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.i("JPushReceiver", "onTagOperatorResult " + jPushMessage.toString());
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.i("JPushReceiver", "onAliasOperatorResult " + jPushMessage.toString());
    }

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        Log.i("JPushReceiver", "getNotification " + notificationMessage.toString());
        // Returns the SDK's default notification unchanged; this override only logs.
        return super.getNotification(context, notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        Log.i("JPushReceiver", "onCommandResult " + cmdMessage.toString());
    }

    @Override
    public void onConnected(Context context, boolean b) {
        super.onConnected(context, b);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
        Log.i("JPushReceiver", "onMultiActionClicked ");
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        Log.i("JPushReceiver", "onCheckTagOperatorResult ");
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        Log.i("JPushReceiver", "onMobileNumberOperatorResult ");
    }

}
