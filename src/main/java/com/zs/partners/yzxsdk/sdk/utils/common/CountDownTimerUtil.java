package com.zs.partners.yzxsdk.sdk.utils.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时，与 android.os.CountDownTimer 用法相同：onTick 每隔 countDownInterval 回调一次剩余时间，
 * 时间到后回调 onFinish。回调都在主线程。
 */
public abstract class CountDownTimerUtil {

    private final long mMillisInFuture;
    private final long mCountDownInterval;
    private long mStopTimeInFuture;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else if (millisLeft < mCountDownInterval) {
                // 不足一个间隔，不再 onTick，直接等到结束
                mHandler.postDelayed(this, millisLeft);
            } else {
                onTick(millisLeft);
                mHandler.postDelayed(this, mCountDownInterval);
            }
        }
    };

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts (or restarts) the countdown; the first onTick runs on the next pass of the main
     * looper.
     */
    public CountDownTimerUtil start() {
        mHandler.removeCallbacks(mTick);
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTick);
        return this;
    }

    /**
     * Stops the countdown; neither onTick nor onFinish is called afterwards.
     */
    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }
}
