package com.zs.sdk.framework.Http;

import com.zs.sdk.framework.Http.request.Request;
import com.zs.sdk.framework.Http.work.NetworkThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Three worker threads start when this class is first used, and all of them take from one shared
 * queue.
 */
public class HttpImpl {

    private static final int THREAD_POOL_SIZE = 3;
    private static final int QUEUE_SIZE = Integer.MAX_VALUE;
    /**
     * No practical bound, so a burst of requests waits for the workers instead of being refused.
     */
    private static final LinkedBlockingQueue<Request<?>> blockingQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);

    static {
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            NetworkThread thread = new NetworkThread(blockingQueue);
            thread.start();
        }
    }

    public static void execute(Request<?> request) {
        request.sendStart();
        // sendStart runs on the caller's thread before queuing.
        blockingQueue.add(request);
    }
}
