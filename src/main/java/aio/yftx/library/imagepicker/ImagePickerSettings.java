/*
 * Mutable fields with defaults: multi-select on with a limit of 9, the camera cell shown, cropping
 * on for single mode, a 280×280 crop frame and 800×800 output. Nothing is validated or reset, so a
 * value, once set, holds for every later picker in the process. The constructor is
 * package-private, so code outside this package reaches these settings only through ImagePicker.
 */
package aio.yftx.library.imagepicker;

import aio.yftx.library.imagepicker.b.GlideImageLoader;

/**
 * 图片选择的设置，全进程只有一份（{@link ImagePicker#getInstance()}），
 * 改过的设置一直有效，直到再被改掉。{@link aio.yftx.library.imagepicker.ui.ImageGridActivity} 按它选图。
 */
public class ImagePickerSettings {

    private GlideImageLoader imageLoader = new GlideImageLoader();
    private boolean multiMode = true, showCamera = true, crop = true;
    /**
     * focusWidth and focusHeight size the crop frame handed to CropImageView; outPutX and outPutY
     * are the size requested for the saved crop.
     */
    private int selectLimit = 9, focusWidth = 280, focusHeight = 280, outPutX = 800, outPutY = 800;

    ImagePickerSettings() {
    }

    /** 图片加载器 */
    public void setImageLoader(GlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** 是否多选；单选时点一张即选定 */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** 是否显示拍照按钮 */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** 单选时是否裁剪 */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** 最多选几张 */
    public void setSelectLimit(int selectLimit) {
        // In multi mode the grid refuses new picks once this count is reached; single mode ignores
        // it.
        this.selectLimit = selectLimit;
    }

    /** 裁剪框的宽度，像素 */
    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** 裁剪框的高度，像素 */
    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** 裁剪后保存的宽度，像素 */
    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    /** 裁剪后保存的高度，像素 */
    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public GlideImageLoader getImageLoader() {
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
