/*
 * Dialog with username and password fields and two buttons: one registers and one logs in, both
 * through ZsLoginController. The username field is filled from the first account saved in the
 * local database. The dialog closes only when the chosen request reports success; on failure it
 * stays open with the typed values, so the user can try again.
 */
package com.zs.sdk.simple.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.simple.sdk.controller.ZsLoginController;

import org.json.JSONObject;

public class ZsRegisterDialog extends ZsBaseDialog {

    /**
     * Passed to the controller, which uses it for toasts and progress dialogs.
     */
    private Context mContext;
    private EditText etUsername;
    private EditText etPassword;

    public ZsRegisterDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_simple_login_dialog";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etUsername = findViewById("zs_simple_user");
        etPassword = findViewById("zs_simple_password");

        // getFirst yields null when no account is saved, and the field is then left empty.
        UserData userData = DbHelper.getInstance().getFirst();
        if (userData != null) {
            etUsername.setText(userData.username);
        } else {
            etUsername.setText("");
        }

        findViewById("zs_simple_reg_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input goes in unchecked; the controller validates it, shows its own messages and
                // returns without calling back when it is invalid.
                ZsLoginController.register(mContext,etUsername.getText().toString(),etPassword.getText().toString(), new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dismiss();
                    }
                    @Override
                    public void onFail(JSONObject jsonObject) {

                    }
                });
            }
        });

        findViewById("zs_simple_login_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login runs the controller's looser length checks, so a name longer than 12
                // characters is still sent.
                ZsLoginController.login(mContext,etUsername.getText().toString(),etPassword.getText().toString(), new SdkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dismiss();
                    }
                    @Override
                    public void onFail(JSONObject jsonObject) {

                    }
                });
            }
        });
    }
}
