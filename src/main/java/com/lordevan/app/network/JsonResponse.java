/*
 * Generic reply envelope filled by Gson through reflection. There are no setters, and T comes from
 * the listener's type argument.
 */
package com.lordevan.app.network;

/**
 * 服务器统一返回格式: {"code":"000","message":"...","data":...}, code "000" 表示成功
 */
public class JsonResponse<T> {
    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
