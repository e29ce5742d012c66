/*
 * A WebView that hosts an HTML5 game page and bridges it to the ZsSDK singleton. The page calls a
 * JavaScript object named "akopenapi" for login, payment, role and update reporting, and to read
 * SDK and app values; most calls are handed to the activity's UI thread. While a page loads, the
 * WebViewClient and WebChromeClient drive a progress indicator through WebProgressBarUtil. After a
 * full load they hide the activity's background, and on a load error they swap in an error page
 * with a retry button. Prompts whose text starts with "local_js_bridge::" are looked up in a
 * bridge map instead of showing a dialog.
 */
package com.zs.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsRoleParam;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ZsLogUtil;
import com.zs.view.ZsH5SdkActivity;
import com.zs.webview.utils.AppInfo;
import com.zs.webview.utils.WebProgressBarUtil;
import com.zs.webview.utils.WebViewJavaScriptFunction;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSystemWebView extends WebView {

    /**
     * Set in the constructor to the SDK's application context, not the context passed in; the
     * error page is inflated and its ids are resolved with it.
     */
    private Context mCtx = null;

    /**
     * Static, so one value is shared by every instance; popup windows opened by page script get a
     * child view only while it is true.
     */
    private static boolean isSmallWebViewDisplayed = false;

    private boolean finishLoad = false;

    /**
     * Reached when the view is inflated from XML, since it takes an AttributeSet; the SDK must
     * already hold an application and an activity.
     */
    public GameSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = ZsSDK.getInstance().getApplication();
        mAct = ZsSDK.getInstance().getActivity();
        // The field initializers for webViewClient and chromeClient run right after super(),
        // before this body, so both clients exist when they are installed below.
        initWebView(mCtx);
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
    }

    /**
     * Inflated lazily by initErrorPage and kept afterwards, so each later error reuses the same
     * view and its retry listener.
     */
    private View mErrorView;
    private Activity mAct = null;

    /**
     * Handles page lifecycle: shows and hides the progress indicator, routes non-web links and
     * .apk downloads to other apps, and puts up the error page on failure.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closed on every finish, including redirects and failed loads; the background is
            // hidden only on the full-progress path below.
            closeLoadingDialog();
            // Only a page at 100% progress counts as loaded; a finish reported below that leaves
            // the activity background in place.
            if (view.getProgress() == 100) {
                Log.d("webview", System.currentTimeMillis() + "onPageFinished");
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    // The counter starts at 0, so the first tick brings it to -1 and the test on
                    // the UI thread passes at once: the background is hidden about 1000 ms after
                    // the page finishes.
                    int timeValue = 0;

                    @Override
                    public void run() {
                        timeValue--;
                        // The TimerTask runs on the Timer's own thread, and hideBg touches views,
                        // so the work is posted to the activity's UI thread.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timeValue < 0) {
                                    // Cancelling stops the 1000 ms repeat set up below, so hideBg
                                    // runs once per finished load.
                                    timer.cancel();
                                    Log.d("webview", System.currentTimeMillis() + "hideBg");
                                    ZsH5SdkActivity.getInstance().hideBg();
                                }
                            }
                        });

                    }
                };
                // A first delay of 1000 ms, then a tick every 1000 ms until the timer is
                // cancelled.
                timer.schedule(task, 1000, 1000);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the indicator at 0%; onProgressChanged then updates its text until 100%.
            showLoadingDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any scheme that does not begin with "http", such as a tel: or custom app link, goes
            // to an outside handler instead of this view.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // The view's context here is the application context, and starting an activity
                // from outside an Activity needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            } else {
                // A web link ending in ".apk" is opened with a VIEW intent from the activity, so
                // another app handles the download; the indicator is closed first because this
                // view loads no page for it.
                if (url.endsWith(".apk")) {
                    closeLoadingDialog();
                    Uri uri = Uri.parse(url);
                    Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                    mAct.startActivity(viewIntent);
                } else {
                    // Every other web link loads in this same view, and returning true below stops
                    // WebView from handling the URL itself.
                    view.loadUrl(url);
                }
            }
            return true;
        }


        /**
         * 网络请求错误
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorPage();
        }
        // Set once the error view is shown and cleared by the retry button, so repeated errors add
        // the error view only once.
        protected boolean mIsErrorPage;
        protected void showErrorPage() {
            try {
                if (mIsErrorPage) return;
                // The page's container is the LinearLayout with id "web_act" in the activity; if
                // it is missing or the layout is not found, the resulting exception is caught and
                // only logged.
                LinearLayout webParentView = mAct.findViewById(ResourcesUtil.getViewId(mAct, "web_act"));
                initErrorPage();
                // Removes children from the front until one is left, so the error view becomes the
                // first of two children; with three children, two are removed.
                while (webParentView.getChildCount() > 1) {
                    webParentView.removeViewAt(0);
                }
                // Index 0 with MATCH_PARENT places the error view ahead of the remaining child and
                // lets it take the full size.
                webParentView.addView(mErrorView, 0, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                mIsErrorPage = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        protected void initErrorPage() {
            try {
                // The null check means inflation and listener setup run once; later errors reuse
                // the same view.
                if (mErrorView == null) {
                    mErrorView = View.inflate(mCtx,
                            ResourcesUtil.getLayoutId(mCtx, "zzweb_neterror"), null);
                    RelativeLayout layout = mErrorView.findViewById(ResourcesUtil.getViewId(mCtx, "zz_online_error_retry"));
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reloads through GameWebViewManager, then takes the error view out of
                            // "web_act" and clears the flag so a later error can show it again.
                            GameWebViewManager.getInstance().reload();
                            LinearLayout webParentView = mAct.findViewById(ResourcesUtil.getViewId(mAct, "web_act"));
                            webParentView.removeView(mErrorView);
                            mIsErrorPage = false;
                        }
                    });
                    // Clears any click handler on the error view itself, so only the retry area
                    // reacts to taps.
                    mErrorView.setOnClickListener(null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Handles progress text, full-screen video exit, popup windows opened by script, alert dialogs
     * and bridge prompts.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        //获取webBiew标题设置
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        //获取网页加载进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the indicator closes; below that its text becomes "正在进入" plus the percent, so
            // 42 shows "正在进入42%".
            if (newProgress == 100) {
                closeLoadingDialog();
            } else {
                LoadingDialogChange(newProgress + "%");
            }
            super.onProgressChanged(view, newProgress);
        }

        // Kept for leaving full-screen video: the normal view to put back, the video view to
        // remove, and the callback to tell when it is hidden.
        View myNormalView;
        View myVideoView;
        CustomViewCallback callback;

        @Override
        public void onHideCustomView() {
            // The callback is told the custom view is gone and then dropped, so it is called at
            // most once per full-screen session.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            // Swaps the video view for the normal one inside the video's parent; this runs only
            // when a video view has been set.
            if (myVideoView != null) {
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }


        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Script-opened windows get a child WebView only when the static flag is set; the
            // method returns true either way.
            if (isSmallWebViewDisplayed) {
                WebViewTransport webViewTransport = (WebViewTransport) resultMsg.obj;
                WebView newWebView = new WebView(getContext()) {
                    protected void onDraw(Canvas canvas) {
                        super.onDraw(canvas);
                        Paint paint = new Paint();
                        paint.setColor(Color.GREEN);
                        paint.setTextSize(15f);
                        canvas.drawText("新建窗口", 10, 10, paint);
                    }
                };
                newWebView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // A fixed 400 by 600 pixel box centered in this view, drawn with a green label in
                // its top-left corner.
                FrameLayout.LayoutParams layoutParms = new FrameLayout.LayoutParams(400, 600);
                layoutParms.gravity = Gravity.CENTER;
                GameSystemWebView.this.addView(newWebView, layoutParms);
                // The new view is handed back through the WebViewTransport in the message, and
                // sending the message lets WebView load the popup into it.
                webViewTransport.setWebView(newWebView);
                resultMsg.sendToTarget();
            }
            return true;
        }


        //处理alert弹出框
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            AlertDialog.Builder builder;
            // Both branches build the same dialog from this view's context.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(getContext());
            } else {
                builder = new AlertDialog.Builder(getContext());
            }
            // Shows the page's alert text under the app name with one OK button.
            builder.setTitle(AppInfo.getAppName());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            // The result is confirmed right after the dialog is shown, so the page's alert() call
            // returns without waiting for the button.
            result.confirm();
            return true;
        }


        /**
         * @param view      当前的WebView
         * @param url       网页的url
         * @param message   JS中返回的消息
         * @param defaultValue
         * @param result    该对象的方法，控制对话框 确定取消 等操作
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // 如果该消息是我们约定的规则
            return isMsgPrompt(message) ? GameSystemWebView.this.onJsPrompt(message, defaultValue)
                    : super.onJsPrompt(view, url, message, defaultValue, result);
        }


    };

    /**
     * Sets scroll bars, applies the WebSettings, and registers the bridge object that page script
     * sees as window.akopenapi.
     */
    private void initWebView(Context ctx) {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        initWebViewSettings(ctx);
        // Methods marked @JavascriptInterface run on a WebView background thread, not the UI
        // thread; that is why most of them post their SDK call through runOnUiThread.
        this.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void login() {
                // Page script cannot wait on this: the method returns at once, and the login runs
                // later on the UI thread.
                ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZsSDK.getInstance().login();
                    }
                });
            }

            @JavascriptInterface
            public void logout() {
                ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZsSDK.getInstance().logout();
                    }
                });
                // Called straight on the bridge thread, unlike the posted logout above, so it can
                // run before the logout itself does.
                ZsH5SdkActivity.getInstance().setOpenUrl(false);
            }

            @JavascriptInterface
            public void createrole(String jsObj) {
                try {
                    JSONObject JS = new JSONObject(jsObj);
                    ZsLogUtil.d("创角数据：", JS.toString());
                    // The role object is built on the bridge thread and is final so the posted
                    // Runnable can use it; invalid JSON is only logged, and no role is created.
                    final ZsRoleParam roleParam = roleParam(JS);
                        ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZsSDK.getInstance().createRole(roleParam);
                            }
                        });
                } catch (JSONException e) {
                    ZsLogUtil.d("createRole出错!");
                }
            }

            @android.webkit.JavascriptInterface
            public void entergame(String jsObj) {
                try {
                    JSONObject JS = new JSONObject(jsObj);
                    ZsLogUtil.d("进入游戏角色数据：", JS.toString());
                    final ZsRoleParam roleParam = roleParam(JS);
                        ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZsSDK.getInstance().enterGame(roleParam);
                            }
                        });
                } catch (JSONException e) {
                    ZsLogUtil.d("enterGame出错!");
                }
            }

            @android.webkit.JavascriptInterface
            public void roleuplevel(String jsObj) {
                try {
                    JSONObject JS = new JSONObject(jsObj);
                    ZsLogUtil.d("角色升级数据：", JS.toString());
                    final ZsRoleParam roleParam = roleParam(JS);
                        ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZsSDK.getInstance().roleUpLevel(roleParam);
                            }
                        });
                } catch (JSONException e) {
                    ZsLogUtil.d("roleUpLevel出错!");
                }
            }

            @android.webkit.JavascriptInterface
            public void pay(String jsObj) {
                try {
                    ZsLogUtil.i("pay: ->" + jsObj);
                    JSONObject JS = new JSONObject(jsObj);
                    // Each text field defaults to "" when the key is missing; optString turns a
                    // present non-string value, such as the number 5, into its text "5".
                    String cpbill = "";
                    if (JS.has("cpbill")) {
                        cpbill = JS.optString("cpbill");
                    }
                    String productid = "";
                    if (JS.has("productid")) {
                        productid = JS.optString("productid");
                    }
                    String productname = "";
                    if (JS.has("productname")) {
                        productname = JS.optString("productname");
                    }
                    String productdesc = "";
                    if (JS.has("productdesc")) {
                        productdesc = JS.optString("productdesc");
                    }
                    String serverid = "";
                    if (JS.has("serverid")) {
                        serverid = JS.optString("serverid");
                    }
                    String servername = "";
                    if (JS.has("servername")) {
                        servername = JS.optString("servername");
                    }
                    // A missing role id becomes "1" and a missing level becomes 1; optInt gives 0
                    // for a value that is not a number, such as "abc".
                    String roleid = "1";
                    if (JS.has("roleid")) {
                        roleid = JS.optString("roleid");
                    }
                    String rolename = "";
                    if (JS.has("rolename")) {
                        rolename = JS.optString("rolename");
                    }
                    int rolelevel = 1;
                    if (JS.has("rolelevel")) {
                        rolelevel = JS.optInt("rolelevel");
                    }
                    // The price defaults to 1.0; getDouble reads 6 or "6" as 6.0, but "abc" throws
                    // JSONException, so the catch below logs it and no payment starts.
                    float price = 1.0f;
                    if (JS.has("price")) {
                        price = (float) JS.getDouble("price");
                    }
                    String extension = "";
                    if (JS.has("extension")) {
                        extension = JS.optString("extension");
                    }
                    final ZsPayParam payParam = new ZsPayParam();
                    payParam.setCpBill(cpbill);
                    payParam.setProductId(productid);
                    payParam.setProductName(productname);
                    payParam.setProductDesc(productdesc);
                    payParam.setServerId(serverid);
                    payParam.setServerName(servername);
                    payParam.setRoleId(roleid);
                    payParam.setRoleName(rolename);
                    payParam.setRoleLevel(rolelevel);
                    payParam.setPrice(price);
                    payParam.setExtension(extension);
                        // The order is built entirely on the bridge thread and then handed to the
                        // SDK on the UI thread.
                        ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZsSDK.getInstance().pay(payParam);
                            }
                        });

                } catch (JSONException e) {
                    e.printStackTrace();
                    ZsLogUtil.d("支付订单出错!");
                }
            }

            // Takes a splash name from the page and does nothing with it.
            @android.webkit.JavascriptInterface
            public void showlogo(final String splashname) {
            }

            @android.webkit.JavascriptInterface
            public void opencustomerservicecenter() {
                ZsSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ZsSDK.getInstance().openCustomerServiceCenter();
                    }
                });
            }

            // The following getters return their values to page script as strings, read on the
            // bridge thread.
            @android.webkit.JavascriptInterface
            public String getpkg() {
                return ZsSDK.getInstance().getGamePkg();
            }

            @android.webkit.JavascriptInterface
            public String getgameid() {
                return ZsSDK.getInstance().getGameId();
            }

            // Returns the same value as getpkg.
            @android.webkit.JavascriptInterface
            public String getgamekey() {
                return ZsSDK.getInstance().getGamePkg();
            }

            @android.webkit.JavascriptInterface
            public String getsdkpartnerid() {
                return ZsSDKConfig.readSdkConfig("HD_PARTNER_ID");
            }

            @android.webkit.JavascriptInterface
            public String getchannelid() {
                return ZsSDKConfig.readSdkConfig("HD_CHANNEL_ID");
            }

            // These three reporting calls go to the SDK directly on the bridge thread, without
            // runOnUiThread; invalid JSON still yields a default role.
            @android.webkit.JavascriptInterface
            public void checkupdatestart(String jsObj) {
                ZsSDK.getInstance().CheckUpdateStart(roleParam(jsObj));
            }

            @android.webkit.JavascriptInterface
            public void checkupdatefinish(String jsObj) {
                ZsSDK.getInstance().CheckUpdateFinish(roleParam(jsObj));
            }

            @android.webkit.JavascriptInterface
            public void clickentergamebutton(String jsObj) {
                ZsSDK.getInstance().ClickEnterGameButton(roleParam(jsObj));
            }

            // The page passes the role as a JSON string, read as createrole, entergame and
            // roleuplevel read theirs.
            private ZsRoleParam roleParam(String jsObj) {
                // On bad JSON this logs and returns a ZsRoleParam built by its no-argument
                // constructor, so the caller goes on with default role fields.
                try {
                    return roleParam(new JSONObject(jsObj));
                } catch (JSONException e) {
                    ZsLogUtil.d("角色数据出错!");
                    return new ZsRoleParam();
                }
            }

            // The role fields a page passes; a missing one keeps its default.
            private ZsRoleParam roleParam(JSONObject JS) {
                // Reads the same role keys as pay, plus rolecreatetime; missing keys keep "", the
                // id "1" and the level 1.
                String serverid = "";
                if (JS.has("serverid")) {
                    serverid = JS.optString("serverid");
                }
                String servername = "";
                if (JS.has("servername")) {
                    servername = JS.optString("servername");
                }
                String roleid = "1";
                if (JS.has("roleid")) {
                    roleid = JS.optString("roleid");
                }
                String rolename = "";
                if (JS.has("rolename")) {
                    rolename = JS.optString("rolename");
                }
                String rolecreatetime = "";
                if (JS.has("rolecreatetime")) {
                    rolecreatetime = JS.optString("rolecreatetime");
                }
                int rolelevel = 1;
                if (JS.has("rolelevel")) {
                    rolelevel = JS.optInt("rolelevel");
                }
                ZsRoleParam roleParam = new ZsRoleParam();
                roleParam.setRoleId(roleid);
                roleParam.setRoleName(rolename);
                roleParam.setRoleLevel(rolelevel);
                roleParam.setServerId(serverid);
                roleParam.setRoleCreateTime(rolecreatetime);
                roleParam.setServerName(servername);
                return roleParam;
            }

            @android.webkit.JavascriptInterface
            public String getappversion() {
                // Falls back to "1.0.0" if the package lookup throws NameNotFoundException.
                String versionName = "1.0.0";
                PackageManager pm = ZsH5SdkActivity.getInstance().getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(ZsH5SdkActivity.getInstance().getPackageName(), 0);
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return versionName;
            }

            @android.webkit.JavascriptInterface
            public String getbuildversion() {
                String versionCode = "0";
                PackageManager pm = ZsH5SdkActivity.getInstance().getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(ZsH5SdkActivity.getInstance().getPackageName(), 0);
                    // The numeric versionCode is turned into a string, for example 12 gives "12";
                    // the fallback is "0".
                    versionCode =info.versionCode + "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return versionCode;
            }


        }, "akopenapi");
    }

    /**
     * Applied once from initWebView: script, storage and cache on, zoom off, a wide viewport, and
     * a marker added to the user agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(Context context) {
        WebSettings localWebSettings = getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        // Lets page script call window.open without a user gesture, which sends the request to
        // onCreateWindow.
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            // On API 16 and later, pages loaded from file URLs may not read other files or other
            // origins.
            localWebSettings.setAllowFileAccessFromFileURLs(false);
            localWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The page is laid out against a wide viewport and zoomed out to fit the view's width.
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setSupportZoom(false);
        localWebSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            localWebSettings.setDisplayZoomControls(false);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        localWebSettings.setSavePassword(false);
        // The app cache is turned on with Long.MAX_VALUE as its size, so this setting puts no
        // limit on it.
        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setGeolocationEnabled(true);
        localWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        localWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, http resources inside an https page load without being blocked.
            localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The marker is added with no space before it, so a user agent ending in "Mobile
        // Safari/537.36" becomes "...537.36akopenapi-1.0"; page code can test for it.
        String uaStr = localWebSettings.getUserAgentString() + "akopenapi-1.0";
        localWebSettings.setUserAgentString(uaStr);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }



    /**
     * 显示加载对话框
     */
    private void showLoadingDialog() {
        // The indicator is attached to the SDK's current activity, so that activity must exist
        // when a page starts loading.
        WebProgressBarUtil.showProgressBar(ZsSDK.getInstance().getActivity());
        WebProgressBarUtil.setProgressChange("正在进入0%");
    }


    /**
     * 正在加载中更改显示进度
     */
    private void LoadingDialogChange(String str) {
        WebProgressBarUtil.setProgressChange("正在进入" + str);
    }

    /**
     * 关闭加载对话框
     */
    private void closeLoadingDialog() {
        WebProgressBarUtil.hideProgressBar(ZsSDK.getInstance().getActivity());
    }

    //识别使用Prompt进行多协议连接
    private boolean isMsgPrompt(String msg) {
        // Only prompts whose text begins with this prefix are taken by the bridge; null or other
        // text shows the normal prompt dialog.
        return msg != null && msg.startsWith("local_js_bridge::");
    }

    //js的连接判断
    private Map<String, Object> mJsBridges;

    /**
     * Takes the prompt text as jsMethod and the prompt's default value as jsArgs, and returns true
     * only when a bridge entry matched and ran.
     */
    private boolean onJsPrompt(final String jsMethod, String jsArgs) {
        boolean returnValue = false;
        // The key joins the two values, so text "local_js_bridge::x" with default "a" gives
        // "blocka-methodlocal_js_bridge::x".
        final String jsBlockMethod = "block" + jsArgs + "-method" + jsMethod;
        // With no map set or no matching key, this returns false and WebChromeClient's own prompt
        // handling goes on; a match is cast to SecurityJsBridgeBundle and its onCallMethod is
        // called.
        if ((mJsBridges != null) && mJsBridges.containsKey(jsBlockMethod)) {
            ((SecurityJsBridgeBundle) mJsBridges.get(jsBlockMethod)).onCallMethod();
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }
}
