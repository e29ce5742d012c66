/*
 * Shows a floating panel for resetting the password with an SMS code sent to the bound phone, or a
 * prompt to bind a phone when none is on record. The constructor runs init, which inflates the
 * layout and wires the buttons. Each attach to a window clears the inputs, reloads the user info
 * into zsUserInfo and picks the bound or unbound layout. Requesting a code calls
 * CommonPresenter.sendSms and, on success, starts a 60-second countdown on the code label.
 * Confirming calls CommonPresenter.changePwdMobile, and results go to the SdkCallback while the
 * Callback lets the host switch panels.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * zsUserInfo is assigned only in onAttachedToWindow, so changePwd must not run before the view has
 * been attached once.
 */
public class ZsFloatChangePwdMobileView extends ZsFloatBaseView {
    private EditText etMobile;
    private EditText etCode;
    private EditText etPwdNew;
    private TextView tvGetCode;
    /**
     * Created lazily by the first successful SMS request and reused afterwards;
     * onDetachedFromWindow cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Host-supplied hooks used to swap this panel for another one.
     */
    private Callback mCallback;
    private ZsUserInfo zsUserInfo;
    /**
     * Receives the outcome of the password change and of the back button.
     */
    private SdkCallback sdkCallback;



    /**
     * changePwdView is fired by the tv_change link; changeMobileView is fired by changePwd when
     * getBindPhone() is 0.
     */
    public interface Callback{
        void changePwdView();
        void changeMobileView();
    }

    public ZsFloatChangePwdMobileView(final Context context, Callback callback, SdkCallback zsCallback) {
        super(context);
        this.mCallback = callback;
        this.sdkCallback = zsCallback;
        init(context);
    }

