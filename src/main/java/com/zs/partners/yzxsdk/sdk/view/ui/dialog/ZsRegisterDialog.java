/*
 * Runs the account registration dialog: it reads the privacy display setting to decide whether the
 * consent bar starts checked, unchecked or hidden, and reg() only calls LoginPresenter.register
 * once consent passes. Moving to the login or mobile login dialog first pushes this dialog's name
 * on the shared ZsSDKStack, and setExitButton pops the top name and reopens that dialog through
 * getInstanceDialog. Callers fill the inputs through generateRandomAccount and set up back
 * navigation through setExitButton. Both use views assigned in onCreate, so they only work once
 * the dialog has been created.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.partners.yzxsdk.sdk.presenter.LoginPresenter;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

/**
 * 注册弹窗
 */
public class ZsRegisterDialog extends ZsBaseDialog {
    public static final String TAG = "ZsRegisterDialog";
    private ImageView exitButton;
    private String defaultUsername;
    private String defaultPassword;
    private EditText etUsername;
    private EditText etPassword;
    private String showAgreement;
    private CheckBox checkAuth;
    /**
     * Single shared instance handed out by getInstance; it is replaced whenever a new dialog has
     * to be built.
     */
    private static ZsRegisterDialog sInstance = null;
    /**
     * Zero-length array used only as the monitor while building sInstance.
     */
    private static byte[] lock = new byte[0];

    public ZsRegisterDialog(Context context) {
        super(context);
    }

