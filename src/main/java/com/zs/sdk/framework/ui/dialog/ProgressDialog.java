/*
 * Shows a dialog built from the layout resource named zs_dialog_progress, adding no behavior
 * beyond what ZsBaseDialog already does.
 */
package com.zs.sdk.framework.ui.dialog;

import android.content.Context;
import android.os.Bundle;

public class ProgressDialog extends ZsBaseDialog {
    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_progress";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
