/*
 * Shows a notice that replaces the bind dialog when the bind reply has code 212. Its exit link
 * closes the notice, logs out through ZS.logout and clears the shared dialog stack. It then opens
 * fast login if the database holds a stored user, or otherwise opens the registration dialog with
 * a generated random account.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;

public class ZsLoginBindIdNonageDialog extends ZsBaseDialog {

    private TextView exitBtn;
    private Context mContext;

    public ZsLoginBindIdNonageDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_login_dialog_nonage_tip";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view id is resolved through ResourcesUtil.getViewId by name before the lookup.
        exitBtn = findViewById(ResourcesUtil.getViewId(mContext, "tv_exit"));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZS.logout(getContext());
                // Clearing the stack drops all pending back steps, so the next dialog starts a new
                // navigation path.
                ZsSDKStack.getStack().clear();
                // The first stored user decides the route: fast login with a refreshed user list
                // when one exists, registration when getFirst returns null.
                UserData userData =  DbHelper.getInstance().getFirst();
                if (userData != null) {
                    ZsFastLoginDialog.getInstance(getContext()).show();
                    ZsFastLoginDialog.getInstance(getContext()).freshUserList();
                } else {
                    ZsRegisterDialog.getInstance(getContext()).show();
                    ZsRegisterDialog.getInstance(getContext()).setExitButton();
                    ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
                }
            }
        });
    }

}
