/*
 * Shows the first-use privacy notice as a dialog. Its message text is assembled from three blue,
 * tappable titles, each opening a ZsAuthDialog with its own type key: "privacy", "user" or
 * "share". Confirming stores "isFStart" = "1" in shared preferences, passes a JSON object with
 * code "1" to the SdkCallback and closes the dialog. Cancelling closes the dialog and passes code
 * "0" to onFail without writing the preference. The views are looked up by resource name through
 * ResourcesUtil.
 */
package com.zs.sdk.framework.permission;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.framework.util.ZsAuthDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *权限协议弹窗
 */
public class ZsPermissionDialog extends ZsBaseDialog {

    /**
     * The message view that holds the combined text with the three tappable titles.
     */
    private TextView titleTv;

    private Context mContext;
    private TextView confirmTV,cancelTV;
    /**
     * Receives exactly one of onSuccess or onFail for each button press that parses its JSON.
     */
    private SdkCallback sdkCallback;
    public ZsPermissionDialog(Context context, SdkCallback callback) {
        super(context);
        mContext = context;
        sdkCallback=callback;
    }

    @Override
    protected String getLayoutName() {
        // The layout is resolved by this name, not by a generated R id, presumably through the
        // same ResourcesUtil lookup used for the views.
        return "zs_dialog_permission";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plain string pieces. Only noteTip2, noteTip3 and noteTip4 get colour and click spans.
        // The brackets and separator stay unstyled.
        String noteTip1="欢迎下载本游戏，我们非常重视个人信息和隐私保护。请在使用我们的服务前，详细阅读并同意";
        String noteTipOpen="《";
        String noteTip2="隐私政策";
        String noteTip25="、";
        String noteTip3="用户协议";
        String noteTip4="第三方信息共享清单";
        String noteTip5="》";
        titleTv = findViewById(ResourcesUtil.getViewId(mContext, "title_tv"));
        SpannableString string1 = new SpannableString(noteTip1);
        SpannableString stringSeparator = new SpannableString(noteTip25);
        SpannableString stringOpen = new SpannableString(noteTipOpen);
        SpannableString stringClose = new SpannableString(noteTip5);
        SpannableString string2 = new SpannableString(noteTip2);
        // The colour span covers the whole title, from index 0 to its length.
        string2.setSpan(new ForegroundColorSpan(Color.parseColor("#239FFF")), 0, noteTip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The result from the document dialog is ignored. Closing it leaves this dialog
                // open and unchanged.
                ZsAuthDialog.Builder builder = new ZsAuthDialog.Builder();
                builder.setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {

                    }
                }).build(getContext(),"privacy").show();
            }
        },0,noteTip2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString string3 = new SpannableString(noteTip3);
        string3.setSpan(new ForegroundColorSpan(Color.parseColor("#239FFF")), 0, noteTip3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ZsAuthDialog.Builder builder = new ZsAuthDialog.Builder();
                builder.setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {

                    }
                }).build(getContext(),"user").show();
            }
        },0,noteTip3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString string4 = new SpannableString(noteTip4);
        string4.setSpan(new ForegroundColorSpan(Color.parseColor("#239FFF")), 0, noteTip4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ZsAuthDialog.Builder builder = new ZsAuthDialog.Builder();
                builder.setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {

                    }
                }).build(getContext(),"share").show();
            }
        },0,noteTip4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the
        // three titles would not respond.
        titleTv.setMovementMethod(LinkMovementMethod.getInstance());

        // The opening and separator spans are reused several times. Nothing in them needs a
        // separate instance, because they carry no spans of their own.
        CharSequence charSequence = TextUtils.concat(string1,stringOpen,string2,stringClose,stringSeparator,stringOpen,string3,stringClose,
                stringSeparator,stringOpen,string4,stringClose);
        titleTv.setText(charSequence);

        confirmTV = findViewById(ResourcesUtil.getViewId(mContext, "confirm"));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the callback and before the JSON parse, so it is
                // stored even if parsing fails.
                SharedPreferencesUtil.putValue(mContext,"isFStart","1");
                try {
                    // A fixed JSON object. "code" is the string "1", not a number, so receivers
                    // that read it with optInt still get 1.
                    String str= "{\"message\":\"确定\",\"code\":\"1\"}";
                    JSONObject jsonObject = new JSONObject(str);
                    // The dialog is dismissed after the callback returns, and only if the JSON
                    // parsed.
                    sdkCallback.onSuccess(jsonObject);
                    dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        cancelTV = findViewById(ResourcesUtil.getViewId(mContext, "cancel"));
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String str= "{\"message\":\"取消\",\"code\":\"0\"}";
                    // On cancel the order is reversed: the dialog closes first, then onFail runs.
                    // No preference is written, so the notice can be shown again.
                    dismiss();
                    sdkCallback.onFail(new JSONObject(str));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }




}
