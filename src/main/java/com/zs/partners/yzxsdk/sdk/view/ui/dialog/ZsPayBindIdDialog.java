/*
 * Asks for a real name and ID number and sends them, with the uid and token from its Builder,
 * through CommonPresenter.bindId, then reports the outcome through the Builder's Callback. Builder
 * collects the settings, and its show builds and shows a new dialog on each call. A successful
 * bind shows a toast, dismisses and passes the submitted ID number and name back. Declining
 * through the exit link passes false with nulls, and a failed request shows the server message and
 * leaves the dialog open for another try.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

public class ZsPayBindIdDialog extends ZsBaseDialog {

    private EditText etName;
    private EditText etCode;

    /**
     * Supplies the uid, token, callback and sdkCheckId that onCreate and bind read.
     */
    private Builder mBuilder;
    /**
     * The name and ID number actually submitted, kept so the success callback reports them after
     * any substitution in bind.
     */
    private String mName;
    private String mIdNo;

    private Context mContext;
    private String truename;
    private String idNo;

    private ZsPayBindIdDialog(Context context, Builder builder) {
        super(context);

        mBuilder = builder;
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_pay_dialog_bind_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etName = findViewById("et_name");
        etCode = findViewById("et_code");

        TextView tvExit = findViewById("tv_exit");
        // With sdkCheckId "2" the exit link is hidden, so no decline result can be sent from it.
        if ("2".equals(mBuilder.mSdkCheckId)) {
            tvExit.setVisibility(View.GONE);
        } else {
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if(mBuilder.mCallback != null) {
                        // A decline is reported as false with no ID number or name.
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
    }

    private void bind() {
        String name = etName.getText().toString().trim();
        String idcard = etCode.getText().toString().trim();

        // Input containing "*" is treated as a masked value and replaced by the stored truename or
        // idNo, when one is stored.
        if (name.contains("*") && truename != null) {
            name = truename;
        }
        mName = name;

        if (idcard.contains("*") && idNo != null) {
            idcard = idNo;
        }
        mIdNo = idcard;

        CommonPresenter.bindId(getContext(), mBuilder.mUid, mBuilder.mToken, mName, mIdNo, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.show(getContext(), "登记成功");
                dismiss();
                if (mBuilder.mCallback != null) {
                    // The ID number comes before the name, matching the sfz, name order of
                    // Callback.onResult.
                    mBuilder.mCallback.onResult(true, mIdNo, mName);
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // A null failure reply is dropped without a toast.
                if (jsonObject == null) {
                    return;
                }
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("message");
                // Codes "118", "119" and every other code show a non-empty message the same way,
                // and the dialog stays open in each case.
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
        });
    }

    public interface Callback {
        /**
         * result tells whether binding succeeded; sfz and name carry the bound ID number and name
         * on success and are null on decline.
         */
        void onResult(boolean result, String sfz, String name);
    }

    public static class Builder {
        private Callback mCallback;
        private String mUid;
        private String mToken;

        private String mIdCheck;
        private String mSdkCheckId;

        public Builder setIdCheck(String check) {
            mIdCheck = check;
            return this;
        }

        public Builder setSdkCheckId(String check) {
            mSdkCheckId = check;
            return this;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        public Builder setToken(String token) {
            mToken = token;
            return this;
        }

        /**
         * Each call creates a new dialog that keeps a reference to this builder, so setter calls
         * made later change what that dialog reads.
         */
        public ZsPayBindIdDialog show(Context context) {
            ZsPayBindIdDialog zsBindIdDialog = new ZsPayBindIdDialog(context, this);
            zsBindIdDialog.show();
            return zsBindIdDialog;
        }
    }
}
