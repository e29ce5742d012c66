/*
 * Keeps one shared manager that creates a GameSystemWebView for an activity and relays URL loads,
 * script calls, clearing, reload and lifecycle calls to it. getWebView must run first: it stores
 * the activity and the new view, and every other method casts the stored mWebView field to
 * GameSystemWebView before forwarding. Only loadUrl and evaluateJavascript check for a missing
 * view; they log an error instead of forwarding.
 */
package com.zs.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.zs.sdk.framework.util.ZsLogUtil;

/**
 * Holds the game WebView and forwards calls to it.
 */
public class GameWebViewManager {

	private boolean isX5Init = false;//X5是否初始化完成
	private Activity mActivity;
	private ViewGroup mWebView;
	private static GameWebViewManager instance;
	
	/**
	 * Lazily creates the single instance on the first call, and every later call returns the same
	 * object, so the view stored by getWebView is shared by all callers.
	 */
	public static GameWebViewManager getInstance() {
		 if (instance == null) {
	            instance = new GameWebViewManager();
	     }
	     return instance;
	}
	
	/**
	 * getWebview
	 * @param activity
	 * @return
	 */
	public ViewGroup getWebView(Activity activity) {
		mActivity = activity;
		ZsLogUtil.i("start getWebView, isX5Init:" + isX5Init);
		// Each call builds a new view and overwrites the field, so all later forwarded calls act
		// only on the newest view and no longer reach an earlier one.
		mWebView = new GameSystemWebView(mActivity, null);
		ZsLogUtil.i("getWebView => GameSystemWebView");
		return mWebView;
	}
	
	
	/**
	 * load url
	 * @param url
	 */
	public void loadUrl(String url) {
		// Without a prior getWebView call there is nothing to load into, so the url is dropped
		// after logging.
		if(mWebView == null) {
			ZsLogUtil.e("mWebView is NULL , load url failed!");
		}else {
			ZsLogUtil.i("getWebView => GameSystemWebView,start loadUrl");
			ZsLogUtil.i("getWebView => GameSystemWebView,start loadUrl:" + url);
			((GameSystemWebView)mWebView).loadUrl(url);
		}
	}
	
	/**
	 * @Description:  clear all ssl confirm remember
	 */
	public void clearSslPreferences() {
		((GameSystemWebView)mWebView).clearSslPreferences();
	}
	
	
	/**
	 * @Description: clear auto set
	 */
	public void clearFormData() {
		((GameSystemWebView)mWebView).clearFormData();
	}
	
	
	/**
	 * @Description: clear cache
	 */
	public void clearCache(boolean includeDiskFiles) {
		((GameSystemWebView)mWebView).clearCache(includeDiskFiles);
		
	}
	
	/**
	 * @Description: clear history
	 */
	public void clearHistory() {
		((GameSystemWebView)mWebView).clearHistory();
	}
	

	
	public void clearView() {
		((GameSystemWebView)mWebView).clearView();
	}
	


	/**
	 * webview refresh  
	 */
	public void reload() {
		((GameSystemWebView)mWebView).reload();
	}


	/**
	 * Loads an empty html page; the arguments are ignored.
	 */
	public void loadDataWithBaseURL(Object baseUrl, String data, String mimeType, String encoding, Object historyUrl) {
		((GameSystemWebView)mWebView).loadDataWithBaseURL(null,"","text/html","utf-8",null);
	}
	
	 public void onPause(){
		 // Only the pause call is wrapped: an exception here is printed and swallowed so the
		 // caller's own pause handling continues.
		 try {
			((GameSystemWebView)mWebView).onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 public void onResume(){
		 ((GameSystemWebView)mWebView).onResume();
	 }
	 
	 public void destroy(){
		 ((GameSystemWebView)mWebView).destroy();
	 }

    @SuppressLint("NewApi")
    public void evaluateJavascript(String value) {
        if(mWebView == null) {
            ZsLogUtil.e("mWebView is NULL , load url failed!");
        }else {
            ZsLogUtil.i("getWebView => GameSystemWebView,start loadUrl");
            ZsLogUtil.i("getWebView => GameSystemWebView,start loadUrl:" + value);
            ((GameSystemWebView)mWebView).evaluateJavascript(value, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    ZsLogUtil.e("返回值:" + s);
                }
            });
        }
    }
}
