/*
 * Shows the signed-in doctor's profile and lets the user replace the avatar. Setup fetches the
 * profile once and fills the views, keeping the QR code URL in qrCodeUrl for the full-screen
 * viewer. Picking an image launches the picker with request code 100. Its result drives an RxJava
 * chain of compress, upload, parse and update steps. The parse step stores the new URL in
 * portraitUrl so the final subscriber can show and persist it, and the loading dialog spans the
 * chain from subscribe to completion or error.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;
import aio.yftx.library.http.tool.RxTransformer;
import aio.yftx.library.imagepicker.ImagePicker;
import aio.yftx.library.imagepicker.bean.ImageItem;
import aio.yftx.library.imagepicker.ui.ImageGridActivity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.app.taskcenter.FullScreenImageActivity;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiService;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人信息管理
 */
public class MineInfoActivity extends BaseActivity {
    private ImageView avatarView;
    private ImageView qrCodeView;
    private TextView nameView;
    private TextView phoneView;
    private TextView sexView;
    private TextView ageView;
    private RelativeLayout qrCodeLayout;
    private LoadingDialog progressDialog;

    private Gson gson;
    private TextView companyView;

    /**
     * Starts empty rather than null, so a tap on the QR image before the profile arrives opens
     * nothing. The loaded value, which may be null, replaces it later, and TextUtils.isEmpty
     * covers both cases.
     */
    private String qrCodeUrl = "";

