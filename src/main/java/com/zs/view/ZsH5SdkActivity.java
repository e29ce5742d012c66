/*
 * Hosts an H5 game full-screen in one WebView and drives it from ZsSDK result codes. onCreate
 * initialises the SDK and registers a callback. Code 1 attaches the shared WebView, loads the game
 * URL with a timestamp and shows the login fragment. Code 3 removes that fragment after 300 ms,
 * and code 7 clears storage, reloads and shows it again. Every code is then forwarded to the page
 * as akresultcallback(code, data). The last created Activity is kept in a static field, which the
 * callbacks and helpers use to reach it. Lifecycle events are passed on to ZsSDK.
 */
package com.zs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.widget.FrameLayout;

import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKHandler;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.callback.ZsResultCallback;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;
import com.zs.webview.GameWebViewManager;
import com.zs.webview.utils.UserNotchScreen;
import com.zs.webview.utils.ZsFragmentUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ZsH5SdkActivity extends Activity {

    private ViewGroup webView;
    /**
     * Assigned in onCreate and never cleared, so it keeps pointing at the last created Activity
     * even after it is destroyed.
     */
    private static ZsH5SdkActivity instance;
    private ViewGroup mViewParent;
    private PowerManager mPowerManager;
    private String newH5Url;
    /**
     * Set when code 3 hides the login fragment. While it is true, repeated code 3 results are
     * ignored. Codes 4 and 7 clear it.
     */
    private boolean isOpenUrl = false;
    private ViewGroup mTips;
    private boolean isInit = false;
    private Bundle mSavedInstanceState = null;

    public boolean isOpenUrl() {
        return isOpenUrl;
    }

    public void setOpenUrl(boolean openUrl) {
        isOpenUrl = openUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZsLogUtil.e("as--------------------------onCreate开始------------------------------");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The layout is looked up by name at runtime. It must contain the view "full_web_webview"
        // that initWebView uses.
        setContentView(getResources().getIdentifier("zs_web_fullscreen", "layout", getPackageName()));
        ZsSDK.getInstance().init(this);
        ZsSDK.getInstance().onCreate(savedInstanceState, this);
        // ZsSDK must be initialised and given onCreate before the result callback is registered
        // here.
        init(savedInstanceState);
        ZsLogUtil.e("as--------------------------onCreate结束------------------------------");
    }

    /**
     * Replaces any callback already on ZsSDK. Code 2 calls this again to re-register the same
     * logic. Every result is handled on the UI thread, because it touches views and the WebView.
     */
    public void init(final Bundle savedInstanceState) {
        ZsSDK.getInstance().setResultCallback(new ZsResultCallback() {
            @Override
            public void onResult(final int code, final JSONObject data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 1) {//初始化成功
                            initWebView();
                            String h5Url = data.optString("h5_url");
                            ZsLogUtil.e("获取到的h5地址:" + h5Url);
                            if (!TextUtils.isEmpty(h5Url)) {
                                //添加时间戳
                                if (h5Url.contains("?")) {
                                    // The timestamp makes each load a distinct URL. A URL that
                                    // already has a query gets "&time=<millis>", otherwise
                                    // "?time=<millis>" is appended.
                                    newH5Url = h5Url + "&time=" + System.currentTimeMillis();
                                } else {
                                    newH5Url = h5Url + "?time=" + System.currentTimeMillis();
                                }
                                GameWebViewManager.getInstance().loadUrl(newH5Url);
                                // Shows the login fragment over the game until a code 3 result
                                // removes it.
                                ZsFragmentUtils.addFragment(ZsH5SdkActivity.getInstance());
                            } else {
                                ToastUtil.show(ZsH5SdkActivity.getInstance(), "游戏加载出现问题，请联系我方客服");
                            }
                        } else if (code == 2) {//重新初始化
                            init(savedInstanceState);
                        } else if (code == 3) {
                            if (!isOpenUrl) {//防止多次点击
                                data.optString("userid");
                                data.optString("account");
                                data.optString("token");
                                isOpenUrl = true;

                                // The fragment is removed 300 ms later on the SDK Activity's UI
                                // thread. The timer cancels itself inside its single run, so its
                                // thread ends.
                                final Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    public void run() {
                                        timer.cancel();
                                        ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                ZsFragmentUtils.removeFragment(ZsH5SdkActivity.getInstance());
                                            }
                                        });
                                    }
                                };
                                timer.schedule(task, 300);
                            }
                        } else if (code == 4) {
                            ZsSDK.getInstance().login();
                            isOpenUrl = false;
                        } else if (code == 9) {
                            data.optString("amount");
                            data.optString("cpOrderNo");
                            data.optString("extension");
                            data.optString("orderNo");
                            data.optString("uid");
                            data.optString("user_id");
                            data.optString("account");
                            ZsLogUtil.e("data数据:", data.toString());
                        } else if (code == 11) {
                            ToastUtil.show(ZsH5SdkActivity.getInstance(), "支付失败,请联系客服");
                        } else if (code == 13) {
                        } else if (code == 7) {//刷新H5页面
                            // Clears all WebStorage data and the WebView's cache, form data and
                            // history before the reload. The page then starts without saved local
                            // state, and the login fragment is shown again.
                            clearJSCache();
                            isOpenUrl = false;
                            GameWebViewManager.getInstance().reload();
                            ZsFragmentUtils.addFragment(ZsH5SdkActivity.getInstance());
                        } else if (code == 8) {
                        }
                        // After the local handling, every code is also passed to the page's
                        // akresultcallback function, with the JSON data or an empty second
                        // argument.
                        if (data != null) {
                            if (code == 1) {
                                // Code 1 is sent one second later, since that branch has only just
                                // started loading the page.
                                ZsSDKHandler.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZsLogUtil.e("#1 javascript:akresultcallback(" + code + "," + data.toString() + ")");
                                        GameWebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + "," + data.toString() + ")");
                                    }
                                }, 1000);
                            } else {
                                ZsLogUtil.e("#2 javascript:akresultcallback(" + code + "," + data.toString() + ")");
                                GameWebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + "," + data.toString() + ")");
                            }
                        } else {
                            ZsLogUtil.e("#3 javascript:akresultcallback(" + code + ",)");
                            GameWebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + ",)");
                        }
                    }
                });
            }
        });
    }

    public void initWebView() {
        // Looks up the container by name through the static instance, so this Activity must
        // already be the stored instance.
        mViewParent = findViewById(ResourcesUtil.getViewId(getInstance(), "full_web_webview"));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        long start = System.currentTimeMillis();
        // The WebView from GameWebViewManager is created once and reused on later code 1 results.
        if (webView == null) {
            webView = GameWebViewManager.getInstance().getWebView(this);
        }
        long end = System.currentTimeMillis();
        ZsLogUtil.d("初始化webview时间：" + String.valueOf((end - start)) + " ms");
        // A View can have only one parent, so the WebView's current parent is emptied before the
        // WebView is added here to fill the container.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        mViewParent.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ZsLogUtil.i("mWebView added");
    }

    public static ZsH5SdkActivity getInstance() {
        return instance;
    }

    public void hideBg() {
        // The "webTips" view is optional. Nothing happens when the layout lacks it.
        mTips = findViewById(ResourcesUtil.getViewId(getInstance(), "webTips"));
        if (mTips != null) {
            mTips.setVisibility(View.GONE);
        }
    }

    private void onInit() {
        if (!isInit && webView == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init(mSavedInstanceState);
                }
            });
        }
        isInit = true;
    }

    /**
     * 清除缓存表单数据，h5本地缓存
     */
    public void clearJSCache() {
        // Loads about:blank first so the running page stops before the cache, view, form data and
        // history are cleared.
        WebStorage.getInstance().deleteAllData();
        GameWebViewManager.getInstance().loadUrl("about:blank");
        GameWebViewManager.getInstance().clearCache(true);
        GameWebViewManager.getInstance().clearView();
        GameWebViewManager.getInstance().clearFormData();
        GameWebViewManager.getInstance().clearHistory();
    }

    /**
     * ---------------------------------------生命周期--------------------------------------------
     */

    @Override
    protected void onStart() {
        super.onStart();
        ZsSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZsSDK.getInstance().onResume();
        hideBottomUIMenu();
        // The WebView is resumed only once initWebView has created it.
        if (webView != null) {
            GameWebViewManager.getInstance().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZsSDK.getInstance().onPause();
        boolean isScreenOn;
        // isInteractive is used from API 20, and isScreenOn below that. The WebView is paused only
        // when the screen is off, so it keeps running while another window covers the Activity
        // with the screen on.
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = mPowerManager.isInteractive();
        } else {
            isScreenOn = mPowerManager.isScreenOn();
        }
        if (!isScreenOn) {
            GameWebViewManager.getInstance().onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 获得焦点时适配刘海屏
        if (hasFocus) {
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
        // Loads an empty page before destroy so the WebView stops its content. Clearing the field
        // lets a new initWebView fetch a WebView again.
        if (webView != null) {
            GameWebViewManager.getInstance().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            GameWebViewManager.getInstance().destroy();
            webView = null;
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
        // super is not called, so Back does not finish the Activity by default. ZsSDK alone
        // decides what Back does.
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

    /**
     * -----------------------------------沉浸式-------------------------------------------------
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    protected void hideBottomUIMenu() {
        // API 12 to 18 get hide-navigation and fullscreen flags. API 19 to 27 also get immersive
        // sticky. API 11 and below get nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (28 > Build.VERSION.SDK_INT && Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 28) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.systemUiVisibility = View.GONE;
            // From API 28 the layout is allowed to extend into the display cutout on the short
            // edges, together with the layout-fullscreen flags.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }


}