    /**
     * Inflates the layout by resource name through ResourcesUtil and attaches it to this view,
     * then looks up every child by name. This only works if those ids exist in the inflated
     * layout.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(),"zs_float_change_pwd_mobile"), this);
        etMobile = findViewById(ResourcesUtil.getViewId(getContext(), "et_mobile"));
        etCode = findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        etPwdNew = findViewById(ResourcesUtil.getViewId(getContext(), "et_pwd_new"));
        // The hint is built from three spans so that the range text in the middle can be set at
        // 12dip while the text on either side stays at 15dip.
        String tipNew = "请输入新密码(";
        String tipRange = "6~12个字母或数字";
        String tipClose = ")";
        SpannableString spannableTipNew = new SpannableString(tipNew);
        AbsoluteSizeSpan sizeSpanNew = new AbsoluteSizeSpan(15,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        SpannableString spannableTipRange = new SpannableString(tipRange);
        AbsoluteSizeSpan sizeSpanRange = new AbsoluteSizeSpan(12,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        SpannableString spannableTipClose = new SpannableString(tipClose);
        AbsoluteSizeSpan sizeSpanClose = new AbsoluteSizeSpan(15,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        spannableTipNew.setSpan(sizeSpanNew, 0, spannableTipNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTipRange.setSpan(sizeSpanRange, 0, spannableTipRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTipClose.setSpan(sizeSpanClose, 0, spannableTipClose.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps each piece's size span, so the hint shows mixed font sizes.
        etPwdNew.setHint(TextUtils.concat(spannableTipNew,spannableTipRange,spannableTipClose));
        tvGetCode = findViewById(ResourcesUtil.getViewId(getContext(), "tv_get_code"));
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(),"btn_confirm")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(),"tv_change")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.changePwdView();
            }
        });
        CheckBox ivEyeNew = findViewById(ResourcesUtil.getViewId(getContext(),"iv_eye_new"));
        ivEyeNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeEditType(isChecked, etPwdNew);
            }
        });
    }

    /**
     * The bound-phone check reads getBindPhone() from the info cached at attach, while the choice
     * of layout in onAttachedToWindow depends on getPhone() being empty.
     */
    private void changePwd() {
        if (zsUserInfo.getBindPhone() == 0){
            mCallback.changeMobileView();
        }else {
            // The user id is read fresh from the SDK, and the mobile, code and new password are
            // trimmed before they are sent.
            CommonPresenter.changePwdMobile(getContext(), ZsSDK.getInstance().getUserInfo().getUserId()
                    ,etMobile.getText().toString().trim(),etCode.getText().toString().trim(),
                    etPwdNew.getText().toString().trim(), new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ToastUtil.show(getContext(), "修改密码成功");
                            String str = "{\"message\":\"返回成功\"}";
                            try {
                                sdkCallback.onSuccess(new JSONObject(str));
                                // finish runs only after sdkCallback.onSuccess has returned
                                // without throwing.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(JSONObject jsonObject) {
                            // A failure is passed straight to the host without a toast, and the
                            // panel stays open.
                            sdkCallback.onFail(jsonObject);
                        }
                    });
        }

    }

    /**
     * Sends the mobile text untrimmed with the "editpwd" scene tag. A successful send starts the
     * countdown, and a failed one only shows the server message.
     */
    private void getCode() {
        CommonPresenter.sendSms(getContext(), ZsSDK.getInstance().getUserInfo().getUserId()
                , etMobile.getText().toString(), "editpwd", new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        startTime();
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            String msg = jsonObject.optString("message");
                            // A toast appears only when the failure JSON carries a non-empty
                            // "message".
                            if (!TextUtils.isEmpty(msg) && msg != null) {
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Because the timer is reused, calling start again on a running timer restarts it from the
     * full 60 seconds.
     */
    private void startTime() {
        if (countDownTimer == null) {
            // 60000 ms in total with a tick every 1000 ms, so the label counts down about once per
            // second.
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Clickability is reapplied on every tick, so the label stays disabled for the
                    // whole countdown.
                    tvGetCode.setClickable(false);
                    // For example, 45000 ms remaining divided by 1000 gives 45 followed by the
                    // seconds suffix.
                    tvGetCode.setText(millisUntilFinished / 1000 + "秒");
                }

                @Override
                public void onFinish() {
                    tvGetCode.setClickable(true);
                    tvGetCode.setText("重新获取");
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Runs on every attach, so each reopening starts with empty fields, a reset code label and
     * fresh user info.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        etMobile.setText("");
        etCode.setText("");
        etPwdNew.setText("");
        tvGetCode.setText("获取验证码");
        zsUserInfo = ZsSDK.getInstance().getUserInfo();
        if (TextUtils.isEmpty(zsUserInfo.getPhone())){
            // 尚未绑定手机号
            setUnbindPhoneStyle();
        }else {
            // 已经绑定了手机号
            findViewById(ResourcesUtil.getViewId(getContext(),"btn_confirm")).setVisibility(View.VISIBLE);
            findViewById(ResourcesUtil.getViewId(getContext(),"btn_go_to_bind_phone")).setVisibility(View.GONE);
            findViewById(ResourcesUtil.getViewId(getContext(),"rl_input_bing_phone")).setVisibility(View.VISIBLE);
            TextView bindPhoneTip = findViewById(ResourcesUtil.getViewId(getContext(),"tv_bind_phone_tip"));
            bindPhoneTip.setVisibility(View.GONE);
            TextView tvTitle = findViewById(ResourcesUtil.getViewId(getContext(), "tv_title"));
            // Masks the middle four digits of the first run of eleven digits, so 12345678901
            // becomes 123****8901. A number with fewer than eleven consecutive digits is left
            // unchanged.
            String phoneMsg = "绑定手机号码:"+zsUserInfo.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            String phoneTips = getContext().getString(ResourcesUtil.getStringId(getContext(),"zs_bind_change_phone_pwd_tips"),phoneMsg);
            // The format resource must contain phoneMsg through its placeholder. Otherwise indexOf
            // returns -1 and setSpan would receive a negative start.
            int position = phoneTips.indexOf(phoneMsg);
            SpannableString spannableString = new SpannableString(phoneTips);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF6E56"));
            spannableString.setSpan(colorSpan, position, position + phoneMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTitle.setText(spannableString);
            findViewById(ResourcesUtil.getViewId(getContext(),"rl_zs_float_navigation_back"))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the panel first, then reports success with an empty JSON
                            // object so the host can tell this apart from a real password change.
                            finish();
                            sdkCallback.onSuccess(new JSONObject());
                        }
                    });
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(countDownTimer !=null){
            countDownTimer.cancel();
            // cancel does not invoke onFinish, so it is called by hand to make the label clickable
            // again and reset its text before the next attach.
            countDownTimer.onFinish();
        }
    }

    /**
     * A checked box shows the password as plain text, and an unchecked box masks it.
     */
    private void changeEditType(boolean isChecked,EditText et) {
        if(isChecked){
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            //否则隐藏密码
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the caret back at the end of the text after the transformation method is swapped.
        et.setSelection(et.getText().toString().length());
    }

    /**
     * Hides the confirm button and the input area, and shows the bind button and a two-line
     * coloured tip.
     */
    private void setUnbindPhoneStyle() {
        findViewById(ResourcesUtil.getViewId(getContext(),"btn_confirm")).setVisibility(View.GONE);
        Button goBindBtn = findViewById(ResourcesUtil.getViewId(getContext(),"btn_go_to_bind_phone"));
        goBindBtn.setVisibility(View.VISIBLE);
        goBindBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reuses changePwd, which with getBindPhone() at 0 routes the user to
                // changeMobileView.
                changePwd();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(),"rl_input_bing_phone")).setVisibility(View.GONE);
        TextView bindPhoneTip = findViewById(ResourcesUtil.getViewId(getContext(), "tv_bind_phone_tip"));
        bindPhoneTip.setVisibility(View.VISIBLE);
        String phoneMsg = "未绑定手机号码";
        String phoneTips = getContext().getString(ResourcesUtil.getStringId(getContext(),"zs_bind_change_phone_msg_tips"),phoneMsg);
        int position = phoneTips.indexOf(phoneMsg);
        SpannableString spannableString = new SpannableString(phoneTips);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#ff000000"));
        // Text before phoneMsg is coloured with the first span and phoneMsg itself with the
        // second. As in the bound case, the resource must contain phoneMsg.
        spannableString.setSpan(colorSpan1, 0, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ec3447"));
        spannableString.setSpan(colorSpan, position, position + phoneMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        String msg = "用户中心";
        String tips = getContext().getString(ResourcesUtil.getStringId(getContext(),"zs_unbind_phone_tips"),msg);
        int tipsPosition = tips.indexOf(msg);
        SpannableString spannableTips = new SpannableString(tips);
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#ff000000"));
        spannableTips.setSpan(colorSpan3, 0, tipsPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#ec3447"));
        spannableTips.setSpan(colorSpan2, tipsPosition, tipsPosition + msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(Color.parseColor("#ff000000"));
        // Colours the seven characters after msg, so the formatted tips string must have at least
        // seven characters following msg or setSpan gets an end past the text.
        spannableTips.setSpan(colorSpan4, tipsPosition + msg.length(),tipsPosition + msg.length() +7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Joins the status line and the guidance line with a newline and keeps the spans of both.
        bindPhoneTip.setText(TextUtils.concat(spannableString,"\n",spannableTips));
        findViewById(ResourcesUtil.getViewId(getContext(),"rl_zs_float_navigation_back"))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        sdkCallback.onSuccess(new JSONObject());
                    }
                });
    }
}
