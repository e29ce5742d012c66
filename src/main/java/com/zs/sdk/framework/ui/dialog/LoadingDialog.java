/*
 * Shows a modal loading indicator whose views come from the layout resource named
 * zs_dialog_loading; onCreate starts the image's frame animation and shows the constructor's text.
 */
package com.zs.sdk.framework.ui.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 加载框
 */
public class LoadingDialog extends ZsBaseDialog {
    private String mText;
    public LoadingDialog(Context context, String text) {
        super(context);
        mText = text;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_loading";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = findViewById("imageView");
        // The cast needs the layout to give this view an AnimationDrawable background; any other
        // drawable throws ClassCastException when the dialog is created.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();

        TextView textView = findViewById("text");
        textView.setText(mText);
    }
}
