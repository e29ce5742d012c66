/*
 * Shows a time-out notice whose exit button closes it and sends the player back to a login screen.
 * If there is no current user, or the user's ID check value is anything other than 2, it logs out
 * right away and clears the SDK stack. It then opens the fast-login dialog when the local database
 * holds a stored user, or the register dialog with a generated random account when it does not.
 * When the ID check value is 2, it first shows an ID-binding dialog, and only a successful result
 * starts a timer that runs the same logout and redirect after TimeReturn milliseconds.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;

public class ZsTimeOutDialog extends ZsBaseDialog {

    private String mContent;
    /**
     * Delay in milliseconds between a successful ID binding and the logout. It is also used as the
     * tick interval, and onTick does nothing, so only onFinish matters.
     */
    private Long TimeReturn = 3000L;

    /**
     * Kept because the ID-binding builder's show takes a Context directly instead of reading it
     * from this dialog.
     */
    private Context mContext;

    public ZsTimeOutDialog(Context context, String content) {
        super(context);
        this.mContent = content;
        this.mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_game_time_out";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById("btn_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is dismissed before any branch runs, so the login, register or
                // binding dialog is the only one left on screen.
                dismiss();

                //判断用户是否登录
                ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
                // With no user info, the logout happens immediately; the return below means the
                // later non-null test can only see a real user.
                if(zsUserInfo == null){
                    ZS.logout(getContext());
                    ZsSDKStack.getStack().clear();

                    // The presence of any stored user record decides between fast login, which
                    // refreshes its list of saved users, and registration with a random account
                    // plus an exit button.
                    UserData data = DbHelper.getInstance().getFirst();

                    if (data != null) {
                        ZsFastLoginDialog.getInstance(getContext()).show();
                        ZsFastLoginDialog.getInstance(getContext()).freshUserList();
                    } else {
                        ZsRegisterDialog.getInstance(getContext()).show();
                        ZsRegisterDialog.getInstance(getContext()).setExitButton();
                        ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
                    }

                    return;
                }

                if(zsUserInfo != null){

                    // Only the value 2 goes through ID binding; every other value falls through to
                    // the immediate logout in the else branch.
                    if(zsUserInfo.getIdCheck() == 2){

                        new ZsTimeOutBindIdDialog.Builder()
                                .setUid(zsUserInfo.getUserId())
                                .setToken(zsUserInfo.getSdkToken())
                                .setCallback(new ZsTimeOutBindIdDialog.Callback() {
                                    @Override
                                    public void onResult(boolean result, String data, String message) {
                                        // A failed binding does nothing further: the user stays
                                        // logged in, and no login or register dialog is opened.
                                        if(result){
                                            // Example: after a successful bind, onFinish runs
                                            // about 3000 ms later, then logs out and picks fast
                                            // login or register by the same database check as the
                                            // other branches.
                                            CountDownTimer countDownTimer = new CountDownTimer(TimeReturn, TimeReturn) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                //定时结束时,进入登录页面
                                                @Override
                                                public void onFinish() {

                                                    ZS.logout(getContext());
                                                    ZsSDKStack.getStack().clear();

                                                    UserData data = DbHelper.getInstance().getFirst();

                                                    if (data != null) {
                                                        ZsFastLoginDialog.getInstance(getContext()).show();
                                                        ZsFastLoginDialog.getInstance(getContext()).freshUserList();
                                                    } else {
                                                        ZsRegisterDialog.getInstance(getContext()).show();
                                                        ZsRegisterDialog.getInstance(getContext()).setExitButton();
                                                        ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
                                                    }
                                                }
                                            };
                                            countDownTimer.start();

                                        }
                                    }
                                })
                                .show(mContext);

                    }else{

                        ZS.logout(getContext());
                        ZsSDKStack.getStack().clear();

                        UserData data = DbHelper.getInstance().getFirst();

                        if (data != null) {
                            ZsFastLoginDialog.getInstance(getContext()).show();
                            ZsFastLoginDialog.getInstance(getContext()).freshUserList();
                        } else {
                            ZsRegisterDialog.getInstance(getContext()).show();
                            ZsRegisterDialog.getInstance(getContext()).setExitButton();
                            ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
                        }

                    }



                }


            }
        });

        TextView tvDesc = findViewById("tv_desc");
        // The description replaces the layout's default text only for non-empty content, and the
        // literal text "null" is skipped as well, so that text never reaches the screen.
        if (!TextUtils.isEmpty(mContent) && tvDesc != null && !mContent.equals("null")) {
            tvDesc.setText(mContent);
        }

    }
}
