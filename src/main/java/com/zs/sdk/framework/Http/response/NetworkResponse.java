/*
 * Raw HTTP result: the status code plus the unparsed body bytes, which may be empty.
 */
package com.zs.sdk.framework.Http.response;

/**
 * 网络返回的原始数据
 */
public class NetworkResponse {

    public int statusCode;

    public byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
