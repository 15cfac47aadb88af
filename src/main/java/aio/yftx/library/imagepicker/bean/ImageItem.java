package aio.yftx.library.imagepicker.bean;

import java.io.Serializable;

/**
 * 一张选中的图片。选图时 path 与 uri 都是图片文件的路径。
 */
public class ImageItem implements Serializable {

    public String path;
    public String uri;
}
