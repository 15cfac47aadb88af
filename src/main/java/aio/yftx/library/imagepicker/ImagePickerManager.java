/*
 * Forwards the selection limit to the shared ImagePicker settings object, where the image grid
 * reads it on each check.
 */
package aio.yftx.library.imagepicker;

/**
 * 图片选择设置的入口，设到 {@link ImagePicker} 的单例上。
 */
public class ImagePickerManager {

    private static final ImagePickerManager instance = new ImagePickerManager();

    public static ImagePickerManager getInstance() {
        return instance;
    }

    public void setSelectLimit(int limit) {
        ImagePicker.getInstance().setSelectLimit(limit);
    }
}
