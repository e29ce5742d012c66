/*
 * Collects a player's real name and ID number for the anti-addiction check and sends them, with
 * the uid and token from the Builder, through CommonPresenter.bindId. The Builder gathers those
 * values plus a result callback. Its show method builds and displays a fresh dialog on each call,
 * and it is the only way to create one because the constructor is private. On success the dialog
 * closes and the callback gets the ID and name that were sent; on failure only a toast is shown.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

public class ZsTimeOutBindIdDialog extends ZsBaseDialog {//防沉迷绑定
    private Builder mBuilder;
    private EditText etName;
    private EditText etCode;
    private String truename;
    private String idNo;
    private String mIdNo;
    private String mName;
    private Context mContext;

    private ZsTimeOutBindIdDialog(Context context, Builder builder) {
        super(context);
        this.mBuilder = builder;
        this.mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_time_out_dialog_bind_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etName = findViewById("et_name");
        etCode = findViewById("et_code");
        TextView mTextView = findViewById("zstips");
        String msg = "《关于防止未成年沉迷网络游戏的通知》";
        // The notice title is passed as a format argument into the tip string, and indexOf then
        // finds where it landed so that only the title is tinted. Example: if the formatted tip
        // has 10 characters before the title, the span covers 10 to 10 plus the title length.
        String tips = getContext().getString(ResourcesUtil.getStringId(getContext(), "zs_login_dialog_bind_id_tips"), msg);
        int position = tips.indexOf(msg);
        SpannableString spannableString = new SpannableString(tips);//spannableString对象 把指定这段文字修改颜色
        // SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text inserted right after the title, but
        // not to text inserted before it.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E56")), position, position + msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextView.setText(spannableString);
        findViewById("btn_confirm").setOnClickListener(new View.OnClickListener() {//确认按钮
            @Override
            public void onClick(View view) {
                bind();
            }
        });
    }


    private void bind() {//绑定
        String name = etName.getText().toString().trim();//个人姓名
        String idcard = etCode.getText().toString().trim();//身份证号
        // A value containing '*' is treated as a masked display and replaced by the stored full
        // value when one is held. Unmasked input is sent as typed, after trimming.
        if (name.contains("*") && truename != null) {//包含匹配，且有保存的值
            name = truename;
        }
        // Kept in fields so the success callback reports exactly the values that were sent.
        mName = name;
        if (idcard.contains("*") && idNo != null) {//包含匹配，且有保存的值
            idcard = idNo;
        }
        mIdNo = idcard;
        CommonPresenter.bindId(getContext(), mBuilder.mUid, mBuilder.mToken, mName, mIdNo, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.show(getContext(), "登记成功，请重新登录3秒后退出登录");
                dismiss();
                if (mBuilder.mCallback != null) {
                    // Argument order is the ID first, then the name.
                    mBuilder.mCallback.onResult(true, mIdNo, mName);//回调到页面值
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // Every code, including 118 and 119, ends in the same toast of a non-empty
                // message. A null reply or an empty message shows nothing.
                if (jsonObject != null) {
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("message");
                    switch (code) {
                        case "118":
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.show(getContext(), msg);
                            }
                            break;
                        case "119":
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.show(getContext(), msg);
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.show(getContext(), msg);
                            }
                            break;
                    }
                }
            }
        });

    }


    /**
     * Setters return the Builder for chaining. Uid and token are read when the confirm button
     * sends the request, not when the dialog is built.
     */
    public static class Builder {
        private String mToken;
        private String mUid;
        private String mSdkCheckId;
        private String mIdCheck;
        private Callback mCallback;

        public Builder setIdCheck(String idCheck) {
            this.mIdCheck = idCheck;
            return this;
        }

        public Builder setSdkCheckId(String sdkCheckId) {
            this.mSdkCheckId = sdkCheckId;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.mCallback = callback;
            return this;
        }

        public Builder setUid(String uid) {
            this.mUid = uid;
            return this;
        }

        public Builder setToken(String token) {
            this.mToken = token;
            return this;
        }

        /**
         * Each call creates a new dialog from this Builder's current values and shows it at once.
         */
        public ZsTimeOutBindIdDialog show(Context context) {
            ZsTimeOutBindIdDialog zsBindIdDialog = new ZsTimeOutBindIdDialog(context, this);
            zsBindIdDialog.show();
            return zsBindIdDialog;
        }
    }

    public interface Callback {
        void onResult(boolean isSuccess, String id, String name);
    }
}
