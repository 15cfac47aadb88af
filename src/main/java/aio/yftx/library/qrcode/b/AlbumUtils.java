package aio.yftx.library.qrcode.b;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 打开相册选一张图。
 */
public class AlbumUtils {

    /** 选中的图以 content Uri 在 onActivityResult 的 data.getData() 中返回 */
    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }
}
