/*
 * Request whose response bytes are decoded as UTF-8 and parsed into a JSON array, which is
 * returned in an HttpResponse together with the network status code. It defaults to GET. Malformed
 * JSON surfaces as a RuntimeException wrapping the JSONException.
 */
package com.zs.sdk.framework.Http.request;

import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.Http.response.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayRequest extends Request<JSONArray> {
    public JSONArrayRequest(String url) {
        this(url, Method.GET);
    }

    public JSONArrayRequest(String url, int method) {
        super(url, method);
    }

    @Override
    public HttpResponse<JSONArray> parseNetworkResponse(NetworkResponse response) {
        String jsonString = convertString(response.data);
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            return new HttpResponse<>(response.statusCode, jsonArray);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
