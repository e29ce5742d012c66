/*
 * Shows the account and password login dialog, one shared instance per activity. onCreate wires
 * the views: an eye toggle that shows or masks the password, and the agreement checkbox set from
 * the show_privacy config. It also wires links to registration, password reset and three agreement
 * texts, plus a back button that pops the shared ZsSDKStack. login() refuses to run until the
 * agreement box is ticked, unless the config is "3". It then calls LoginPresenter, closes the
 * dialog on success and toasts the server message on failure. Opening registration pushes TAG onto
 * the shared stack first, recording this dialog as the previous step.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zs.partners.yzxsdk.sdk.presenter.LoginPresenter;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class ZsLoginDialog extends ZsBaseDialog {
    public static final String TAG = "ZsLoginDialog";
    /**
     * Single shared instance, created with the first Context passed to getInstance. Later calls
     * return it while their context belongs to the same activity.
     */
    private static ZsLoginDialog sInstance = null;
    /**
     * This zero-length array serves only as the monitor that getInstance locks on.
     */
    private static byte[] lock = new byte[0];

    private EditText etUsername;
    private EditText etPassword;
    private CheckBox checkAuth;
    // 隐私协议登录方式，如果为3则直接登录，否则需要判断是否勾选了隐私协议
    private String showAgreement;

    public ZsLoginDialog(Context context) {
        super(context);
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads from both creating one. A context of another activity
     * (another window manager) builds it again, so a destroyed activity is not kept.
     */
    public static ZsLoginDialog getInstance(Context context) {
        if (sInstance == null || !sInstance.belongsTo(context)) {
            synchronized (lock) {
                if (sInstance == null || !sInstance.belongsTo(context)) {
                    sInstance = new ZsLoginDialog(context);
                }
            }
        }
        return sInstance;
    }
    @Override
    protected String getLayoutName() {
        return "zs_dialog_login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etUsername = findViewById("et_username");
        etPassword = findViewById("et_password");
        checkAuth = findViewById("check_auth");

        CheckBox ivEye = findViewById("iv_eye");
        ivEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选择框为选中状态“睁眼”
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //选择框为未选中状态“闭眼”
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //光标移到末尾
                etPassword.setSelection(etPassword.getText().toString().length());
            }});

        //一：隐私协议勾选
        //二：隐私协议取消勾选
        //其他：隐藏隐私协议
        showAgreement = ZsSDKConfig.readSdkConfig("show_privacy");
        // equals is called on the config value itself, so readSdkConfig must return a non-null
        // string here. Value "1" starts with the box ticked, and value "2" starts with it
        // unticked.
        if(showAgreement.equals("1")) {
            checkAuth.setChecked(true);
        } else if (showAgreement.equals("2")) {
            checkAuth.setChecked(false);
        } else {
            // For any other value the agreement row is hidden. The login button then gets a top
            // margin of 20, in raw pixels, since LayoutParams margins are in px.
            findViewById("ll_auth").setVisibility(View.GONE);
            Button mBtnLogin = findViewById("btn_login");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnLogin.getLayoutParams();
            layoutParams.topMargin = 20;
            mBtnLogin.setLayoutParams(layoutParams);
        }

        findViewById("tv_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes, and its TAG is pushed onto the shared back stack before
                // registration opens.
                dismiss();
                ZsSDKStack.getStack().push(TAG);
                ZsRegisterDialog.getInstance(getContext()).show();
                ZsRegisterDialog.getInstance(getContext()).setExitButton();
                ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
            }
        });

        // 忘记密码
        findViewById("iv_forget_pwd").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZsForgetPwdDialog.getInstance(getContext()).show();
                ZsForgetPwdDialog.getInstance(getContext()).clearData();
            }
        });
        findViewById("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button passes false, which takes the account and password branch of
                // login().
                login(false);
            }
        });

        findViewById("tv_auth3").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three agreement links opens ZsAuthDialog with its own key ("share",
                // "user" or "privacy"). The accept or decline result is copied into the checkbox,
                // so reading an agreement can also tick or untick it.
                new ZsAuthDialog.Builder()
                        .setCallback(new ZsAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean isReceive) {
                                checkAuth.setChecked(isReceive);
                            }
                        }).build(getContext(), "share").show();
            }
        });
        findViewById("tv_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ZsAuthDialog.Builder()
                        .setCallback(new ZsAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean isReceive) {
                                checkAuth.setChecked(isReceive);
                            }
                        }).build(getContext(), "user").show();
            }
        });
        findViewById("tv_auth2").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ZsAuthDialog.Builder()
                        .setCallback(new ZsAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean isReceive) {
                                checkAuth.setChecked(isReceive);
                            }
                        }).build(getContext(), "privacy").show();
            }
        });
        findViewById("iv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty stack the back button does nothing and the dialog stays open.
                // Otherwise the dialog closes and the popped name decides which dialog reopens.
                if (!ZsSDKStack.getStack().empty()) {
                    dismiss();
                    String backStep = (String) ZsSDKStack.getStack().pop();
                    // 回到上一步
                    getInstanceDialog(backStep);
                }
            }
        });


    }

    /**
     * guest chooses guestLogin over account login, and both paths pass through the same agreement
     * gate first.
     */
    private void login(boolean guest) {
        // The gate is skipped only when show_privacy is "3". This check runs before any request is
        // made.
        if (!showAgreement.equals("3") && !checkAuth.isChecked()) {
            ToastUtil.show(getContext(), "请同意用户协议和隐私政策");
            //加个抖动
            Animation shake = AnimationUtils.loadAnimation(getContext(), ResourcesUtil.getAnimId(getContext(), "translate_checkbox_shake"));
            // The shake plays on the whole agreement row, and the method returns without sending
            // anything.
            findViewById("ll_auth").startAnimation(shake);
            return;
        }
        if (guest) {
            //游客登录
            LoginPresenter.guestLogin(getContext(), new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismiss();
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    // The failure message is read from the reply. When it is empty nothing is
                    // shown, and the dialog stays open for another try.
                    String msg = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(getContext(), msg);
                    }
                }
            });
        } else {
            // Both the username and the password are trimmed before they are sent.
            LoginPresenter.login(getContext(), etUsername.getText().toString().trim(),
                    etPassword.getText().toString().trim(), new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            dismiss();
                        }

                        @Override
                        public void onFail(JSONObject jsonObject) {
                            String msg = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.show(getContext(), msg);
                            }
                        }
                    });
        }
    }

    /**
     * 返回上一个Dialog页面
     *
     * @param stack 上一个页面的名称
     */
    public void getInstanceDialog(String stack) {
        // Only these three names are recognised. Any other popped value, including an empty one,
        // opens nothing, and the caller has already dismissed this dialog.
        if (!TextUtils.isEmpty(stack) && stack.equals("ZsRegisterDialog")) {  // 回到注册页面
            ZsRegisterDialog.getInstance(getContext()).show();
            ZsRegisterDialog.getInstance(getContext()).setExitButton();
            ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
        } else if (!TextUtils.isEmpty(stack) && stack.equals("ZsMobileLoginDialog")) {  // 回到手机登录页面
            ZsMobileLoginDialog.getInstance(getContext()).show();
        } else if (!TextUtils.isEmpty(stack) && stack.equals("ZsFastLoginDialog")) {  // 回到账号切换页面
            ZsFastLoginDialog.getInstance(getContext()).show();
        }
    }


    /**
     * This does nothing before onCreate has run, because etUsername is assigned there. It also
     * ignores an empty name, so any text already in the field is kept.
     */
    public void setUserName(String userName) {
        if (!TextUtils.isEmpty(userName) && etUsername != null) {
            etUsername.setText(userName);
        }
    }

}
