package com.zs.webview;

/**
 * A JS bridge entry called from the page through prompt("local_js_bridge::…"); GameSystemWebView
 * looks it up by "block" + args + "-method" + method name and runs it.
 */
public interface SecurityJsBridgeBundle {

    void onCallMethod();
}