    /**
     * Filled from the picker result in onActivityResult; each item in it starts its own avatar
     * chain.
     */
    ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Written by the parse step once the upload reply has code "000". It is then read by the
     * update step's log line and by the subscriber, which shows and saves it. Every chain started
     * from one picker result writes this same field.
     */
    String portraitUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_info;
    }

    @Override
    public void initView2() {
        titleBar.setTitle(getString(R.string.mine_info));
        avatarView = (ImageView) findView(R.id.mine_avatar);
        qrCodeView = (ImageView) findView(R.id.mine_code);
        nameView = (TextView) findView(R.id.mine_name);
        phoneView = (TextView) findView(R.id.mine_phone);
        sexView = (TextView) findView(R.id.mine_sex);
        ageView = (TextView) findView(R.id.mine_age);
        qrCodeLayout = (RelativeLayout) findView(R.id.mine_code_layout);
        // Created once here and reused by every avatar update; the subscriber shows it at
        // subscribe time and dismisses it on completion or error.
        progressDialog = new LoadingDialog(this, "正在修改头像");
        companyView = (TextView) findView(R.id.mine_company);
        gson = new Gson();
        // The picker is a shared singleton, so this limit stays set on it for later uses too. With
        // a limit of 1, the loop in onActivityResult gets one item per pick.
        ImagePicker.getInstance().setSelectLimit(1);
        // Called last because the callback fills the views that are looked up above.
        loadDoctorInfo();
    }

    @Override
    public void initData() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setOnClick(qrCodeView);
        setOnClick(avatarView);
    }

    @Override
    public void processClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.mine_avatar:
                Intent intent = new Intent(MineInfoActivity.this, ImageGridActivity.class);
                // Request code 100 is the one onActivityResult checks before it reads the picked
                // items.
                startActivityForResult(intent, 100);

                break;
            case R.id.mine_code:
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    // The viewer screen receives the title and the image URL as the extras "title"
                    // and "url".
                    Intent fullIntent = new Intent(context, FullScreenImageActivity.class);
                    fullIntent.putExtra("title", getString(R.string.mine_qcode));
                    fullIntent.putExtra("url", qrCodeUrl);
                    startActivity(fullIntent);
                }
                break;
        }
    }

    /**
     * 加载个人信息
     */
    private void loadDoctorInfo() {
        // onCompleted and onError are left empty, so a failed request leaves the views in their
        // layout state and nothing here reports it.
        ApiRequest.getDoctorInfo(new HttpResultSubscriber<DoctorInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(HttpResult<DoctorInfo> result) {
                // The base subscriber sees the result first. The views are filled only when code
                // is "000"; any other code leaves them unchanged.
                super.onNext(result);
                if (result.code.equals("000")) {
                    DoctorInfo doctorInfo = result.data;
                    // Circle-cropped with the default head icon as placeholder, the same options
                    // used when the avatar is replaced later.
                    Glide.with(context).load(doctorInfo.getPortrait())
                            .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                            .into(avatarView);
                    qrCodeUrl = doctorInfo.getQcodeInfo();
                    // The QR row is hidden when the URL is empty or null, and the click handler
                    // ignores taps in that case too.
                    if (!TextUtils.isEmpty(qrCodeUrl)) {
                        qrCodeLayout.setVisibility(View.VISIBLE);
                        Glide.with(context).load(doctorInfo.getQcodeInfo()).into(qrCodeView);
                    } else {
                        qrCodeLayout.setVisibility(View.GONE);
                    }
                    nameView.setText(doctorInfo.getName());
                    // Concatenating with "" hands setText a String, so the age is shown as text
                    // and not looked up as a resource id.
                    ageView.setText(doctorInfo.getAge() + "");
                    companyView.setText(doctorInfo.getInstituteName());
                    phoneView.setText(doctorInfo.getTelphone());
                    // Sex codes map 1 to "男", 0 to "女" and any other value to "未知"; for example, 2
                    // shows "未知".
                    sexView.setText(doctorInfo.getSex() == 1 ? "男" : (doctorInfo.getSex() == 0 ? "女" : "未知"));
                }
            }
        });
    }


    /**
     * 压缩图片
     */
    private Observable<File> compressImage(String path) {
        // Wraps Luban's callback API in an Observable. Compression starts only when the chain is
        // subscribed, and it ends with one File or one error.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // ignoreBy(120) sets Luban's size threshold in KB, below which the image is passed
                // through without compression.
                Luban.with(MineInfoActivity.this)
                        .load(path)
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // Emitting once and then completing lets the flatMap below start
                                // exactly one upload for this file.
                                subscriber.onNext(file);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onError(e);
                            }
                        }).launch();
            }
        });
    }

    /**
     * 上传图片
     */
    private Func1<File, Observable<String>> createUploadFunc() {
        return new Func1<File, Observable<String>>() {
            @Override
            public Observable<String> call(final File file) {
                // Each compressed file becomes an Observable that uploads it through the shared
                // ApiUpload instance and emits the raw response body.
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        ApiUpload.getInstance().uploadImage("0", file.getPath(),
                                new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // A network failure ends the whole chain, so the
                                        // subscriber's onError hides the dialog and shows the
                                        // failure toast.
                                        subscriber.onError(e);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Runs on the OkHttp callback thread. string() reads the
                                        // whole body, and the parse step receives it unchanged.
                                        subscriber.onNext(response.body().string());
                                        subscriber.onCompleted();
                                    }
                                });
                    }

                });

            }
        };
    }

    /**
     * 解析返回的json, 获取返回的url
     */
    private Func1<String, Observable<String>> createParseFunc() {
        return new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String json) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            // getString throws JSONException when "code" or "data" is missing, and
                            // the catch below turns that into onError.
                            JSONObject obj = new JSONObject(json);
                            // For a reply such as {"code":"000","data":"<url>"}, the data string
                            // is stored in portraitUrl and emitted. Any other code fails the chain
                            // with a RuntimeException, which ends at the subscriber's failure
                            // toast.
                            if (obj.getString("code").equals("000")) {
                                portraitUrl = obj.getString("data");
                                subscriber.onNext(portraitUrl);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new RuntimeException("服务器异常"));


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }

                });

            }
        };
    }

    /**
     * 更新个人头像
     */
    private Func1<String, Observable<HttpResult>> createUpdateFunc() {
        return new Func1<String, Observable<HttpResult>>() {
            @Override
            public Observable<HttpResult> call(String url) {
                return updatePortrait(url);
            }

            // Builds the form map for the profile update. tokenId comes from shared preferences or
            // "", instituteId is sent as a string or "-1" when absent, and portrait is set to the
            // uploaded URL.
            private Observable<HttpResult> updatePortrait(String url) {
                System.out.println("开始上传图片" + url);
                Map map = new HashMap<>();
                map.put("tokenId",
                        SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
                map.put("instituteId",
                        "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
                System.out.println("开始上传图片" + portraitUrl);
                map.put("portrait", url);
                // Returns the request Observable without subscribing; it runs as part of the outer
                // chain under the schedulers applied after it.
                ApiService apiService = ServiceFactory.getInstance().createService(ApiService.class);
                return apiService.common(AppPaths.apiBaseUrl + "doctor/doctorInfo/updateDoctorInfo", map);
            }
        };
    }

    /**
     * End of the avatar chain: the dialog is shown on start, the result is checked in onNext, and
     * the dialog is hidden on completion or error.
     */
    private Subscriber<HttpResult> createUpdateSubscriber() {
        return new Subscriber<HttpResult>() {
            @Override
            public void onNext(HttpResult result) {
                handleResult(result);

            }

            @Override
            public void onStart() {
                // RxJava calls onStart inside subscribe(), which here runs on the main thread from
                // onActivityResult, before compression begins.
                progressDialog.show();
            }

            @Override
            public void onCompleted() {
                progressDialog.dismiss();

            }

            void handleResult(HttpResult result) {
                // Success reloads the avatar from portraitUrl, set by the parse step, and saves it
                // under the "portrait" key. Any other code shows the server's errorMessage.
                if (result.code.equals("000")) {
                    ToastUtil.showToast(context, "头像修改成功");
                    Glide.with(context).load(portraitUrl)
                            .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.icon_default_head))
                            .into(avatarView);
                    SharedPrefsUtils.putSharedValue(MineInfoActivity.this, "portrait", portraitUrl);
                } else
                    ToastUtil.showLongToast(result.errorMessage);

            }

            @Override
            public void onError(Throwable e) {
                // Dismissed here as well as in onCompleted because an RxJava stream ends with one
                // of the two, never both.
                progressDialog.dismiss();
                ToastUtil.showToast(context, "头像修改失败");
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1004 is handled. Any other result, including a cancel, is ignored
        // without a message.
        if (resultCode == 1004) {
            // A null intent and a request code other than 100 both lead to the "没有数据" toast.
            if (data != null && requestCode == 100) {
                // The extra "extra_result_items" must hold an ArrayList of ImageItem, because the
                // cast and the size call below rely on it.
                selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < selectedImages.size(); i++) {
                    // The order matters: the update step sends the URL that the parse step emits
                    // and stores. RxTransformer's schedulers are applied to the whole chain before
                    // it is subscribed.
                    compressImage(selectedImages.get(i).path)
                            .flatMap(createUploadFunc())
                            .flatMap(createParseFunc())
                            .flatMap(createUpdateFunc())
                            .compose(RxTransformer.<HttpResult>defaultSchedulers())
                            .subscribe(createUpdateSubscriber());
                }
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
