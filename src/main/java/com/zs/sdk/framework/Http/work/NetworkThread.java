/*
 * Worker thread that takes requests one at a time from a blocking queue supplied by its creator,
 * runs each over HttpURLConnection, and hands the outcome back on the main thread. perform gets
 * the raw status and bytes from performRequest and lets the request parse them. It then posts
 * sendResponse followed by sendFinish. An IOException or RuntimeException on the way goes through
 * postError instead, which posts sendError followed by sendFinish. Other code fills the queue, and
 * interrupting the thread while it waits ends the loop.
 */
package com.zs.sdk.framework.Http.work;

import android.os.Handler;
import android.os.Looper;

import com.zs.sdk.framework.Http.request.Request;
import com.zs.sdk.framework.Http.response.HttpResponse;
import com.zs.sdk.framework.Http.response.NetworkResponse;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * 网络请求线程，从队列中取出请求并执行，结果在主线程回调
 */
public class NetworkThread extends Thread {

    /**
     * Timeouts in milliseconds: 10 s to connect and 15 s for a read.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private final BlockingQueue<Request<?>> mQueue;

    /**
     * Bound to the main looper, so every request callback posted below runs on the UI thread
     * whichever worker performed the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NetworkThread(BlockingQueue<Request<?>> queue) {
        mQueue = queue;
    }

    @Override
    public void run() {
        while (true) {
            Request<?> request;
            try {
                // Blocks until a request arrives. An interrupt during the wait stops the thread; a
                // request already being performed runs to completion first.
                request = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            // Requests run strictly in queue order on this thread, so a slow request delays the
            // ones taken after it.
            perform(request);
        }
    }

    private <T> void perform(final Request<T> request) {
        try {
            NetworkResponse networkResponse = performRequest(request);
            // Parsing happens on this worker thread, so only the parsed result is carried over to
            // the main thread.
            final HttpResponse<T> httpResponse = request.parseNetworkResponse(networkResponse);
            ZsLogUtil.v("HTTP请求完成：" + httpResponse.getStatusCode() + " " + request.getUrl());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.sendResponse(httpResponse.getResult());
                    request.sendFinish();
                }
            });
        } catch (IOException e) {
            postError(request, e);
        } catch (RuntimeException e) {
            // 返回内容解析失败等异常，同样按网络异常处理
            postError(request, new IOException(e));
        }
    }

    private void postError(final Request<?> request, final IOException e) {
        ZsLogUtil.e("HTTP请求失败：" + request.getUrl(), e);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.sendError(e);
                request.sendFinish();
            }
        });
    }

    private NetworkResponse performRequest(Request<?> request) throws IOException {
        // The connection uses getRequestUrl, while the log lines use getUrl.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> head : request.getHeads().entrySet()) {
                connection.setRequestProperty(head.getKey(), head.getValue());
            }
            // Only POST is handled specially; any other method value is sent as GET.
            if (request.getRequestMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getRequestBody();
                // A POST with a null body opens no output stream and sets no Content-Type header.
                if (body != null) {
                    connection.setDoOutput(true);
                    // Set after the custom headers, so it replaces any Content-Type the request
                    // supplied.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body);
                    outputStream.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int statusCode = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream, because
            // getInputStream throws for those codes. The error stream can be null, and readBytes
            // turns that into an empty array.
            InputStream inputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(statusCode, readBytes(inputStream));
        } finally {
            // Runs even when reading fails, so the connection is released on every path.
            connection.disconnect();
        }
    }

    private byte[] readBytes(InputStream inputStream) throws IOException {
        // A null stream, such as a missing error body, yields an empty array rather than null.
        if (inputStream == null) {
            return new byte[0];
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even if a read throws.
            inputStream.close();
        }
        return outputStream.toByteArray();
    }
}