    /**
     * One instance, built again when the context belongs to another activity (another window
     * manager), so a destroyed activity is not kept.
     */
    public static ZsRegisterDialog getInstance(Context context) {
        // The first check skips locking when the current instance can be reused. The second check,
        // inside the lock, stops two threads that both saw a stale instance from each building
        // their own.
        if (sInstance == null || !sInstance.belongsTo(context)) {
            synchronized (lock) {//同步锁
                if (sInstance == null || !sInstance.belongsTo(context)) {
                    sInstance = new ZsRegisterDialog(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_register";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value picks the consent mode: "1" shows the bar pre-checked, "2" shows it unchecked,
        // and any other value hides the bar. reg() separately treats "3" as consent already given.
        showAgreement = ZsSDKConfig.readSdkConfig("show_privacy");//读取隐私协议的显示配置
        checkAuth = findViewById("check_auth");
        if (showAgreement.equals("1")) {//默认勾选
            checkAuth.setChecked(true);//勾选
        } else if (showAgreement.equals("2")) {
            checkAuth.setChecked(false);
        } else {//其他值时不显示协议栏
            findViewById("ll_auth").setVisibility(View.GONE);//隐藏协议栏
            Button mBtnRegister = findViewById("btn_register");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnRegister.getLayoutParams();//注册按钮顶部边距
            // With the consent bar gone, the button gets a fixed top margin of 8. Layout param
            // margins are in pixels, so this does not scale with screen density.
            layoutParams.topMargin = 8;
            mBtnRegister.setLayoutParams(layoutParams);
        }

        ((CheckBox) findViewById("iv_eye")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it again. etPassword
                // is only assigned further down in onCreate, but this runs when the user toggles
                // the box, which is after creation.
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(etPassword.getText().toString().length());// 光标一直在末尾
            }
        });
        etUsername = findViewById("et_username");
        etPassword = findViewById("et_password");
        exitButton = findViewById("iv_exit");
        // Hidden by default; setExitButton decides later whether there is an earlier dialog to go
        // back to.
        exitButton.setVisibility(View.GONE);
        // 已有账号，登录
        findViewById("tv_login").setOnClickListener(new View.OnClickListener() {//已有账号，登录
            @Override
            public void onClick(View view) {
                dismiss();
                // Records this dialog on the shared stack as the previous step before the login
                // dialog opens.
                ZsSDKStack.getStack().push("ZsRegisterDialog");
                ZsLoginDialog.getInstance(getContext()).show();
            }
        });
        // 注册
        findViewById("btn_register").setOnClickListener(new View.OnClickListener() {//注册
            @Override
            public void onClick(View view) {
                reg();
            }
        });
        // 用户协议
        findViewById("tv_auth").setOnClickListener(new View.OnClickListener() {//用户协议
            @Override
            public void onClick(View view) {
                // Each of the three agreement links opens ZsAuthDialog with its own type ("user",
                // "privacy", "share") and copies the reader's accept or decline result into the
                // consent checkbox, so declining in any of them unchecks it.
                new ZsAuthDialog.Builder()
                        .setCallback(new ZsAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean isReceive) {
                                checkAuth.setChecked(isReceive);//选择下面的勾勾框框
                            }
                        }).build(getContext(), "user").show();
            }
        });
        // 隐私条约
        findViewById("tv_auth2").setOnClickListener(new View.OnClickListener() {//前往隐私条约内容
            @Override
            public void onClick(View view) {
                new ZsAuthDialog.Builder()
                        .setCallback(new ZsAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean isReceive) {
                                checkAuth.setChecked(isReceive);//选择下面的勾勾框框
                            }
                        }).build(getContext(), "privacy").show();
            }
        });
        findViewById("tv_auth3").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ZsAuthDialog.Builder()
                        .setCallback(new ZsAuthDialog.Callback() {
                            @Override
                            public void onResult(boolean isReceive) {
                                checkAuth.setChecked(isReceive);//选择下面的勾勾框框
                            }
                        }).build(getContext(), "share").show();
            }
        });
        // 手机号登录
        findViewById("tv_mobile_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stack handling as the login link: this dialog closes and its name is pushed
                // before the mobile login dialog shows.
                dismiss();
                ZsSDKStack.getStack().push("ZsRegisterDialog");//记住现在的弹窗
                ZsMobileLoginDialog.getInstance(getContext()).show();
            }
        });
        //进入页面
        StatisticsImpl.getInstance().onRegisterInter("");
    }

    /**
     * 注册
     */
    private void reg() {
        // Counted on every press, before the consent check, so presses that are then rejected are
        // reported too.
        StatisticsImpl.getInstance().onRegisterBtn("");
        // Consent passes when the config is "3" or the box is checked. Otherwise the user gets a
        // toast, the consent bar plays the shake animation, and no request is sent.
        if (showAgreement.equals("3") || checkAuth.isChecked()) {
//同意状态
        } else {
            ToastUtil.show(getContext(), "请同意用户协议和隐私政策");
            Animation animation = AnimationUtils.loadAnimation(getContext(), ResourcesUtil.getAnimId(getContext(), "translate_checkbox_shake"));
            findViewById("ll_auth").startAnimation(animation);
            return;
        }

        // Both fields are sent as typed, without trimming. On success this dialog only dismisses
        // itself. On failure a non-empty server message is toasted whatever its code, and an empty
        // message shows nothing.
        LoginPresenter.register(getContext(), etUsername.getText().toString(), etPassword.getText().toString(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismiss();
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                String msg = jsonObject.optString("message");
                if (!TextUtils.isEmpty(msg)) {
                    if (jsonObject.optString("code").equals("279")) {
                        ToastUtil.show(getContext(), msg);
                        return;
                    } else {
                        ToastUtil.show(getContext(), msg);
                    }
                }
            }
        });
    }

    /**
     * 根据已经存在的栈做返回弹窗的操作
     * @param dialogName
     */
    public void getInstanceDialog(String dialogName) {
        // Maps a stack entry back to its dialog. Only these three names are recognised; any other
        // name, or an empty or null one, shows nothing.
        if (!TextUtils.isEmpty(dialogName) && dialogName.equals("ZsLoginDialog")) {
            ZsLoginDialog.getInstance(getContext()).show();
        } else if (!TextUtils.isEmpty(dialogName) && dialogName.equals("ZsMobileLoginDialog")) {
            ZsMobileLoginDialog.getInstance(getContext()).show();
        } else if (!TextUtils.isEmpty(dialogName) && dialogName.equals("ZsFastLoginDialog")) {
            ZsFastLoginDialog.getInstance(getContext()).show();
        }
    }

    /**
     * 设置返回按钮，如果是第一个弹窗，不设置返回键，如果栈不为空，设置返回键，关闭当前弹窗，弹出需要的弹窗
     */
    public void setExitButton() {
        // An empty stack means there is no earlier dialog to return to, so the back button stays
        // hidden.
        if (ZsSDKStack.getStack().isEmpty() || ZsSDKStack.getStack().size() == 0) {//返回键直接隐藏了
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stack is checked again at click time because it may have changed since
                    // the listener was set up.
                    if (!ZsSDKStack.getStack().empty()) {
                        dismiss();
                        String dialogName = (String) ZsSDKStack.getStack().pop();//取出上一个弹窗
                        getInstanceDialog(dialogName);
                    }
                }
            });
        }
    }

    /**
     * 随机用户名
     */
    public void generateRandomAccount() {
        // Asks the server for a generated account. On success the data object's username and
        // password are kept in the default fields and written into both inputs, so the user can
        // register with them as shown. A reply without a data object changes nothing, and a
        // failure only toasts a non-empty message.
        LoginPresenter.getRandUser(getContext(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String username = dataObject.optString("username");
                    String password = dataObject.optString("password");
                    ZsRegisterDialog.this.defaultUsername = username;
                    ZsRegisterDialog.this.defaultPassword = password;
                    etUsername.setText(username);//对应用户名的文本框
                    etPassword.setText(password);//对应用户名的密码
                }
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
