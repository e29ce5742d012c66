/*
 * Request response base that shows a dialog when the request starts and dismisses it when the
 * request finishes. Subclasses can override createDialog to show something other than the default
 * loading dialog built from the given text.
 */
package com.zs.sdk.framework.net;

import android.app.Dialog;
import android.content.Context;

import com.zs.sdk.framework.ui.dialog.LoadingDialog;

/**
 * 请求期间显示加载框的Http请求响应
 */
public abstract class BaseDialogResponse extends BaseJsonResponse {

    protected Context mContext;

    private String mText;

    private Dialog mDialog;

    public BaseDialogResponse(Context context, String text) {
        mContext = context;
        mText = text;
    }

    /**
     * 请求期间显示的弹窗，默认为加载框
     */
    public Dialog createDialog() {
        return new LoadingDialog(mContext, mText);
    }

    @Override
    public void onStart() {
        mDialog = createDialog();
        mDialog.show();
    }

    @Override
    public void onFinish() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
