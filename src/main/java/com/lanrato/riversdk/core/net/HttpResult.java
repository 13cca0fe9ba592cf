/*
 * Wraps a finished OkHttp response, or a plain error text, as a success flag, a status code, a
 * body and a message, for the synchronous request path.
 */
package com.lanrato.riversdk.core.net;

import java.io.IOException;

import okhttp3.Response;

/**
 * 请求结果的包装类，用于网络请求同步请求情况
 */
public class HttpResult {
    //返回结果错误默认是false
    private boolean success = false;
    /**
     * Stays -1 when the result is built from a message, which marks a result with no HTTP
     * response.
     */
    private int code = -1;
    private String body = "";
    private String message = "";

    /**
     * 构造方法
     *
     * @param message 构造信息
     */
    public HttpResult(String message) {
        this.message = message;
    }

    /**
     * 构造方法
     *
     * @param response 网络响应
     */
    public HttpResult(Response response) {
        success = response.isSuccessful();
        code = response.code();
        message = response.message();
        try {
            // Reads the whole body into a string, which consumes it. On IOException the result
            // turns into a failure that carries the exception text and keeps the status code.
            body = response.body().string();
        }  catch (IOException e) {
            e.printStackTrace();
            success = false;
            body = "";
            message = e.toString();
        }
    }

    /**
     * 获取成功与否
     *
     * @return 成功与否标识
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * 获取内容
     *
     * @return 内容
     */
    public String getBody() {
        return this.body;
    }

    /**
     * 获取code
     *
     * @return code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * 获取message
     *
     * @return 处理后的返回message
     */
    public String getMessage() {
        return this.message;
    }

}
