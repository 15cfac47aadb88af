/*
 * Lets the doctor draw a signature, saves it as an image under AppPaths.externalDir, shows that
 * file and uploads it. Setup asks for storage permission, creates the directory and previews any
 * signature already saved. Saving writes the drawing, reloads the preview and uploads the file,
 * and the returned URL is sent to the profile as autographUrl. Leaving by the back key or the
 * title-bar back button always sets RESULT_OK, whether or not anything was saved.
 */
package com.gartador.doctor.app.mine;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.view.TitleBar;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.ApiUpload;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.util.ViewUtil;
import com.gartador.doctor.view.LinePathView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名设置
 */
public class MineSignatureActivity extends BaseActivity
{

    private LinePathView signatureView;
    private ImageView signatureImage;
    private Button clearButton;
    /**
     * Requested together under request code 1, which onRequestPermissionsResult matches.
     */
    private static String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_mine_signature;
    }

    @Override
    public void initView2()
    {
        titleBar.setTitle(getString(R.string.mine_signature));
        signatureView = (LinePathView) findView(R.id.signature_view);
        signatureImage = (ImageView) findView(R.id.signature_image);
        clearButton = (Button) findView(R.id.signature_clear);
        // 6.0以上需要请求运行时权限
        if (ViewUtil.isMarshmallowOrLater()) {
            // 没有写文件的权限，去申请读写文件的权限，系统会弹出权限许可对话框
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, storagePermissions, 1);
            }
        }
        // A failure to create the directory is ignored here and only shows up later, when the
        // signature is saved.
        try
        {
            File dir = new File(AppPaths.externalDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }
        catch (Exception e)
        {

        }
        // Disk and memory caches are skipped because the file always lives at the same path and
        // gets overwritten, so a cached copy would show the old signature.
        Glide.with(context).load(AppPaths.externalDir + "/signature.png")
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(signatureImage);
    }

    @Override
    public void initData()
    {
        titleBar.addAction(new TitleBar.TextAction(getString(R.string.save))
        {
            @Override
            public void performAction(View v)
            {
                saveSignature();
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is set even when nothing was saved, the same as in onBackPressed
                // below.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        setOnClick(clearButton);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void processClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.signature_clear:
                signatureView.clear();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                // Only grantResults[0] is checked, which is the result for READ_EXTERNAL_STORAGE,
                // listed first in storagePermissions. A denial just shows a toast and the screen
                // stays open.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastWithDuration(context, "没有文件读写权限", Toast.LENGTH_SHORT);
                }
            }
        }
    }
    private void saveSignature()
    {
        // getTouched gates the save, so an untouched pad shows the "请输入您的签名" prompt instead of
        // saving.
        if (signatureView.getTouched())
        {
            try
            {
                // Writes the drawing into AppPaths.externalDir; the lines after it expect the
                // result at signature.png there.
                signatureView.save(AppPaths.externalDir, true, 10);
                Glide.with(context).load(AppPaths.externalDir + "/signature.png")
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(signatureImage);
                // Stores the file name under a key of the same name in shared preferences before
                // the upload, so the entry is kept even if the upload fails.
                SharedPrefsUtils.putSharedValue(context,
                        "signature.png",
                        "signature.png");

                File file = new File(AppPaths.externalDir + "/signature.png");
                // The existence check decides between uploading and showing the retry toast.
                if (file.exists()) {
                    uploadSignature(file.getAbsolutePath());
                }else{
                    ToastUtil.showToastWithDuration(context, "保存签名失败,请再试一次", Toast.LENGTH_SHORT);
                }
            }
            catch (IOException e)
            {
                // An IOException from save is only printed, and the user sees no message.
                e.printStackTrace();
            }
        }
        else
        {
            ToastUtil.showToastWithDuration(context, "请输入您的签名", Toast.LENGTH_SHORT);
        }
    }


    private void uploadSignature(String imagePath) {
        // Both callbacks run on OkHttp's thread; a network failure is only printed.
        ApiUpload.getInstance().uploadImage("0", imagePath,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jsonStr = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // optString yields "" for a missing code, so such a reply takes the
                            // error branch. A body that is not JSON ends in the catch below.
                            if (jsonObject.optString("code").equals("000")) {
                                String data = jsonObject.optString("data");
                                // Only the returned data string goes on to the profile update.
                                updateAutograph(data);
                            } else {
                                // The toast is posted from the callback thread to the main thread.
                                ToastUtil.showLongToastOnMainThread(jsonObject.optString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void updateAutograph(String url) {
        // An empty URL, which optString also returns for a missing "data", skips the profile
        // update without a message.
        if (!TextUtils.isEmpty(url))
        {
            // Uses the same form fields as the avatar update, with autographUrl in place of
            // portrait; instituteId is sent as "-1" when not stored.
            Map map = new HashMap<>();
            map.put("tokenId",
                    SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "tokenId", ""));
            map.put("autographUrl", url);
            map.put("instituteId",
                    "" + SharedPrefsUtils.getSharedValue(DoctorApplication.instance, "instituteId", -1));
            ApiRequest.updateDoctorInfo(map, new HttpResultSubscriber()
            {
                // onCompleted and onError are left empty, so a failed update shows nothing.
                @Override
                public void onCompleted()
                {

                }

                @Override
                public void onError(Throwable e)
                {

                }

                @Override
                public void onNext(HttpResult result)
                {
                    super.onNext(result);
                    // Code "000" shows the success toast; any other code shows the server's
                    // errorMessage.
                    if (result.code.equals("000"))
                    {
                        ToastUtil.showToastWithDuration(context, "保存成功!", Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        ToastUtil.showToastWithDuration(context, result.errorMessage, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
