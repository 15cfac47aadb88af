package com.gartador.doctor;

/**
 * 常量
 */
public class Constant {

    /**
     * 接口根地址，同 AppPaths.apiBaseUrl
     */
    public static final String BASE_URL = AppPaths.apiBaseUrl;
}
