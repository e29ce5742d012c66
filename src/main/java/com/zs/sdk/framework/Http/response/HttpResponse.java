/*
 * Holds an HTTP status code together with a parsed result of type T. It also declares the listener
 * a request uses to report start, response, error and finish.
 */
package com.zs.sdk.framework.Http.response;

import java.io.IOException;

/**
 * 解析后的请求结果
 */
public class HttpResponse<T> {

    private int mStatusCode;

    private T mResult;

    public HttpResponse(int statusCode, T result) {
        mStatusCode = statusCode;
        mResult = result;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public T getResult() {
        return mResult;
    }

    /**
     * 请求回调，onStart在发起请求的线程调用，其余在主线程调用
     */
    public interface Listener<T> {

        void onStart();

        void onResponse(T response);

        void onError(IOException e);

        void onFinish();
    }
}
