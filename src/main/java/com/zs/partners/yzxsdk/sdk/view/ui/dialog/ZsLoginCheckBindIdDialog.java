/*
 * Offers a choice between continuing and changing the real-name data, and reports the outcome to
 * the Callback held by its Builder. The close and entry buttons both close the dialog and report
 * false with null data. The modify button closes it and opens ZsLoginBindIdDialog with the same
 * uid, token, check type and id-check value. It then forwards that dialog's result unchanged to
 * this dialog's own callback. The Builder has the same setters as the bind dialog's Builder.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;

public class ZsLoginCheckBindIdDialog extends ZsBaseDialog {

    private Builder mBuilder;
    private Context mContext;
    private TextView closeBtn;

    private ZsLoginCheckBindIdDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_login_dialog_check_bind_id";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeBtn = findViewById("btn_close");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the callback can open another
                // dialog without this one still on screen.
                dismiss();
                if (mBuilder.mCallback != null) {
                    mBuilder.mCallback.onResult(false, null, null);
                }
            }
        });


        findViewById("btn_modify").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the bind dialog is shown, so only one of the two
                // is open at a time.
                dismiss();
                new ZsLoginBindIdDialog.Builder()
                        .setUid(mBuilder.mUid)
                        .setToken(mBuilder.mToken)
                        .setSdkCheckId(mBuilder.mSdkCheckId)
                        .setIdCheck(mBuilder.mIdCheck)
                        .setCallback(new ZsLoginBindIdDialog.Callback() {
                            @Override
                            public void onResult(boolean isAlreadyBind, String idNo, String truename) {
                                if (mBuilder.mCallback != null) {
                                    mBuilder.mCallback.onResult(isAlreadyBind, idNo, truename);
                                }
                            }
                        })
                        .show(mContext);
            }
        });

        findViewById("btn_entry").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry reports exactly what close reports, false and two nulls, so a caller
                // cannot tell the two buttons apart.
                dismiss();
                if (mBuilder.mCallback != null) {
                    mBuilder.mCallback.onResult(false, null, null);
                }
            }
        });
    }


    /**
     * The fluent setters return this. show() hands this Builder to the dialog, which keeps reading
     * it for as long as it is open.
     */
    public static class Builder {

        private String mUid;
        private String mToken;
        private String mIdCheck; //是否已登记了实名
        private String mSdkCheckId; //登记实名类型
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

        public ZsLoginCheckBindIdDialog show(Context context) {
            ZsLoginCheckBindIdDialog zsBindIdDialog = new ZsLoginCheckBindIdDialog(context, this);
            zsBindIdDialog.show();
            return zsBindIdDialog;
        }
    }


    /**
     * isAlreadyBind and the two strings come straight from the bind dialog after modify, or are
     * false and null for close and entry.
     */
    public interface Callback {

        /**
         * @param isAlreadyBind 是否已登记
         */
        void onResult(boolean isAlreadyBind, String idNo, String truename);
    }

}
