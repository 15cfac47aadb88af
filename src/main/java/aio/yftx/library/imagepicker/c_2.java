package aio.yftx.library.imagepicker;

import aio.yftx.library.imagepicker.b.a_2;
import aio.yftx.library.imagepicker.view.CropImageView;

/**
 * 图片选择的设置，全进程只有一份（{@link #a()} 与 {@link ImagePicker#getInstance()} 是同一个），
 * 改过的设置一直有效，直到再被改掉。{@link aio.yftx.library.imagepicker.ui.ImageGridActivity} 按它选图。
 */
public class c_2 {

    private a_2 imageLoader = new a_2();
    private boolean multiMode = true, showCamera = true, crop = true;
    private int selectLimit = 9, focusWidth = 280, focusHeight = 280, outPutX = 800, outPutY = 800;

    c_2() {
    }

    public static c_2 a() {
        return ImagePicker.getInstance();
    }

    /** 图片加载器 */
    public void a(a_2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** 是否多选；单选时点一张即选定 */
    public void a(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** 是否显示拍照按钮 */
    public void b(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** 单选时是否裁剪 */
    public void c(boolean crop) {
        this.crop = crop;
    }

    /** 最多选几张 */
    public void a(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** 裁剪框的形状：只有矩形一种 */
    public void a(CropImageView.c style) {
    }

    /** 裁剪框的宽度，像素 */
    public void d(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** 裁剪框的高度，像素 */
    public void e(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** 裁剪后保存的宽度，像素 */
    public void b(int outPutX) {
        this.outPutX = outPutX;
    }

    /** 裁剪后保存的高度，像素 */
    public void c(int outPutY) {
        this.outPutY = outPutY;
    }

    public a_2 getImageLoader() {
        return imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }
}
