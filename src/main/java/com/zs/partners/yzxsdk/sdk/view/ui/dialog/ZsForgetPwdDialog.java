/*
 * Resets an account password by phone. getCode asks CommonPresenter to send an "editpwd" SMS and
 * starts a 60 s countdown on the get-code text. The confirm button sends the phone, code and new
 * password to CommonPresenter.changePwdMobileLogin. On success the countdown is stopped, the user
 * name from the response's data object is passed to the login dialog, and this dialog closes; the
 * exit icon also returns to the login dialog. The countDownTimer field is shared by startTime and
 * the success path, which stops the timer that startTime created.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.partners.yzxsdk.sdk.utils.common.CountDownTimerUtil;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ZsForgetPwdDialog extends ZsBaseDialog {


    private EditText mPhoneNum;
    private EditText etCode;
    private EditText etNewPwd;
    private TextView tvGetCode;
    private Button confirmBtn;
    /**
     * User name read from the reset response. If parsing fails it keeps its earlier value, which
     * is null before any success.
     */
    private String mUsername;
    /**
     * Timer from the latest startTime call; null until the first SMS request succeeds.
     */
    private CountDownTimerUtil countDownTimer;

    private static ZsForgetPwdDialog sInstance = null;
    private static byte[] lock = new byte[0];

    /**
     * This is a lazily created single instance. A Context of another activity (another window
     * manager) builds it again, so a destroyed activity is not kept.
     */
    public static ZsForgetPwdDialog getInstance(Context c) {
        if (sInstance == null || !sInstance.belongsTo(c)) {
            synchronized (lock) {
                if (sInstance == null || !sInstance.belongsTo(c)) {
                    sInstance = new ZsForgetPwdDialog(c);
                }
            }
        }
        return sInstance;
    }

    public ZsForgetPwdDialog(Context context) {
        super(context);
    }


    @Override
    protected String getLayoutName() {
        return "zs_dialog_forget_pwd";
    }


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mPhoneNum = findViewById("et_phone_num");
        etCode = findViewById("et_code");
        etNewPwd = findViewById("et_password");


        tvGetCode = findViewById("tv_get_code");
        confirmBtn = findViewById("btn_next");

        // The hint is built from three parts, each sized at 12 dp by AbsoluteSizeSpan with dip set
        // to true, then joined.
        String tipNew = "请输入新密码(";
        String tipRange = "6~12个字母或数字";
        String tipClose = ")";

        SpannableString spannableTipNew = new SpannableString(tipNew);
        AbsoluteSizeSpan sizeSpanNew = new AbsoluteSizeSpan(12, true);
        SpannableString spannableTipRange = new SpannableString(tipRange);
        AbsoluteSizeSpan sizeSpanRange = new AbsoluteSizeSpan(12, true);
        SpannableString spannableTipClose = new SpannableString(tipClose);
        AbsoluteSizeSpan sizeSpanClose = new AbsoluteSizeSpan(12, true);
        spannableTipNew.setSpan(sizeSpanNew, 0, spannableTipNew.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTipRange.setSpan(sizeSpanRange, 0, spannableTipRange.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTipClose.setSpan(sizeSpanClose, 0, spannableTipClose.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        etNewPwd.setHint(TextUtils.concat(spannableTipNew, spannableTipRange, spannableTipClose));


        CheckBox mIvEye =
                findViewById("iv_eye");
        mIvEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; the selection
                // then puts the cursor back at the end of the text.
                if (isChecked) {
                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                etNewPwd.setSelection(etNewPwd.getText().toString().length());
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in the order phone, new password, code, and only the first
                // empty one is reported. Values are trimmed, so spaces alone count as empty.
                if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim())) {
                    ToastUtil.show(getContext(), "请输入手机号码");
                } else if (TextUtils.isEmpty(etNewPwd.getText().toString().trim())) {
                    ToastUtil.show(getContext(), "请输入新密码");
                } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                    ToastUtil.show(getContext(), "请输入验证码");
                } else {

                    // The empty first argument is passed as it stands, the same as in the SMS
                    // request.
                    CommonPresenter.changePwdMobileLogin(getContext(), "", mPhoneNum.getText().toString().trim(), etCode.getText().toString().trim(),
                            etNewPwd.getText().toString().trim(), new SdkCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    ToastUtil.show(getContext(), "修改密码成功");
                                    tvGetCode.setText("获取验证码");
                                    // Calling onFinish directly sets the retry text and re-enables
                                    // clicks, and cancel stops further ticks. With no timer, the
                                    // text set just above stays.
                                    if (countDownTimer != null) {
                                        countDownTimer.onFinish();
                                        countDownTimer.cancel();
                                    }

                                    try {
                                        // A missing data field gives an empty string from
                                        // optString, which makes the JSONObject constructor throw.
                                        // The catch then leaves mUsername as it was.
                                        String data = jsonObject.optString("data");
                                        JSONObject dataObject = new JSONObject(data);
                                        mUsername = dataObject.optString("user_name");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The login dialog is shown before setUserName so its views
                                    // exist when the name is filled in.
                                    ZsLoginDialog.getInstance(getContext()).show();
                                    ZsLoginDialog.getInstance(getContext()).setUserName(mUsername);
                                    dismiss();

                                }

                                @Override
                                public void onFail(JSONObject jsonObject) {
                                    // Failure leaves every field and the countdown as they are,
                                    // and shows the server message only when it is non-empty.
                                    String msg = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.show(getContext(), msg);
                                    }
                                }
                            });


                }


            }
        });

        // Closing returns to the login dialog without clearing the fields; clearData does that
        // when it is called.
        findViewById("iv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                ZsLoginDialog.getInstance(getContext()).show();
            }
        });

    }


    /**
     * Empties the three inputs but leaves any running countdown and the get-code text untouched.
     */
    public void clearData() {
        mPhoneNum.setText("");
        etCode.setText("");
        etNewPwd.setText("");
    }


    private void getCode() {

        // An empty phone number gives a toast and sends nothing. On success the countdown starts;
        // on failure the get-code text stays clickable.
        if (TextUtils.isEmpty(mPhoneNum.getText().toString().trim())) {
            ToastUtil.show(getContext(), "请输入手机号码");
        } else {
            CommonPresenter.sendSms(getContext(), "", mPhoneNum.getText().toString().trim(), "editpwd", new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    startTime();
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
     * Starts a 60 s countdown with 1 s ticks, and the button cannot be clicked until it finishes.
     * A countdown still running from an earlier request is cancelled first.
     */
    private void startTime() {
        tvGetCode.setClickable(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimerUtil(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds rounded down: 59400 ms left displays as 59.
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


}
