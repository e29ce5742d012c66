/*
 * Collects a phone number and SMS code and logs the user in, gated by a user agreement checkbox
 * whose default and visibility come from the show_privacy SDK config. Dialogs opened from here
 * push this dialog's name onto ZsSDKStack, and the exit icon pops the top name and reopens that
 * dialog through getInstanceDialog, giving back navigation between the login dialogs. The get-code
 * link sends an SMS and then starts a 60-second countdown, and the login button sends phone and
 * code to LoginPresenter and dismisses on success. Failed requests show the server message as a
 * toast when it is not empty.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.partners.yzxsdk.sdk.presenter.LoginPresenter;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

/**
 * 登录弹窗
 */
public class ZsMobileLoginDialog extends ZsBaseDialog {

    public static final String TAG = "ZsMobileLoginDialog";

    private static ZsMobileLoginDialog sInstance = null;
    private static byte[] lock = new byte[0];

    /**
     * Must be ticked before login unless show_privacy is "3".
     */
    private CheckBox checkAuth;
    private EditText etCode;
    private EditText etUsername;
    private TextView tvGetCode;
    private CountDownTimer countDownTimer;
    /**
     * Raw show_privacy value, kept because login reads it again to decide whether the checkbox
     * gates login.
     */
    private String showAgreement;

    private ImageView exitButton;

    public ZsMobileLoginDialog(Context context) {
        super(context);
    }

    /**
     * Only the first call creates the dialog; later calls return the same instance unless their
     * context belongs to another activity (another window manager), which builds it again so a
     * destroyed activity is not kept.
     */
    public static ZsMobileLoginDialog getInstance(Context context) {
        if (sInstance == null || !sInstance.belongsTo(context)) {
            synchronized (lock) {
                if (sInstance == null || !sInstance.belongsTo(context)) {
                    sInstance = new ZsMobileLoginDialog(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_mobile_login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etCode = findViewById("et_code");
        etUsername = findViewById("et_username");
        checkAuth = findViewById("check_auth");
        exitButton = findViewById("iv_exit");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty stack the exit icon does nothing and this dialog stays open.
                if (!ZsSDKStack.getStack().empty()) {
                    ZsMobileLoginDialog.this.dismiss();
                    // Pops the name of the dialog that opened this one and shows that dialog
                    // again.
                    final String dialogName = (String) ZsSDKStack.getStack().pop();
                    getInstanceDialog(dialogName);
                }
            }
        });

        //是否勾选用户协议，1：默认√，2：默认不√，3：不显示
        showAgreement = ZsSDKConfig.readSdkConfig("show_privacy");
        // Any value other than "1" and "2" falls to the else branch and hides the whole agreement
        // row.
        if (showAgreement.equals("1")) {
            checkAuth.setChecked(true);
        } else if (showAgreement.equals("2")) {
            checkAuth.setChecked(false);
        } else {
            findViewById("ll_auth").setVisibility(View.GONE);

            final Button mBtnLogin = findViewById("btn_login");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnLogin.getLayoutParams();
            // LayoutParams margins are in pixels, so this sets a 20-pixel top margin once the
            // agreement row is gone.
            layoutParams.topMargin = 20;
            mBtnLogin.setLayoutParams(layoutParams);
        }

        findViewById("tv_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Recording this dialog's name lets the register dialog's exit come back here.
                ZsSDKStack.getStack().push("ZsMobileLoginDialog");
                ZsRegisterDialog.getInstance(getContext()).show();
                // Called after show, by which point Android has already run the dialog's onCreate.
                ZsRegisterDialog.getInstance(getContext()).setExitButton();
                ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
            }
        });

        findViewById("tv_auth3").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three agreement links opens its agreement ("share", "user" or
                // "privacy") and copies the reader's accept or decline choice into the checkbox.
                new ZsAuthDialog.Builder().setCallback(new ZsAuthDialog.Callback() {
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
                new ZsAuthDialog.Builder().setCallback(new ZsAuthDialog.Callback() {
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
                new ZsAuthDialog.Builder().setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {
                        checkAuth.setChecked(isReceive);
                    }
                }).build(getContext(), "privacy").show();
            }
        });

        findViewById("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects the phone-and-code branch of login.
                login(false);
            }
        });

        tvGetCode = findViewById("tv_get_code");
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is trimmed before sending; the empty first argument and the
                // "general" type are passed as given.
                CommonPresenter.sendSms(getContext(), "", etUsername.getText().toString().trim()
                        , "general", new SdkCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // The countdown starts only after the server accepts the request,
                                // so a failed send leaves the link clickable.
                                startTime();
                            }

                            @Override
                            public void onFail(JSONObject jsonObject) {
                                // 请求服务器失败
                                String msg = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.show(getContext(), msg);
                                }
                            }
                        });
            }
        });

        findViewById("tv_account_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Pushed so the account login dialog can come back here through the stack.
                ZsSDKStack.getStack().push("ZsMobileLoginDialog");
                ZsLoginDialog.getInstance(getContext()).show();
            }
        });
    }

    /**
     * Disables the code link for 60 seconds, showing whole seconds left. For example, 59999 ms
     * remaining shows "59秒" because of integer division. The link becomes clickable again in
     * onFinish. A countdown still running from an earlier request is cancelled first.
     */
    private void startTime() {
        tvGetCode.setClickable(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                tvGetCode.setText("重新获取");
                tvGetCode.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    private void login(boolean isGuest) {
        // Only "3" skips this check; otherwise an unticked box stops login with a toast and a
        // shake of the agreement row.
        if (!showAgreement.equals("3") && !checkAuth.isChecked()) {
            ToastUtil.show(getContext(), "请同意用户协议和隐私政策");

            Animation anim = AnimationUtils.loadAnimation(getContext(), ResourcesUtil.getAnimId(getContext(), "translate_checkbox_shake"));
            findViewById("ll_auth").startAnimation(anim);
            return;
        }
        if (isGuest) {
            // Guest path: no phone number or code is sent.
            LoginPresenter.guestLogin(getContext(), new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismiss();
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    // 请求服务器失败
                    String msg = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(getContext(), msg);
                    }
                }
            });
        } else {
            // On success the dialog closes; on failure it stays open with the server message
            // shown, so the user can try again.
            LoginPresenter.mobileLogin(getContext(), etUsername.getText().toString(), etCode.getText().toString(), new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismiss();
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    // 请求服务器失败
                    String msg = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(getContext(), msg);
                    }
                }
            });
        }
    }

    /**
     * Reopens the dialog named by a popped stack entry; an empty or unknown name shows nothing.
     * The register dialog gets the same setup calls here as when it is opened from tv_register.
     */
    public void getInstanceDialog(String name) {
        if (!TextUtils.isEmpty(name) && name.equals("ZsLoginDialog")) {
            ZsLoginDialog.getInstance(getContext()).show();
        } else if (!TextUtils.isEmpty(name) && name.equals("ZsRegisterDialog")) {
            ZsRegisterDialog.getInstance(getContext()).show();
            ZsRegisterDialog.getInstance(getContext()).setExitButton();
            ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
        } else if (!TextUtils.isEmpty(name) && name.equals("ZsFastLoginDialog")) {
            ZsFastLoginDialog.getInstance(getContext()).show();
        }
    }
}
