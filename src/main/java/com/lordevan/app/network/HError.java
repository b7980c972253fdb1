/*
 * Immutable error pair passed to ResponseListener.onError: either the server's code and message,
 * or HttpClient.NETWORK_ERROR for a transport or parse failure.
 */
package com.lordevan.app.network;

/**
 * 接口错误: 服务器返回的错误码和提示; "002" 表示网络连接失败或返回数据无法解析
 */
public class HError {
    private String errorCode;
    private String message;

    public HError(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
