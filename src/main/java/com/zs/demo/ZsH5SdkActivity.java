/*
 * Runs an H5 game inside a full-screen activity. onCreate sets up the window, stores the static
 * instance, loads the layout and calls init. init registers a result callback with ZsSDK and then
 * starts the SDK. Each result the SDK reports carries an integer code and is handled on the UI
 * thread: code 1 attaches the shared web view and loads the returned h5_url, code 7 wipes web
 * storage and cache, and nearly every path ends by passing the code to the page's
 * akresultcallback. The other lifecycle callbacks are passed on to ZsSDK, and the web view held by
 * GameWebViewManager is resumed, paused and destroyed along with the activity.
 */
package com.zs.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.FrameLayout;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;
import com.zs.webview.GameWebViewManager;
import com.zs.webview.utils.UserNotchScreen;

import org.json.JSONObject;

public class ZsH5SdkActivity extends Activity {
    /**
     * Set in each onCreate, so getInstance returns the most recently created activity.
     */
    private static ZsH5SdkActivity instance;
    /**
     * Read only by onPause, to test whether the screen is still interactive.
     */
    private PowerManager mPowerManager;
    private ViewGroup mTips;
    private ViewGroup mViewParent;
    private String newH5Url;
    /**
     * The shared web view from GameWebViewManager. It stays null until the first code-1 result and
     * is reset to null in onDestroy; onResume and onDestroy only touch the web view while it is
     * set.
     */
    private ViewGroup webView;
    /**
     * Set by the first code-3 result and cleared by code 4, so further code-3 results in between
     * change nothing.
     */
    private boolean isOpenUrl = false;
    /**
     * Read and set by onInit, which lets init run at most once, and only while no web view exists.
     */
    private boolean isInit = false;
    private Bundle mSavedInstanceState = null;

    public boolean isOpenUrl() {
        return this.isOpenUrl;
    }

    public void setOpenUrl(boolean isOpenUrl) {
        this.isOpenUrl = isOpenUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        this.mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The layout is looked up by name at runtime rather than through the R constant.
        setContentView(getResources().getIdentifier("zs_web_fullscreen", "layout", getPackageName()));
        // Must follow setContentView, because a code-1 result later looks up full_web_webview in
        // this layout.
        init(savedInstanceState);
    }

