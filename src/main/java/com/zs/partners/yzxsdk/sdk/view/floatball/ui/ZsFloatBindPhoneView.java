/*
 * Binds a phone number. The user requests an SMS code for the typed number, enters it, and submits
 * both through CommonPresenter.bindPhone. A successful SMS request starts a 60-second countdown on
 * the get-code label. A successful bind stores the phone in the SDK user info, passes a fixed
 * message object to the SdkCallback, and closes the panel. Each attach clears the fields and
 * checks for a stored phone; when one exists, the panel shows the masked number read-only, along
 * with a change button that hands off through the Callback interface. Detaching stops any running
 * countdown.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ZsFloatBindPhoneView extends ZsFloatBaseView {

    private RelativeLayout backRL;
    private int orientation;
    private EditText etMobile;
    private EditText etCode;
    private TextView tvGetCode;
    private Button btnConfirm;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the three-argument constructor, and used only by the change-number button.
     */
    private Callback mCallback;
    /**
     * Recomputed in onAttachedToWindow; it decides whether confirm closes the panel or calls
     * bindPhone.
     */
    private boolean hasMobile;
    private SdkCallback sdkCallback;
    private Button changeMobileBtn;

    /**
     * Lets the host swap this panel for another when the user asks to change the bound number;
     * this class only triggers the swap.
     */
    public interface Callback {
        void changeView();
    }

    public ZsFloatBindPhoneView(Context context, SdkCallback callback) {
        super(context);
        this.sdkCallback = callback;
        init(context);
    }

    public ZsFloatBindPhoneView(Context context, Callback callback, SdkCallback sdkCallback) {
        super(context);
        this.mCallback = callback;
        this.sdkCallback = sdkCallback;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "zs_float_bind_phone"), this);
        orientation = getContext().getResources().getConfiguration().orientation;
        etMobile = findViewById(ResourcesUtil.getViewId(getContext(), "et_mobile"));
        etCode = findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        backRL = findViewById(ResourcesUtil.getViewId(getContext(), "rl_zs_float_navigation_back"));
        backRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back notifies with an empty JSON object, then removes the view.
                sdkCallback.onSuccess(new JSONObject());
                ZsFloatBindPhoneView.this.finish();
            }
        });
        tvGetCode = findViewById(ResourcesUtil.getViewId(getContext(), "tv_get_code"));
        tvGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });

        changeMobileBtn = findViewById(ResourcesUtil.getViewId(getContext(), "change_moblie"));
        changeMobileBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.changeView();
            }
        });

        btnConfirm = findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm"));
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a number already bound, confirm just closes the panel instead of submitting
                // again.
                if (hasMobile) {
                    ZsFloatBindPhoneView.this.finish();
                } else {
                    bindPhone();
                }
            }
        });
    }

    private void bindPhone() {
        // Captured as final, so the success callback stores exactly the number that was submitted,
        // even if the field changes while the request is pending.
        final String phone = etMobile.getText().toString().trim();
        CommonPresenter.bindPhone(getContext(), phone, etCode.getText().toString().trim(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ZsSDK.getInstance().getUserInfo().setPhone(phone);
                ZsSDK.getInstance().getUserInfo().setBindPhone(1);
                ToastUtil.show(ZsFloatBindPhoneView.this.getContext(), "绑定手机号成功");
                String str = "{\"message\":\"返回成功\"}";
                // The try block is needed only because the JSONObject(String) constructor declares
                // JSONException, even for this constant text.
                try {
                    ZsFloatBindPhoneView.this.sdkCallback.onSuccess(new JSONObject(str));
                    // finish runs after the callback and inside the try, so a parse exception
                    // would leave the panel open.
                    ZsFloatBindPhoneView.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
            }
        });
    }

    private void getCode() {
        // Requests a code with purpose "bind" for the trimmed number currently in the field.
        CommonPresenter.sendSms(getContext(), "", etMobile.getText().toString().trim(), "bind", new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                startTime();
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // optString returns an empty string when "message" is absent, so the toast may be
                // blank.
                String tipsMsg = jsonObject.optString("message");
                ToastUtil.show(ZsFloatBindPhoneView.this.getContext(), tipsMsg);
            }
        });
    }

    /**
     * Starts a 60-second countdown that ticks once per second. The get-code label stays
     * unclickable until onFinish runs. A countdown still running from an earlier request is
     * cancelled first.
     */
    private void startTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick fires as soon as the timer starts, so the label locks
                // immediately.
                tvGetCode.setClickable(false);
                // Integer division rounds down; for example, 59400 ms left shows as 59 followed by
                // the seconds unit.
                tvGetCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fields are reset on each attach, so a reused panel shows no leftover input or
        // countdown text.
        etCode.setText("");
        etMobile.setText("");
        tvGetCode.setText("获取验证码");
        ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
        hasMobile = !TextUtils.isEmpty(zsUserInfo.getPhone());
        TextView tvTips = findViewById(ResourcesUtil.getViewId(getContext(), "iv_tips"));
        if (hasMobile) {
            findViewById(ResourcesUtil.getViewId(getContext(), "ll_code")).setVisibility(GONE);
            tvTips.setText("您已经绑定手机号码");
            // Example: 13812345678 becomes 138****5678. A value without an 11-digit run passes
            // through unchanged.
            etMobile.setText(zsUserInfo.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            etMobile.setFocusable(false);
            btnConfirm.setVisibility(GONE);
            changeMobileBtn.setVisibility(VISIBLE);
        } else {
            String msg = "未绑定手机";
            String tips = getContext().getString(ResourcesUtil.getStringId(getContext(), "zs_bind_phone_tips"), msg);
            // The format resource is expected to contain the inserted text, so that indexOf can
            // locate the span start.
            int position = tips.indexOf(msg) ;
            SpannableString spannableString = new SpannableString(tips);
            // Only the inserted status text is coloured; the rest of the tip keeps the TextView's
            // colour.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ec3447")), position, position + msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTips.setText(spannableString);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // cancel does not call onFinish, so it is invoked by hand to make the label clickable
            // again and restore the retry text.
            countDownTimer.onFinish();
        }
    }

}
