/*
 * Shows a confirmation dialog asking whether the user really refuses the user agreement, privacy
 * policy and third-party information-sharing list, and warns that refusing quits the game client.
 * The base dialog finds the layout by name, and this class looks up views by resource name. Each
 * of the two buttons reports the choice to the SdkCallback given at construction as a small JSON
 * object: confirm sends code "1" to onSuccess, and cancel sends code "0" to onFail.
 */
package com.zs.sdk.framework.permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ZsPermissionTipsDialog extends ZsBaseDialog {

    /**
     * Kept only to resolve view ids by name through ResourcesUtil in onCreate.
     */
    private Context mContext;
    private TextView titleTv;
    private TextView confirmTV;
    private TextView cancelTV;

    /**
     * Receives the user's choice once per button click, so it must not be null by the time a
     * button is pressed.
     */
    private SdkCallback sdkCallback;

    public ZsPermissionTipsDialog(Context context,SdkCallback sdkCallback) {
        super(context);
        this.mContext = context;
        this.sdkCallback = sdkCallback;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_permission_tips";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String tip1 = "您确定拒绝用户协议，隐私政策，第三方信息共享清单吗？拒绝后将直接退出游戏客户端哦？";

        titleTv = findViewById(ResourcesUtil.getViewId(mContext,"title_tv"));
        titleTv.setText(tip1);

        confirmTV = findViewById(ResourcesUtil.getViewId(mContext,"confirm"));
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss. If building the JSON threw, neither the
                // callback nor dismiss would run and the dialog would stay open.
                try {
                    String json = "{\"message\":\"确定\",\"code\":\"1\"}";
                    sdkCallback.onSuccess(new JSONObject(json));
                    dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        cancelTV = findViewById(ResourcesUtil.getViewId(mContext,"cancel"));
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is reversed here: the dialog is dismissed first, then onFail is told
                // the choice was cancel.
                try {
                    String json = "{\"message\":\"取消\",\"code\":\"0\"}";
                    dismiss();
                    sdkCallback.onFail(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Eight radii give one x/y pair per corner, so all four corners get a 30-pixel rounding.
        // With no inner rectangle the button is a filled rounded rectangle.
        float[] outerR = new float[] { 30, 30, 30, 30, 30, 30, 30, 30};
        RoundRectShape roundRectShape = new RoundRectShape(outerR,null,null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#ec3447"));
        cancelTV.setBackgroundDrawable(shapeDrawable);

        // Confirm gets its own drawable with a different color, because one shared instance would
        // share one Paint and so one color between both buttons.
        float[] outerR1 = new float[] { 30, 30, 30, 30, 30, 30, 30, 30};
        RoundRectShape roundRectShape1 = new RoundRectShape(outerR1,null,null);
        ShapeDrawable shapeDrawable1 = new ShapeDrawable(roundRectShape1);
        shapeDrawable1.getPaint().setColor(Color.parseColor("#22cf47"));
        confirmTV.setBackgroundDrawable(shapeDrawable1);
    }


}
