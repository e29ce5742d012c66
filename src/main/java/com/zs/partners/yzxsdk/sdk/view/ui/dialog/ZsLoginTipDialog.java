/*
 * Shows a centered prompt naming a remembered user, colors that name, and logs the user in with
 * their stored token two seconds after show unless the dialog is dismissed first. show posts the
 * delayed runnable on mHandler and sets a dismiss listener that removes it, so the change button
 * and any other dismissal both cancel the pending login. The change button and a failed token
 * login both open the fast login dialog instead. getInstance keeps one shared dialog per user
 * object, with creation guarded by lock.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.LoginPresenter;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;

import org.json.JSONObject;

/**
 * 登陆弹窗
 */

public class ZsLoginTipDialog extends ZsBaseDialog {

    /**
     * Delay in milliseconds before the automatic login runs.
     */
    private static final int TIME = 2000;

    private UserData mUserData;

    private static ZsLoginTipDialog sInstance = null;
    /**
     * An empty array used only as the monitor for getInstance's double-checked creation.
     */
    private static byte[] lock = new byte[0];

    //延迟自动登录
    private Handler mHandler = new Handler();
    /**
     * Posted by show and run on the handler's thread once TIME has passed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    public ZsLoginTipDialog(Context context, UserData mUserData) {
        super(context);
        this.mUserData = mUserData;
    }

    /**
     * A call with another user (ZS.login reads it afresh from the store each time) builds a new
     * dialog for that user and context; the same user returns the same instance.
     */
    public static ZsLoginTipDialog getInstance(Context context, UserData user) {
        // Users are compared by reference, so an equal but separate UserData object still builds a
        // new dialog.
        if (sInstance == null || sInstance.mUserData != user) {
            synchronized (lock) {
                if (sInstance == null || sInstance.mUserData != user) {
                    sInstance = new ZsLoginTipDialog(context, user);
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_login_tip";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvTips = findViewById("tv_tips");
        // The username is formatted into the resource string and then found again so only that
        // part is colored; for example, a 3-character name starting at index 5 gets a span from 5
        // to 8.
        String tips = getContext().getString(ResourcesUtil.getStringId(getContext(), "zs_login_tips"), mUserData.username);
        int position = tips.indexOf(mUserData.username);
        SpannableString spannableString = new SpannableString(tips);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF6E56"));
        // EXCLUSIVE_INCLUSIVE also colors any text later inserted right after the name.
        spannableString.setSpan(foregroundColorSpan, position, position + mUserData.username.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTips.setText(spannableString);

        findViewById("btn_change").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZsFastLoginDialog.getInstance(getContext()).show();
            }
        });
    }

    /**
     * 登陆
     */
    private void login() {
        // Dismissing here fires the dismiss listener set in show, which removes the runnable from
        // the handler's queue.
        dismiss();

        LoginPresenter.tokenLogin(getContext(), mUserData, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // Success needs no handling here; only a failed token login falls back to the fast
                // login dialog.
                ZsFastLoginDialog.getInstance(getContext()).show();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        //居中
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // Posted after super.show, so the two-second wait starts once the dialog is on screen.
        mHandler.postDelayed(runnable, TIME);
        //如果延迟时间内弹窗被关闭
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(runnable);
            }
        });
    }
}
