/*
 * Shows a real-name and ID-number form and submits it through CommonPresenter.bindId, using the
 * user id and token from ZsUserInfo. On success the submitted values are written into that same
 * ZsUserInfo object, the caller's SdkCallback is notified, and the view removes itself. The back
 * button also notifies the callback, with an empty JSON object, before the view closes. On each
 * attach, a user who already has an ID number gets a read-only form showing masked values.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONObject;

public class ZsFloatBindIdView extends ZsFloatBaseView{

    /**
     * Notified on back and on a successful bind; a failed bind only shows a toast.
     */
    private SdkCallback sdkCallback;
    private EditText etRealName;
    private EditText etIdCard;
    /**
     * Fetched once in init. bindId reads and updates it, and onAttachedToWindow reads it.
     */
    private ZsUserInfo zsUserInfo;
    private Button btnConfirm;

    public ZsFloatBindIdView(Context context, SdkCallback callback) {
        super(context);
        this.sdkCallback = callback;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(), "zs_float_bind_id"),this);
        findViewById(ResourcesUtil.getViewId(getContext(), "rl_zs_float_navigation_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                sdkCallback.onSuccess(new JSONObject());
            }
        });
        etRealName = findViewById(ResourcesUtil.getViewId(getContext(), "et_real_name"));
        etIdCard = findViewById(ResourcesUtil.getViewId(getContext(), "et_id_card"));
        zsUserInfo = ZsSDK.getInstance().getUserInfo();

        btnConfirm = findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm"));
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindId();
            }
        });
    }

    private void bindId() {
        CommonPresenter.bindId(getContext(), zsUserInfo.getUserId(), zsUserInfo.getSdkToken(), etRealName.getText().toString().trim(), etIdCard.getText().toString().trim(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.show(ZsFloatBindIdView.this.getContext(), "登记成功");
                // The values written here are the ones onAttachedToWindow reads through getIdNo
                // and getTrueName to decide on read-only mode.
                zsUserInfo.setIdCheck(1);
                zsUserInfo.setTrueName(etRealName.getText().toString().trim());
                zsUserInfo.setIdNo(etIdCard.getText().toString().trim());
                sdkCallback.onSuccess(jsonObject);
                finish();
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // A failure with no JSON, or with an empty "message", is silent.
                if (jsonObject != null) {
                    String msg = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(ZsFloatBindIdView.this.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so the read-only state is decided again each time the panel is
        // shown.
        if (!TextUtils.isEmpty(zsUserInfo.getIdNo())) {
            findViewById(ResourcesUtil.getViewId(getContext(), "btn_confirm")).setVisibility(GONE);
            EditText ed_realName = findViewById(ResourcesUtil.getViewId(getContext(), "et_real_name"));
            String realName = zsUserInfo.getTrueName();
            // Keep only the first character of the name visible
            StringBuilder sb = new StringBuilder(realName);
            StringBuilder nameCover = new StringBuilder();
            // Example: the name "ABC" has length 3, so the loop appends 2 stars, replace(1, 3,
            // "**") gives "A**", and only the first character stays visible.
            for (int i = 0; i < realName.length() -1; i++) {
                nameCover.append("*");
            }
            sb.replace(1, realName.length(), nameCover.toString());
            ed_realName.setText(sb);
            // Removing focusability stops the masked text from being edited or submitted as typed
            // input.
            ed_realName.setFocusable(false);

            EditText ed_idNo = findViewById(ResourcesUtil.getViewId(getContext(), "et_id_card"));
            ed_idNo.setText(replaceId(zsUserInfo.getIdNo()));
            ed_idNo.setFocusable(false);
            // This label is made visible only in the already-bound state.
            findViewById(ResourcesUtil.getViewId(getContext(), "tv_real_name")).setVisibility(VISIBLE);
        }
    }

    // Masks the middle digits of a 15- or 18-digit ID number
    private String replaceId(String idno) {
        // Example: 15 digits keep the first 5 and last 3 with 7 stars between. 18 characters keep
        // 5 and 3 with 10 stars between; the last may be the check letter X. Input that does not
        // fit the pattern is returned unchanged.
        return idno.length() == 15? idno.replaceAll("(\\d{5})\\d{7}(\\d{3})", "$1*******$2"):idno.replaceAll("(\\d{5})\\d{10}(\\d{2}[\\dXx])", "$1**********$2");
    }
}
