/*
 * Pairs an integer status code with a payload of type T. The one-argument constructor leaves data
 * null, so callers must check it.
 */
package com.gartador.doctor.common;

import java.io.Serializable;

/**
 * description：通用 API 结果
 */
public class ApiResult<T> implements Serializable {

    /**
     * 状态码
     */
    private int code;

    /**
     * 数据
     */
    private T data;

    /**
     * Used when only the status code matters. getData then returns null.
     */
    public ApiResult(int code) {
        this.code = code;
    }

    public ApiResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
