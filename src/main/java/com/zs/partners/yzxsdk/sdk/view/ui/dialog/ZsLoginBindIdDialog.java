/*
 * Shows a form where the user enters a name and an ID number, and reports the outcome to the
 * Callback held by its Builder. The Builder collects the uid, token and check type, and its show()
 * creates the dialog and opens it. Pressing confirm runs bind(), which sends the entered pair
 * through CommonPresenter.bindId and closes the dialog on success with a true result. On failure
 * the reply code decides what happens: the dialog may stay open, it may close and call back, or it
 * may be replaced by ZsLoginBindIdNonageDialog. The check type also decides whether the exit link
 * is shown and what a 119 reply does.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

public class ZsLoginBindIdDialog extends ZsBaseDialog {

    /**
     * Every click handler and every server reply reads the uid, token, check type and callback
     * from this Builder.
     */
    private Builder mBuilder;
    private Context mContext;
    private EditText etName;
    private EditText etCode;
    private Button loginButton;
    private String truename;
    private String idNo;
    /**
     * These two fields hold the last pair that bind() sent, so the login button can pass it to the
     * callback. They stay null until the first submission.
     */
    private String mIdNo;
    private String mName;

    private ZsLoginBindIdDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_login_dialog_bind_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etName = findViewById("et_name");
        etCode = findViewById("et_code");
        TextView tvExit = findViewById("tv_exit");
        loginButton = findViewById("btn_login");

        TextView mTextView = findViewById("zstips");
        String msg = "《关于防止未成年沉迷网络游戏的通知》";
        String tips = getContext().getString(ResourcesUtil.getStringId(getContext(), "zs_login_dialog_bind_id_tips"), msg);
        // position is where msg falls inside the formatted tip, so the coloured span covers
        // exactly that title. The resource text must therefore contain its format argument, or
        // indexOf returns -1 and the span start becomes invalid.
        int position = tips.indexOf(msg);
        SpannableString spannableString = new SpannableString(tips);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E56")), position, position + msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTextView.setText(spannableString);

        // sdk_check_id="2"
        if ("2".equals(mBuilder.mSdkCheckId)) {
            // With check type "2" the exit link is removed, so the user cannot leave without
            // submitting.
            tvExit.setVisibility(View.GONE);
        } else {
            // For any other check type, including null, the exit link closes the dialog and
            // reports false with no ID data.
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mBuilder.mCallback != null) {
                        mBuilder.mCallback.onResult(false, null, null);
                    }
                }
            });
        }


        findViewById("btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });


        // Code 119 under check type "2" makes this button visible. It passes on the last submitted
        // pair only when both values are non-empty. Otherwise it passes nulls, and the first
        // argument is always false.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBuilder.mCallback != null) {
                    if (!TextUtils.isEmpty(mIdNo) && !TextUtils.isEmpty(mName)) {
                        mBuilder.mCallback.onResult(false, mIdNo, mName);
                    } else {
                        mBuilder.mCallback.onResult(false, null, null);
                    }
                }
            }
        });


    }


    /**
     * The trimmed field text is stored in mName and mIdNo before the request, so every reply
     * handler reports exactly what was sent. For example, "  Li  " is sent as "Li".
     */
    private void bind() {
        String name = etName.getText().toString().trim();
        String idcard = etCode.getText().toString().trim();
        // A value containing '*' is treated as masked, and the value held in truename is sent
        // instead of the field text when one is held.
        if (name.contains("*") && truename != null){
            name = truename;
        }
        mName = name;
        if (idcard.contains("*") && idNo != null){
            idcard = idNo;
        }
        mIdNo = idcard;
        CommonPresenter.bindId(getContext(), mBuilder.mUid, mBuilder.mToken, mName,
                mIdNo, new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // A successful bind is the only path in this dialog that reports true.
                        ToastUtil.show(getContext(), "登记成功");
                        dismiss();
                        if (mBuilder.mCallback != null) {
                            mBuilder.mCallback.onResult(true, mIdNo, mName);
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        // A null failure reply shows nothing and leaves the dialog open for
                        // another try.
                        if (jsonObject != null) {
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("message");

                            switch (code) {
                                // Code 118 shows the server message and keeps the dialog open.
                                case "118":
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.show(getContext(), msg);
                                    }
                                    break;
                                case "119":
                                    // Code 119 does nothing when its message is empty. Otherwise,
                                    // after the toast, type "2" reveals the login button and type
                                    // "1" closes the dialog and reports false with the submitted
                                    // pair. Any other type only shows the message.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.show(getContext(), msg);
                                        //sdk_check_id = 2 时显示登录按钮
                                        if ("2".equals(mBuilder.mSdkCheckId)){
                                            loginButton.setVisibility(View.VISIBLE);
                                        }
                                        //sdk_check_id = 1 时关闭并回调
                                        if ("1".equals(mBuilder.mSdkCheckId)){
                                            dismiss();
                                            if (mBuilder.mCallback != null) {
                                                mBuilder.mCallback.onResult(false, mIdNo, mName);
                                            }
                                        }

                                    }
                                    break;
                                case "212":
                                    // Code 212 swaps this dialog for the nonage notice and does
                                    // not call the callback.
                                    dismiss();
                                    new ZsLoginBindIdNonageDialog(getContext()).show();
                                    break;
                                default:
                                    // Any other code shows the server message, or a fixed failure
                                    // text when the message is empty.
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.show(getContext(), msg);
                                    } else {
                                        ToastUtil.show(getContext(), "认证失败");
                                    }
                                    break;
                            }
                        }
                    }
                });

    }


    /**
     * Each setter returns this so calls can chain. show() passes the Builder itself to the dialog,
     * so a setter called after show() is still seen by the dialog's later reads.
     */
    public static class Builder {

        private String mUid;
        private String mToken;
        private String mIdCheck; // 是否已登记了实名
        private String mSdkCheckId; // 登记实名类型
        private Callback mCallback;
        private boolean mIsCheatIdcard;


        public Builder setIsCheatIdcard(boolean mIsCheatIdcard) {
            this.mIsCheatIdcard = mIsCheatIdcard;
            return this;
        }

        public Builder setIdCheck(String mIdCheck) {
            this.mIdCheck = mIdCheck;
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

        public ZsLoginBindIdDialog show(Context context) {
            ZsLoginBindIdDialog zsBindIdDialog = new ZsLoginBindIdDialog(context, this);
            zsBindIdDialog.show();
            return zsBindIdDialog;
        }
    }


    /**
     * isAlreadyBind is true only after a successful bind. The two strings are the submitted ID
     * number and name, or null when the user leaves without data.
     */
    public interface Callback {

        /**
         * @param isAlreadyBind 是否已登记
         */
        void onResult(boolean isAlreadyBind, String idNo, String truename);
    }

}
