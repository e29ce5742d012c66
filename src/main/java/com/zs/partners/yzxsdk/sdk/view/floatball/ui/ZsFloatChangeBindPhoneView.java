/*
 * Replaces the bound phone number. The user requests an SMS code for a new number, enters it, and
 * submits both through CommonPresenter.changeBindPhone. A successful SMS request starts a
 * 60-second countdown. A successful change stores the phone in the SDK user info, passes a fixed
 * message object to the SdkCallback, and removes the view. Detaching stops the countdown. On
 * attach the panel clears its fields and, when a phone is already stored, builds a two-line
 * coloured tip showing the masked current number and a status message.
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

public class ZsFloatChangeBindPhoneView extends ZsFloatBaseView {

    private RelativeLayout backRL;
    private int orientation;
    private EditText etMobile;
    private EditText etCode;
    private TextView tvGetCode;
    private Button btnConfirm;
    private CountDownTimer countDownTimer;
    /**
     * Recomputed on each attach; it only decides whether the tip text is built, and confirm always
     * calls changeBindPhone.
     */
    private boolean hasMobile;
    private SdkCallback sdkCallback;

    public ZsFloatChangeBindPhoneView(Context context, SdkCallback callback) {
        super(context);
        this.sdkCallback = callback;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "zs_float_change_bind_phone"), this);
        orientation = getContext().getResources().getConfiguration().orientation;
        etMobile = findViewById(ResourcesUtil.getViewId(getContext(), "et_mobile"));
        etCode = findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        backRL = findViewById(ResourcesUtil.getViewId(getContext(), "rl_zs_float_navigation_back"));
        backRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the view is removed first and then the callback gets an empty JSON object.
                finish();
                sdkCallback.onSuccess(new JSONObject());
            }
        });
        tvGetCode = findViewById(ResourcesUtil.getViewId(getContext(), "tv_get_code"));
        tvGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });

        btnConfirm = findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm"));
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBindPhone();
            }
        });
    }

    private void changeBindPhone() {
        // Captured as final, so the stored phone matches the submitted one even if the field is
        // edited during the request.
        final String phone = etMobile.getText().toString().trim();
        CommonPresenter.changeBindPhone(getContext(), phone, etCode.getText().toString().trim(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ZsSDK.getInstance().getUserInfo().setPhone(phone);
                ZsSDK.getInstance().getUserInfo().setBindPhone(1);
                ToastUtil.show(ZsFloatChangeBindPhoneView.this.getContext(), "更换手机号成功");
                String str = "{\"message\":\"返回成功\"}";
                // The try block is needed only because the JSONObject(String) constructor declares
                // JSONException; finish runs after the callback.
                try {
                    ZsFloatChangeBindPhoneView.this.sdkCallback.onSuccess(new JSONObject(str));
                    ZsFloatChangeBindPhoneView.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // Failures here read the "msg" key, while SMS failures read "message". A missing
                // key gives an empty toast text.
                ToastUtil.show(ZsFloatChangeBindPhoneView.this.getContext(), jsonObject.optString("msg"));
            }
        });
    }

    private void getCode() {
        // Uses the same "bind" purpose as the bind-phone panel when requesting the code.
        CommonPresenter.sendSms(getContext(), "", etMobile.getText().toString().trim(), "bind", new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                startTime();

            }

            @Override
            public void onFail(JSONObject jsonObject) {
                String tipsMsg = jsonObject.optString("message");
                ToastUtil.show(ZsFloatChangeBindPhoneView.this.getContext(), tipsMsg);
            }
        });
    }

    /**
     * 60-second countdown ticking once per second. The get-code label is unclickable until it
     * finishes. A countdown still running from an earlier request is cancelled first.
     */
    private void startTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick comes right after start, so clicking is disabled at once; the
                // displayed seconds are rounded down.
                tvGetCode.setClickable(false);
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
        // Fields and label are reset on every attach, so a reused panel starts clean.
        etCode.setText("");
        etMobile.setText("");
        tvGetCode.setText("获取验证码");
        ZsUserInfo zsUserInfo = ZsSDK.getInstance().getUserInfo();
        hasMobile = !TextUtils.isEmpty(zsUserInfo.getPhone());
        TextView tvTips = findViewById(ResourcesUtil.getViewId(getContext(), "iv_tips"));
        if (hasMobile) {
            // Example: 13812345678 yields the prefix followed by 138****5678.
            String phoneMsg = "已绑定手机号码:" + zsUserInfo.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            String phoneTips = getContext().getString(ResourcesUtil.getStringId(getContext(), "zs_bind_change_phone_msg_tips"), phoneMsg);
            // indexOf finds where the format resource placed phoneMsg, so only that part gets the
            // highlight colour.
            int position = phoneTips.indexOf(phoneMsg) ;
            SpannableString spannableString = new SpannableString(phoneTips);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E56"))
                    , position, position + phoneMsg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            String msg = "已通过";
            String tips = getContext().getString(ResourcesUtil.getStringId(getContext(), "zs_bind_change_phone_tips"), msg);
            int tipsPosition = tips.indexOf(msg) ;
            SpannableString spannableTips = new SpannableString(tips);
            // The text before the status word is coloured as opaque black.
            spannableTips.setSpan(new ForegroundColorSpan(Color.parseColor("#ff000000"))
                    , 0, tipsPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Highlights the status word itself, which covers msg.length() = 3 characters from
            // tipsPosition.
            spannableTips.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E56"))
                    , tipsPosition, tipsPosition + msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Fixed offsets: with start p, the ranges are [p+3, p+7) in black and then [p+7, p+12)
            // highlighted. This relies on the resource text having at least 9 characters after the
            // status word.
            spannableTips.setSpan(new ForegroundColorSpan(Color.parseColor("#ff000000"))
                    , tipsPosition + msg.length(), tipsPosition + msg.length() + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableTips.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E56"))
                    , tipsPosition + msg.length() + 4, tipsPosition + msg.length() + 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // The two tips are joined with a newline; with no stored phone, tvTips keeps its
            // layout text.
            tvTips.setText(TextUtils.concat(spannableString, "\n", spannableTips));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Calling onFinish after cancel makes the label clickable again and sets the retry
            // text, since cancel alone does not do this.
            countDownTimer.onFinish();
        }
    }

}
