/*
 * Describes one HTTP call: its URL, its method, ordered form parameters, headers and an optional
 * result listener. Parameters are URL-encoded into either a query string or a request body.
 * Callers build a request fluently with param, head and response, and then call execute, which
 * hands it to HttpImpl; HttpImpl fires sendStart on the calling thread and then queues the
 * request. The other send* methods and parseNetworkResponse are the hooks left for whatever
 * consumes that queue.
 */
package com.zs.sdk.framework.Http.request;

import com.zs.sdk.framework.Http.HttpImpl;
import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.Http.response.NetworkResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Request<T> {
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private String mUrl;
    private int mRequestMethod;
    private HttpResponse.Listener<T> mResponseListener;
    /**
     * A hand-made singly linked list keeps parameters in insertion order and allows duplicate
     * keys, unlike the header map.
     */
    private LinkedList mParams;
    private Map<String, String> mHeads;

    public Request(String url) {
        this(url, Method.GET);
    }

    public Request(String url, int method) {
        mUrl = url;
        mRequestMethod = method;
        mParams = new LinkedList();
        mHeads = new HashMap<>();
    }

    public String getUrl() {
        return mUrl;
    }

    public int getRequestMethod() {
        return mRequestMethod;
    }

    public byte[] getRequestBody() {
        // With no parameters there is no body, so the method returns null rather than an empty
        // array.
        if (mParams.isEmpty()) {
            return null;
        }
        byte[] stringBytes = null;
        try {
            StringBuilder encodedParams = new StringBuilder();
            // Each pair is written as key=value& with both parts URL-encoded as UTF-8, so the body
            // always ends with '&'; for example (a,1),(b,"x y") gives "a=1&b=x+y&".
            for (Node parm : mParams) {
                encodedParams.append(URLEncoder.encode(parm.key, DEFAULT_PARAMS_ENCODING));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(parm.value, DEFAULT_PARAMS_ENCODING));
                encodedParams.append('&');
            }
            stringBytes = encodedParams.toString().getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this unchecked rethrow only satisfies the
            // checked signature.
            throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
        }
        return stringBytes;
    }

    public String getRequestUrl() {
        //非POST且有参数的时候，返回拼接参数后的url
        if (!mParams.isEmpty() && mRequestMethod != Method.POST) {
            return buildUrl();
        }
        //POST 或无参数的情况，返回原来的url即可
        return mUrl;
    }

    public Request<T> param(String key, String value) {
        // Nulls are rejected here, where the caller sees the error, rather than later when the
        // parameters are encoded.
        if (key == null || value == null) {
            throw new NullPointerException("key：" + key + " value：" + value);
        }
        mParams.add(new Node(key, value));
        return this;
    }

    public Request<T> head(String key, String value) {
        if (key == null || value == null) {
            throw new NullPointerException("key：" + key + " value：" + value);
        }
        // Headers live in a HashMap, so a repeated key overwrites the earlier value and insertion
        // order is not kept.
        mHeads.put(key, value);
        return this;
    }

    public Map<String, String> getHeads() {
        // Returns the live map, not a copy, so changes made by the reader affect this request.
        return mHeads;
    }

    public String convertString(byte[] data) {
        try {
            // Response bytes are always decoded as UTF-8, whatever charset the server declares.
            return new String(data, DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
           throw new RuntimeException(DEFAULT_PARAMS_ENCODING,e);
        }
    }

    public Request<T> response(HttpResponse.Listener<T> responseListener) {
        mResponseListener = responseListener;
        return this;
    }

    public void sendStart() {
        // Every send* method does nothing when no listener is set, so calling response is
        // optional.
        if (mResponseListener != null)
            mResponseListener.onStart();
    }


    public void sendResponse(T response) {
        if (mResponseListener != null) {
            mResponseListener.onResponse(response);
        }
    }

    public void sendError(IOException error) {
        if (mResponseListener != null) {
            mResponseListener.onError(error);
        }
    }

    public void sendFinish() {
        if (mResponseListener != null) {
            mResponseListener.onFinish();
        }
    }

    /**
     * Subclasses decide how the raw NetworkResponse becomes T.
     */
    public abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Values are URL-encoded as in getRequestBody and follow "?", or "&" when the url already has a
     * query. For example, url "u" with (a,1) gives "u?a=1&", and "u?m=x" gives "u?m=x&a=1&".
     */
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        // Unlike getRequestBody, this method appends the key without encoding it, so reserved
        // characters in keys appear raw in the URL.
        sb.append(mUrl).append(mUrl.contains("?") ? "&" : "?");
        if (!mParams.isEmpty()) {
            try {
                for (Node parm : mParams) {
                    sb.append(parm.key).append("=").append(URLEncoder.encode(parm.value, DEFAULT_PARAMS_ENCODING)).append("&");
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
            }
        }
        return sb.toString();
    }

    public void execute() {
        HttpImpl.execute(this);
    }

    @Override
    public String toString() {
        String route = "";
        switch (mRequestMethod) {
            case Method.POST: {
                route = "POST";
                break;
            }
            case Method.GET: {
                route = "GET";
                break;
            }
        }
        // The parameters always appear in the URL here, even for POST, and an unknown method gives
        // an empty route; for example, method 2 with url "u" and no parameters yields "==>u?".
        return route +"==>" + buildUrl();
    }

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static class LinkedList implements Iterable<Node> {

        public Node head;

        /**
         * Appends at the tail by walking from head, so adding n parameters costs O(n²) in total;
         * this insertion order is the order that getRequestBody and buildUrl emit.
         */
        public void add(Node node) {
            if (head == null) {
                head = node;
            } else {
                Node temp = head;
                while (temp.next != null) {
                    temp = temp.next;
                }
                temp.next = node;
            }
        }

        public boolean isEmpty() {
            return head == null;
        }

        @Override
        public Iterator<Node> iterator() {
            return new Iterator<Node>() {
                Node temp = head;

                @Override
                public boolean hasNext() {
                    return temp != null;
                }

                @Override
                public Node next() {
                    // Does not check hasNext; calling it past the end throws NullPointerException
                    // at temp.next.
                    Node node = temp;
                    temp = temp.next;
                    return node;
                }
            };
        }
    }

    private static class Node {
        String key;
        String value;
        /**
         * Set only by LinkedList.add; null marks the tail.
         */
        Node next;

        public Node(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

}
