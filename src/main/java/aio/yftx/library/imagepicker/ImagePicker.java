package aio.yftx.library.imagepicker;

import aio.yftx.library.imagepicker.b.a_2;
import aio.yftx.library.imagepicker.view.CropImageView;

/**
 * 图片选择设置的单例，与 {@link c_2#a()} 是同一个。
 */
public class ImagePicker extends c_2 {

    private static final ImagePicker instance = new ImagePicker();

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return instance;
    }

    public void setSelectLimit(int limit) {
        a(limit);
    }

    public void setImageLoader(a_2 imageLoader) {
        a(imageLoader);
    }

    /** 裁剪框的形状：只有矩形一种 */
    public void setStyle(CropImageView.Style style) {
    }
}
