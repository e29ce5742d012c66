/*
 * Shows the tip text passed to the constructor in tv_tips, with a confirm button that only
 * dismisses the dialog.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;

public class ZsPayTipsDialog2 extends ZsBaseDialog {

    private String mTips;

    /**
     * The tip is stored here and written to the view in onCreate, once the layout exists.
     */
    public ZsPayTipsDialog2(Context context,String tips) {
        super(context);
        mTips = tips;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_pay_tips2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tvTips = findViewById("tv_tips");
        tvTips.setText(mTips);

        findViewById("btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



}
