/*
 * Request that returns the response body as a UTF-8 string, with the status code and no parsing
 * step. GET is the default.
 */
package com.zs.sdk.framework.Http.request;

import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.Http.response.NetworkResponse;

public class StringRequest extends Request<String> {
    public StringRequest(String url) {
        this(url, Method.GET);
    }

    public StringRequest(String url, int method) {
        super(url, method);
    }


    @Override
    public HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        return new HttpResponse<String>(response.statusCode, convertString(response.data));
    }
}