    /**
     * The callback is registered before ZsSDK.init and onCreate are called, so it is already in
     * place when they run.
     */
    public void init(final Bundle savedInstanceState) {
        ZsSDK.getInstance().setResultCallback(new ZsResultCallback() {
            @Override
            public void onResult(final int code, final JSONObject data) {
                // All handling is posted to the UI thread because it attaches views and drives the
                // web view.
                ZsH5SdkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 1) {
                            // The web view is added to this activity before any URL is loaded into
                            // it.
                            ZsH5SdkActivity.this.initWebView();
                            String strH5url = data.optString("h5_url");
                            ZsLogUtil.e("获取到的h5地址:" + strH5url);
                            if (!TextUtils.isEmpty(strH5url)) {
                                // Append a timestamp so the page is not served from cache
                                if (strH5url.contains("?")) {
                                    // For example, "game.html?id=5" becomes "game.html?id=5&time="
                                    // followed by the current epoch milliseconds; a URL with no
                                    // "?" gets "?time=" instead.
                                    strH5url = strH5url + "&time=" + System.currentTimeMillis();
                                } else {
                                    strH5url = strH5url + "?time=" + System.currentTimeMillis();
                                }
                                ZsLogUtil.e("拼接后h5地址:" + strH5url);
                                GameWebViewManager.getInstance().loadUrl(strH5url);
                            } else {
                                ToastUtil.show(ZsH5SdkActivity.this, "游戏加载出现问题，请联系我方客服");
                            }
                        } else if (code == 2) {
                            // Code 2 runs init again with the original saved state, which
                            // registers a new callback and starts the SDK again.
                            ZsH5SdkActivity.this.init(savedInstanceState);
                        } else if (code == 3) {
                            if (!ZsH5SdkActivity.this.isOpenUrl) {
                                data.optString("userid");
                                data.optString("account");
                                data.optString("token");
                                ZsH5SdkActivity.this.isOpenUrl = true;
                            }
                        } else if (code == 4) {
                            // Code 4 starts login again and clears isOpenUrl, so the next code-3
                            // result is accepted.
                            ZsSDK.getInstance().login();
                            ZsH5SdkActivity.this.isOpenUrl = false;
                        } else if (code == 9) {
                            data.optString("amount");
                            data.optString("cpOrderNo");
                            data.optString("extension");
                            data.optString("orderNo");
                            data.optString("uid");
                            data.optString("user_id");
                            data.optString("account");
                            Log.e("data数据:", data.toString());
                        } else if (code == 11) {
                            ToastUtil.show(ZsH5SdkActivity.this, "支付失败,请联系客服");
                        } else if (code != 13) {
                            if (code == 7) {
                                // Code 7 deletes all Web Storage data, blanks the page, clears the
                                // cache, form data and history, and then reloads.
                                WebStorage.getInstance().deleteAllData();
                                GameWebViewManager.getInstance().loadUrl("about:blank");
                                GameWebViewManager.getInstance().clearCache(true);
                                GameWebViewManager.getInstance().clearView();
                                GameWebViewManager.getInstance().clearFormData();
                                GameWebViewManager.getInstance().clearHistory();
                                GameWebViewManager.getInstance().reload();
                            }
                        }
                        // Forward the result to the page's JavaScript callback
                        if (data != null) {
                            // For code 1 the JavaScript call is sent 1000 ms later, after the game
                            // page has begun loading. The return stops the immediate call below
                            // from also running.
                            if (code == 1) {
                                // This Handler is created on the UI thread inside runOnUiThread,
                                // so the delayed task also runs there.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZsLogUtil.e("#1 javascript:akresultcallback(" + code + "," + data.toString() + ")");
                                        GameWebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + "," + data.toString() + ")");
                                    }
                                }, 1000L);
                                return;
                            }
                            ZsLogUtil.e("#2 javascript:akresultcallback(" + code + ")");
                            // Other codes with data call the function at once. For example, code
                            // 11 with data {"a":1} becomes
                            // javascript:akresultcallback(11,{"a":1}). The log line above omits
                            // the data.
                            GameWebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + "," + data.toString() + ")");
                            return;
                        }
                        ZsLogUtil.e("#3 javascript:akresultcallback(" + code + ",)");
                        // Without data the call ends in a bare comma, for example
                        // javascript:akresultcallback(7,).
                        GameWebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + ",)");
                    }
                });
            }
        });
        ZsSDK.getInstance().init(this);
        ZsSDK.getInstance().onCreate(savedInstanceState, this);
    }

    /**
     * Creates the web view only once, detaches it from any earlier parent, and adds it to
     * full_web_webview so it fills that container. A second code-1 result therefore moves the same
     * view rather than building a new one.
     */
    public void initWebView() {
        this.mViewParent = findViewById(ResourcesUtil.getViewId(this, "full_web_webview"));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        long start = System.currentTimeMillis();
        if (this.webView == null) {
            this.webView = GameWebViewManager.getInstance().getWebView(this);
        }
        long end = System.currentTimeMillis();
        // Logs how long obtaining the web view took; when it is reused, this is close to 0 ms.
        long cost = end - start;
        ZsLogUtil.d("初始化webview时间：" + String.valueOf(cost) + " ms");
        ViewGroup parent = (ViewGroup) this.webView.getParent();
        if (parent != null) {
            // removeAllViewsInLayout removes every child of the old parent, not only the web view,
            // and does not request a new layout pass.
            parent.removeAllViewsInLayout();
        }
        this.mViewParent.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ZsLogUtil.i("mWebView added");
    }

    public static ZsH5SdkActivity getInstance() {
        return instance;
    }

    /**
     * Hides the webTips container; the null check covers a layout that has no such view.
     */
    public void hideBg() {
        this.mTips = findViewById(ResourcesUtil.getViewId(this, "webTips"));
        if (this.mTips != null) {
            this.mTips.setVisibility(View.GONE);
        }
    }

    private void onInit() {
        // isInit becomes true after the first call whether or not init was scheduled, so later
        // calls do nothing.
        if (!this.isInit && this.webView == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZsH5SdkActivity.this.init(ZsH5SdkActivity.this.mSavedInstanceState);
                }
            });
        }
        this.isInit = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then passes the same event to ZsSDK.
        ZsSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZsSDK.getInstance().onResume();
        // Immersive and full-screen system UI flags are applied again on every resume.
        hideBottomUIMenu();
        // The web view is resumed only once a code-1 result has created it.
        if (this.webView != null) {
            GameWebViewManager.getInstance().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZsSDK.getInstance().onPause();
        // Pause the web view only when the screen is off
        if (!(Build.VERSION.SDK_INT >= 20 ? this.mPowerManager.isInteractive() : this.mPowerManager.isScreenOn())) {
            // SDK 20 and later use isInteractive; older versions use isScreenOn. Leaving the
            // activity with the screen still on keeps the web view running.
            GameWebViewManager.getInstance().onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The notch setting is applied again each time the window gains focus.
            UserNotchScreen.getInstance().setUseNotchScreen(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZsSDK.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZsSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            // The page is replaced with empty HTML before destroy. The field is then cleared so
            // that onResume and a later onDestroy skip the web view.
            GameWebViewManager.getInstance().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            GameWebViewManager.getInstance().destroy();
            this.webView = null;
        }
        super.onDestroy();
        ZsSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZsSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZsSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the SDK. super is not called, so the default back handling does
        // not finish the activity.
        ZsSDK.getInstance().onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ZsSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZsSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZsSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void hideBottomUIMenu() {
        // Only SDK 12–18 take this branch. SDK 19–27 fall to the final else. SDK 28 and later get
        // the cutout mode in the inner block; SDK 11 and below get nothing, because the inner
        // check needs at least 28.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 28 || Build.VERSION.SDK_INT < 19) {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // SHORT_EDGES lets the window draw into a display cutout on the short edges of the
                // screen.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
                View v2 = getWindow().getDecorView();
                // On SDK 28 and later, the layout flags let content extend under the hidden bars,
                // and IMMERSIVE_STICKY lets the bars reappear briefly after a swipe before hiding
                // again.
                v2.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
