/*
 * Request that decodes the response body as UTF-8 and parses it into a single JSON object, wrapped
 * in an HttpResponse with the status code. GET is the default. A body that is not a valid JSON
 * object ends in an unchecked RuntimeException around the JSONException.
 */
package com.zs.sdk.framework.Http.request;

import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.Http.response.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectRequest extends Request<JSONObject> {
    public JSONObjectRequest(String url) {
        this(url, Method.GET);
    }

    public JSONObjectRequest(String url, int method) {
        super(url, method);
    }

    @Override
    public HttpResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String jsonString = convertString(response.data);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return new HttpResponse<>(response.statusCode, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
