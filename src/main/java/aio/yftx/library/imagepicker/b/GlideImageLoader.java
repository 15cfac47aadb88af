package aio.yftx.library.imagepicker.b;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 用 Glide 加载本地图片的图片加载器。
 */
public class GlideImageLoader {

    /** 把 path 处的图片按 width x height 居中裁剪后显示在 imageView 上 */
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path))
                .apply(new RequestOptions().override(width, height).centerCrop())
                .into(imageView);
    }
}
