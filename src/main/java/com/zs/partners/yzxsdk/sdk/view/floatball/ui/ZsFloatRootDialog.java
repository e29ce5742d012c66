/*
 * Builds the account panel that opens from the floating ball. It sits against the left edge in
 * landscape and along the bottom in portrait, and shows the current user name, user id and a
 * version label. It offers copy-name, switch-account, bind-ID, bind-phone and change-password
 * actions. Each feature view is created on first use, cached in a field, and swapped into the
 * single "fragment" container by showView while the "user_center" block is hidden. A success
 * callback makes user_center visible again, and a failure is only logged. Feature views can jump
 * to one another through their Callback hooks.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.view.floatball.FloatView;
import com.zs.partners.yzxsdk.sdk.view.floatball.activity.ZsCustomerActivity;
import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import org.json.JSONObject;

public class ZsFloatRootDialog extends ZsBaseDialog {
    private String TAG = "ZsFloatRootDialog";
    private View userCenter;
    private FrameLayout fragment;
    /**
     * Holds the orientation read in onCreate. The window layout is chosen from this value only
     * once and is not recomputed here when the configuration changes.
     */
    private int orientation;
    private View rootView;
    /**
     * These feature views start null and are built lazily by the click handlers below. After that
     * the same instance is reused every time its entry is opened while this dialog object lives.
     */
    private ZsFloatBindIdView zsFloatBindIdView;
    private ZsFloatChangePwdMobileView zsFloatChangePwdMobileView;
    private ZsFloatChangePwdView zsFloatChangePwdView;
    private ZsFloatBindPhoneView zsFloatBindPhoneView;
    private ZsFloatChangeBindPhoneView zsFloatChangeBindPhoneView;

    public ZsFloatRootDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "zs_float_root";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Cancelling, for example with Back, clears the FloatView click flag. dismiss() alone does
        // not fire this listener, so the switch-account path below does not reset the flag.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FloatView.setClick(false);
            }
        });

        Window window = this.getWindow();

        orientation = getContext().getResources().getConfiguration().orientation;
        // In landscape the panel is WRAP_CONTENT wide and full height, pinned left. In portrait it
        // is full width and WRAP_CONTENT high, pinned to the bottom.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.LEFT);
        } else {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        window.setWindowAnimations(ResourcesUtil.getStyleId(getContext(),"dialog_float_animation"));

        rootView = findViewById("root");

        fragment = findViewById("fragment");
        userCenter = findViewById("user_center");

        //设置用户名,id
        TextView tvUsername = findViewById("tv_username");
        // Both labels are filled once at creation from ZsSDK's user info, so later changes to the
        // user are not reflected until a new dialog is created.
        tvUsername.setText(ZsSDK.getInstance().getUserInfo().getUserName());

        TextView tvUserId = findViewById("tv_extension");
        String uid = ZsSDK.getInstance().getUserInfo().getUserId();
        tvUserId.setText(uid);

        TextView sdkversion = findViewById("sdkversion");
        String version = "1.0.0";
        sdkversion.setText(version);

        //复制用户名到剪贴板
        findViewById("tv_float_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", ZsSDK.getInstance().getUserInfo().getUserName()));

                if (cm.hasPrimaryClip()) {
                    ClipData cData = cm.getPrimaryClip();//取出来的是ClipData对象
                    ClipData.Item item = cData.getItemAt(0);
                    item.getText();
                }
                ToastUtil.show(getContext(), "复制成功");
            }
        });

        //切换账号
        findViewById("switch_account_rl").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is closed before logout starts, so it does not stay on screen over
                // whatever the logout flow shows.
                ZsFloatRootDialog.this.dismiss();
                ZS.logout(getContext());
            }
        });


        //绑定ID
        findViewById("bind_id_rl").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first click builds the view. Later clicks reuse it, so its callbacks
                // stay bound to this dialog.
                if (zsFloatBindIdView == null) {
                    zsFloatBindIdView = new ZsFloatBindIdView(getContext(), new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ZsFloatRootDialog.this.userCenter.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject) {
                            ZsLogUtil.e(TAG, jsonObject.toString());
                        }
                    });

                }

                // user_center and the fragment content are shown alternately: hide the menu, then
                // put the feature view in the container.
                ZsFloatRootDialog.this.userCenter.setVisibility(View.GONE);
                showView(zsFloatBindIdView);

            }
        });


        //绑定手机
        findViewById("bind_phone_rl").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zsFloatBindPhoneView == null) {
                    zsFloatBindPhoneView = new ZsFloatBindPhoneView(getContext(), new ZsFloatBindPhoneView.Callback() {
                        @Override
                        public void changeView() {
                            // Reached from the bind-phone view's changeView hook. The
                            // change-bind-phone view is also built once and then reused.
                            if (zsFloatChangeBindPhoneView == null) {
                                zsFloatChangeBindPhoneView = new ZsFloatChangeBindPhoneView(getContext(), new SdkCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        ZsFloatRootDialog.this.userCenter.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFail(JSONObject jsonObject) {
                                        ZsLogUtil.e(TAG, jsonObject.toString());
                                    }
                                });
                            }
                            ZsFloatRootDialog.this.userCenter.setVisibility(View.GONE);
                            showView(zsFloatChangeBindPhoneView);
                        }
                    }, new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            ZsFloatRootDialog.this.userCenter.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFail(JSONObject jsonObject) {
                            ZsLogUtil.e(TAG, jsonObject.toString());
                        }
                    });
                }
                ZsFloatRootDialog.this.userCenter.setVisibility(View.GONE);
                showView(zsFloatBindPhoneView);
            }
        });


        //修改密码
        findViewById("modify_psw_rl").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or null phone means the password-based change screen. Any stored phone
                // number selects the mobile-verification screen.
                if (TextUtils.isEmpty(ZsSDK.getInstance().getUserInfo().getPhone())) {
                    changePwdByPwdView();
                } else {
                    changePwdByMobileView();
                }
            }
        });
    }



    /**
     * Opens ZsCustomerActivity and passes the address under the "weburl" extra, which is the key
     * that activity must read.
     */
    public void openWebView(String url) {
        Intent intent = new Intent(getContext(), ZsCustomerActivity.class);
        intent.putExtra("weburl", url);
        getContext().startActivity(intent);
    }

    /**
     * Its changeView hook moves to the mobile-based screen. Together with changePwdView in the
     * mobile screen, this lets the user toggle between the two without returning to the menu.
     */
    private void changePwdByPwdView() {
        if (zsFloatChangePwdView == null) {
            zsFloatChangePwdView = new ZsFloatChangePwdView(getContext(), new ZsFloatChangePwdView.Callback() {
                @Override
                public void changeView() {
                    changePwdByMobileView();
                }
            }, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ZsFloatRootDialog.this.userCenter.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    ZsLogUtil.e(TAG, jsonObject.toString());
                }
            });
        }

        ZsFloatRootDialog.this.userCenter.setVisibility(View.GONE);
        showView(zsFloatChangePwdView);
    }

    private void changePwdByMobileView() {
        if (zsFloatChangePwdMobileView == null) {
            zsFloatChangePwdMobileView = new ZsFloatChangePwdMobileView(getContext(), new ZsFloatChangePwdMobileView.Callback() {
                @Override
                public void changeMobileView() {
                    // Simulates a click on the bind-phone row so the same lazy creation and
                    // showView logic runs as when the user taps it.
                    findViewById("bind_phone_rl").performClick();
                }

                @Override
                public void changePwdView() {
                    changePwdByPwdView();
                }
            }, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ZsFloatRootDialog.this.userCenter.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    ZsLogUtil.e(TAG, jsonObject.toString());
                }
            });
        }

        ZsFloatRootDialog.this.userCenter.setVisibility(View.GONE);
        showView(zsFloatChangePwdMobileView);
    }

    /**
     * Keeps at most one child in the container. For example, if bind-ID is showing and bind-phone
     * is requested, child 0 differs, so all views are removed and bind-phone is added.
     */
    private void showView(View view) {
        if (fragment.getChildCount() == 0) {
            fragment.addView(view);
        } else {
            // Re-adding the view that is already child 0 would fail, because Android refuses to
            // add a view that already has a parent. The same view is therefore left as is.
            if (fragment.getChildAt(0) != view) {
                fragment.removeAllViews();
                fragment.addView(view);
            }
        }

    }


}
