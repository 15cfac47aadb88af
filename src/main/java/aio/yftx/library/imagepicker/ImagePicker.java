/*
 * Holds one shared ImagePickerSettings object for the whole process; the private constructor
 * leaves getInstance returning that single instance.
 */
package aio.yftx.library.imagepicker;

import aio.yftx.library.imagepicker.view.CropImageView;

/**
 * 图片选择设置（{@link ImagePickerSettings}）的单例。
 */
public class ImagePicker extends ImagePickerSettings {

    private static final ImagePicker instance = new ImagePicker();

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return instance;
    }

    /** 裁剪框的形状：只有矩形一种 */
    public void setStyle(CropImageView.Style style) {
    }
}
