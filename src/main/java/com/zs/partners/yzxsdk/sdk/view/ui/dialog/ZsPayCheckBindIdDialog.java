/*
 * Offers two choices before ID binding: close, or modify through a ZsPayBindIdDialog. Closing
 * reports false with nulls through the Builder's Callback. Modifying dismisses this dialog and
 * opens a bind dialog with the same uid, token and idCheck, then forwards its result unchanged to
 * this dialog's callback. Builder has the same setters as the one in ZsPayBindIdDialog, and its
 * show creates a new dialog on each call.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;

public class ZsPayCheckBindIdDialog extends ZsBaseDialog {

    private TextView closeBtn;

    private Builder mBuilder;

    /**
     * The context that the bind dialog opened by btn_modify is built with.
     */
    private Context mContext;

    private ZsPayCheckBindIdDialog(Context context, Builder builder) {
        super(context);

        mBuilder = builder;
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_pay_dialog_check_bind_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeBtn = findViewById("btn_close");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mBuilder.mCallback != null) {
                    // Closing counts as a decline.
                    mBuilder.mCallback.onResult(false, null, null);
                }
            }
        });

        findViewById("btn_modify").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // sdkCheckId is not passed on, so the bind dialog keeps its exit link visible.
                new ZsPayBindIdDialog.Builder()
                        .setUid(mBuilder.mUid)
                        .setToken(mBuilder.mToken)
                        .setIdCheck(mBuilder.mIdCheck)
                        .setCallback(new ZsPayBindIdDialog.Callback() {
                            @Override
                            public void onResult(boolean result, String sfz, String name) {
                                if (mBuilder.mCallback != null) {
                                    mBuilder.mCallback.onResult(result, sfz, name);
                                }
                            }
                        }).show(mContext);
            }
        });
    }

    public interface Callback {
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

        public ZsPayCheckBindIdDialog show(Context context) {
            ZsPayCheckBindIdDialog zsBindIdDialog = new ZsPayCheckBindIdDialog(context, this);
            zsBindIdDialog.show();
            return zsBindIdDialog;
        }
    }
}
