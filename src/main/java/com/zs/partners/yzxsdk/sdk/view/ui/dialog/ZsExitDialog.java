/*
 * Asks whether to quit the game. The exit button tears down the session and process, and the back
 * button just closes the dialog.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;

public class ZsExitDialog extends ZsBaseDialog {
    public ZsExitDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_exit";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //退出游戏按钮
        findViewById("tv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: dismiss first, then log out, finish the game activity, and
                // finally kill the process, so nothing after killProcess runs.
                dismiss();
                ZsSDK.getInstance().logout();

                ZsSDK.getInstance().getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        //返回游戏按钮
        findViewById("tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
