package com.zs.sdk.framework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;

import com.zs.sdk.framework.util.ResourcesUtil;

/**
 * 弹窗基类，布局和控件都按资源名称查找
 */
public abstract class ZsBaseDialog extends Dialog {

    public ZsBaseDialog(Context context) {
        super(context);
    }

    /**
     * 布局文件名称
     */
    protected abstract String getLayoutName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayoutId(getContext(), getLayoutName()));
    }

    /**
     * Whether the context belongs to the activity this dialog was built on: both share that
     * activity's window manager, also through wrappers such as another dialog's context.
     */
    public boolean belongsTo(Context context) {
        return getContext().getSystemService(Context.WINDOW_SERVICE) == context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 根据控件id名称查找控件
     */
    public <T extends View> T findViewById(String idName) {
        return findViewById(ResourcesUtil.getViewId(getContext(), idName));
    }

    /**
     * 协议页和支付页WebView的设置
     */
    protected void buildWebSetting(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
