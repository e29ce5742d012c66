/*
 * Shows a floating panel for changing the password by entering the old and new ones. The
 * constructor stores both callbacks and calls init, which inflates the layout, builds the
 * mixed-size hints and wires the eye toggles, the confirm button, the switch link and the back
 * button. Confirming sends the trimmed inputs through CommonPresenter.changePwd, and each attach
 * clears both fields.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zs.partners.yzxsdk.sdk.presenter.CommonPresenter;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ZsFloatChangePwdView extends ZsFloatBaseView {
    private EditText etPwdOld;
    private EditText etPwdNew;
    private Callback mCallback;
    private SdkCallback sdkCallback;


    /**
     * The host implements changeView to replace this panel, used by the tv_change_mobile link.
     */
    public interface Callback{
        void changeView();
    }


    public ZsFloatChangePwdView(Context context, Callback callback, SdkCallback zsCallback) {
        super(context);
        this.mCallback = callback;
        this.sdkCallback = zsCallback;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(getContext(),"zs_float_change_pwd"), this);

        // The back button closes the panel and reports success with an empty JSON object, which is
        // distinct from the message sent after a real change.
        findViewById(ResourcesUtil.getViewId(getContext(), "rl_zs_float_navigation_back"))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        sdkCallback.onSuccess(new JSONObject());
                    }
                });
        etPwdOld = findViewById(ResourcesUtil.getViewId(getContext(), "et_pwd_old"));
        etPwdNew = findViewById(ResourcesUtil.getViewId(getContext(), "et_pwd_new"));
        // Both hints share the same smaller range piece and the same closing piece, and only the
        // opening text differs between the old and new fields.
        String tipOld = "请输入原密码(";
        String tipNew = "请输入新密码(";
        String tipRange = "6~12个字母或数字";
        String tipClose = ")";
        SpannableString spannableTipOld = new SpannableString(tipOld);
        AbsoluteSizeSpan sizeSpanOld = new AbsoluteSizeSpan(15,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        SpannableString spannableTipNew = new SpannableString(tipNew);
        AbsoluteSizeSpan sizeSpanNew = new AbsoluteSizeSpan(15,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        SpannableString spannableTipRange = new SpannableString(tipRange);
        AbsoluteSizeSpan sizeSpanRange = new AbsoluteSizeSpan(12,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        SpannableString spannableTipClose = new SpannableString(tipClose);
        AbsoluteSizeSpan sizeSpanClose = new AbsoluteSizeSpan(15,true);//第二个参数boolean dip，如果为true，表示前面的字体大小单位为dip，否则为像素。
        spannableTipNew.setSpan(sizeSpanNew, 0, spannableTipNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTipRange.setSpan(sizeSpanRange, 0, spannableTipRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTipClose.setSpan(sizeSpanClose, 0, spannableTipClose.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableTipOld.setSpan(sizeSpanOld, 0, spannableTipOld.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        etPwdOld.setHint(TextUtils.concat(spannableTipOld,spannableTipRange,spannableTipClose));
        etPwdNew.setHint(TextUtils.concat(spannableTipNew,spannableTipRange,spannableTipClose));

        CheckBox ivEyeOld = findViewById(ResourcesUtil.getViewId(getContext(),"iv_eye_old"));
        ivEyeOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeEditType(isChecked, etPwdOld);
            }
        });
        CheckBox ivEyeNew = findViewById(ResourcesUtil.getViewId(getContext(),"iv_eye_new"));
        ivEyeNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeEditType(isChecked, etPwdNew);
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(),"btn_confirm")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
        findViewById(ResourcesUtil.getViewId(getContext(),"tv_change_mobile")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only warns the user; changeView is still called whether or not a phone
                // is bound.
                if (TextUtils.isEmpty(ZsSDK.getInstance().getUserInfo().getPhone())){
                    ToastUtil.show(getContext(),"请先绑定手机号！");
                }
                mCallback.changeView();
            }
        });
    }

    /**
     * Same toggle as in the other panel: checked shows plain text, unchecked masks it, and the
     * caret then moves back to the end.
     */
    private void changeEditType(boolean isChecked, EditText et) {
        if(isChecked){
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else {
            //否则隐藏密码
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        et.setSelection(et.getText().toString().length());
    }

    /**
     * No length or format check is made here; the 6 to 12 character rule appears only in the
     * hints.
     */
    private void changePwd() {
        CommonPresenter.changePwd(getContext(),etPwdOld.getText().toString().trim(),etPwdNew.getText().toString().trim(), new SdkCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.show(getContext(),"修改密码成功");
                String str = "{\"message\":\"返回成功\"}";
                try {
                    // The host is notified before finish, and finish is skipped if building the
                    // JSON throws.
                    sdkCallback.onSuccess(new JSONObject(str));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // A failure closes the panel without calling sdkCallback, so the host receives no
                // result for it.
                finish();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears both inputs each time the view is attached, so text does not carry over between
        // openings.
        etPwdOld.setText("");
        etPwdNew.setText("");
    }
}
