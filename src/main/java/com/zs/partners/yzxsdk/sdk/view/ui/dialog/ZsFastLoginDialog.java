/*
 * Shows a one-tap login dialog for accounts saved in the local database, with links to the mobile,
 * account and register dialogs and to the agreement texts. onCreate reads the show_privacy config,
 * wires the buttons, then calls initPopView, which loads saved users, preselects one into
 * tvUsername and builds a drop-down PopupWindow listing them. Picking a row or deleting one
 * through the inner adapter updates the shared mUserData and mSelectPosition. login() sends
 * mUserData to LoginPresenter.tokenLogin once the agreement rule passes. The adapter holds the
 * same list object that initPopView loaded, so a deletion changes both the popup rows and the
 * selection indexes.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.partners.yzxsdk.sdk.presenter.LoginPresenter;
import com.zs.partners.yzxsdk.sdk.utils.common.ZsSDKStack;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.sql.DbHelper;
import com.zs.sdk.framework.sql.UserData;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.DisplayUtil;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class ZsFastLoginDialog extends ZsBaseDialog {
    public static final String TAG = "ZsFastLoginDialog";


    private TextView tvUsername;
    private CheckBox checkAuth;
    /**
     * Account sent by login(). It is set by initPopView, showList, a row click or a deletion, and
     * stays null while no saved account has been found or after the last one is deleted.
     */
    private UserData mUserData;
    /**
     * Drop-down of saved accounts, built again on each initPopView call; its dismiss listener and
     * the iv_more click keep the arrow checkbox in step with it.
     */
    private PopupWindow popView;
    /**
     * Checkbox used as the drop-down toggle: it is unchecked while the popup is open and checked
     * again when the popup closes.
     */
    private CheckBox ivMore;

    /**
     * Index into the adapter's list of the account held in mUserData; enterRemove shifts it so it
     * keeps pointing at the same account or at a valid neighbour.
     */
    private int mSelectPosition;

    /**
     * Raw show_privacy config value, read in onCreate and checked again by login().
     */
    private String showAgreement;

    private static ZsFastLoginDialog sInstance = null;
    /**
     * Monitor for the double-checked creation in getInstance.
     */
    private static byte[] lock = new byte[0];


    /**
     * This is a lazily created single instance. It is built again when the Context belongs to
     * another activity (another window manager), so a destroyed activity is not kept.
     */
    public static ZsFastLoginDialog getInstance(Context c) {
        if (sInstance == null || !sInstance.belongsTo(c)) {
            synchronized (lock) {
                if (sInstance == null || !sInstance.belongsTo(c)) {
                    sInstance = new ZsFastLoginDialog(c);
                }
            }
        }
        return sInstance;
    }

    public ZsFastLoginDialog(Context context) {
        super(context);
    }


    @Override
    protected String getLayoutName() {
        return "zs_dialog_fast_login";
    }


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvUsername = findViewById("tv_username");
        checkAuth = findViewById("check_auth");

        // Value "1" shows the agreement box pre-checked and "2" shows it unchecked. Any other
        // value hides the agreement row and sets the mobile button's bottom margin to 20, in raw
        // pixels, not dp.
        showAgreement = ZsSDKConfig.readSdkConfig("show_privacy");
        if (showAgreement.equals("1")) {
            checkAuth.setChecked(true);
        } else if (showAgreement.equals("2")) {
            checkAuth.setChecked(false);
        } else {
            findViewById("ll_auth").setVisibility(View.GONE);
            RelativeLayout mTvMobileBtn = findViewById("tv_mobile_login");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvMobileBtn.getLayoutParams();
            layoutParams.bottomMargin = 20;
            mTvMobileBtn.setLayoutParams(layoutParams);
        }

        findViewById("btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Each of the three navigation links below closes this dialog, pushes TAG onto ZsSDKStack
        // and shows the target dialog obtained from its getInstance.
        findViewById("tv_mobile_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZsSDKStack.getStack().push(TAG);
                ZsMobileLoginDialog.getInstance(getContext()).show();
            }
        });
        findViewById("tv_account_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZsSDKStack.getStack().push(TAG);
                ZsLoginDialog.getInstance(getContext()).show();
            }
        });
        findViewById("tv_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZsSDKStack.getStack().push(TAG);
                ZsRegisterDialog.getInstance(getContext()).show();
                ZsRegisterDialog.getInstance(getContext()).setExitButton();
                ZsRegisterDialog.getInstance(getContext()).generateRandomAccount();
            }
        });
        // The three agreement links open ZsAuthDialog with "share", "user" or "privacy". Its
        // result overwrites the agreement checkbox, so declining there unchecks it.
        findViewById("tv_auth3").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ZsAuthDialog.Builder().setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {
                        checkAuth.setChecked(isReceive);
                    }
                }).build(getContext(), "share").show();

            }
        });
        findViewById("tv_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ZsAuthDialog.Builder().setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {
                        checkAuth.setChecked(isReceive);
                    }
                }).build(getContext(), "user").show();

            }
        });
        findViewById("tv_auth2").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ZsAuthDialog.Builder().setCallback(new ZsAuthDialog.Callback() {
                    @Override
                    public void onResult(boolean isReceive) {
                        checkAuth.setChecked(isReceive);
                    }
                }).build(getContext(), "privacy").show();

            }
        });


        // initPopView needs tvUsername, found above, and the show_user_name_rl and iv_more views
        // of the inflated layout.
        initPopView();


    }


    private void initPopView() {
        final List<UserData> dataList = DbHelper.getInstance().getAllUser();


        // Two or more saved accounts preselect index 1, the second entry, and exactly one
        // preselects index 0. An empty list leaves mUserData and the label unchanged.
        if (dataList.size() > 1) {
            mSelectPosition = 1;
            mUserData = dataList.get(1);
            tvUsername.setText(mUserData.username);
        } else if (dataList.size() == 1) {
            mSelectPosition = 0;
            mUserData = dataList.get(0);
            tvUsername.setText(mUserData.username);
        }

        MyAdapter dropDownAdapter = new MyAdapter(getContext(), dataList);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(1, 1, 1, 1);
        final ListView listView = new ListView(getContext());
        frameLayout.addView(listView);
        listView.setCacheColorHint(0xF3F3F3);

        listView.setDivider(new ColorDrawable(Color.parseColor("#f3f3f3")));

        listView.setDividerHeight(1);//设置分隔线高度
        listView.setFocusable(false);
        listView.setAdapter(dropDownAdapter);

        // The click position equals the adapter list index because this list view has no header
        // rows, so mSelectPosition stays in step with the index checks in enterRemove.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                mUserData = (UserData) parent.getAdapter().getItem(position);
                tvUsername.setText(mUserData.username);
                popView.dismiss();
            }
        });


        final View mFastRelativeLayout =
                findViewById("show_user_name_rl");
        // The width comes from show_user_name_rl at build time and the height is 100 dp. Being
        // focusable and outside-touchable lets a touch outside the popup close it, which fires the
        // dismiss listener.
        popView = new PopupWindow(frameLayout, mFastRelativeLayout.getWidth(),
                DisplayUtil.dp2px(getContext(), 100), true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);

        int popImg = ResourcesUtil.getDrawableId(getContext(), "zs_pop_bg");
        Drawable popDraw =
                getContext().getResources().getDrawable(popImg);
        popView.setBackgroundDrawable(popDraw);

        this.ivMore = findViewById("iv_more");

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popView != null) {
                    if (!popView.isShowing()) {
                        ivMore.setChecked(false);
                        popView.showAsDropDown(mFastRelativeLayout);
                        // update re-reads the row's current width each time the popup opens, so
                        // the drop-down matches the row even if the width read at build time
                        // differs.
                        popView.update(mFastRelativeLayout.getWidth(), DisplayUtil.dp2px(getContext(), 100));
                    } else {
                        popView.dismiss();
                    }
                }
            }
        });


        // Restores the arrow checkbox on any dismissal: a row pick, an outside touch, a toggle
        // tap, or deleting the last account.
        popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivMore.setChecked(true);
            }
        });

    }


    private void login() {

        // Unless show_privacy is "3", the agreement box must be checked. Otherwise a toast is
        // shown, ll_auth shakes, and no request is made.
        if (!showAgreement.equals("3") && !checkAuth.isChecked()) {

            Toast.makeText(getContext(), "请同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            Animation animation = AnimationUtils.
                    loadAnimation(getContext(), ResourcesUtil.getAnimId(getContext(),
                            "translate_checkbox_shake"));


            findViewById("ll_auth").startAnimation(animation);


            return;
        }

        // With no saved account, mUserData is null and the tap does nothing further.
        if (mUserData != null) {

            // On success the dialog closes. On failure the server's message field is shown only
            // when it is non-empty, and the dialog stays open for another try.
            LoginPresenter.tokenLogin(getContext(), mUserData, new SdkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    //登陆成功，消失弹窗
                    dismiss();
                }

                @Override
                public void onFail(JSONObject jsonObject) {
                    String msg = jsonObject.optString("message");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(getContext(), msg);
                    }
                }
            });

        }

    }


    /**
     * Builds a new adapter and a new popup from the database and resets the preselection as
     * initPopView does. It needs onCreate to have run, so that the views exist.
     */
    public void freshUserList() {
        initPopView();
    }

    /**
     * Only reloads the preselection from the database, by the same rule as initPopView; the
     * popup's adapter keeps the list it was built with.
     */
    public void showList() {
        final List<UserData> dataList = DbHelper.getInstance().getAllUser();
        if (dataList.size() > 1) {
            mSelectPosition = 1;
            mUserData = dataList.get(1);
            tvUsername.setText(mUserData.username);
        } else if (dataList.size() == 1) {
            mSelectPosition = 0;
            mUserData = dataList.get(0);
            tvUsername.setText(mUserData.username);
        }
    }


    /**
     * Lists saved accounts for the drop-down. It shares its list with initPopView and, when a row
     * is deleted, writes back to the dialog's mUserData, mSelectPosition and tvUsername.
     */
    private class MyAdapter extends BaseAdapter {
        private List<UserData> mDataList;
        private Context mContext;

        MyAdapter(Context context, List<UserData> dataList) {
            this.mContext = context;
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {

            // Shows at most the first 10 accounts: a list of 14 yields 10 rows, though mDataList
            // keeps all 14.
            int num = mDataList.size();
            if (num > 10) {
                num = 10;
            }
            return num;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on each call, so the listeners below are bound to the
            // position passed in this call.
            convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "zs_list_login_item"), null);


            final UserData item = mDataList.get(position);

            ImageView logo = convertView.findViewById(ResourcesUtil.getViewId(mContext, "iv_logo"));
            setLogo(logo, item.type);

            TextView tvUsername = convertView.findViewById(ResourcesUtil.getViewId(mContext, "tv_username"));
            // The row whose username equals the name stored under userName in shared preferences
            // gets an extra tip at 0.7 of the text size, after a carriage return. Every row's name
            // is drawn in the same blue.
            String localUsername =
                    SharedPreferencesUtil.getString(getContext(), "userName");

            if (!TextUtils.isEmpty(localUsername)
                    && localUsername != null && localUsername.equals(item.username)) {


                SpannableString spannableString = new SpannableString(item.username);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF2196F3")), 0, item.username.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                String tip = "（ 最近登录 ）";
                SpannableString spannableTip = new SpannableString(tip);
                spannableTip.setSpan(new RelativeSizeSpan(0.7f), 0, tip.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvUsername.setText(TextUtils.concat(spannableString, "\r", spannableTip));
            } else {
                SpannableString spannableString = new SpannableString(item.username);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF2196F3")), 0, item.username.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvUsername.setText(spannableString);
            }


            View delete = convertView.findViewById(ResourcesUtil.getViewId(mContext, "iv_delete"));

            // removeUser confirms the deletion first. The position captured here is used as the
            // index into mDataList.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUser(position);
                }
            });


            return convertView;

        }

        /**
         * Type "1" shows the account icon, "2" the mobile icon, and any other value the guest
         * icon.
         */
        private void setLogo(ImageView logo, String type) {
            switch (type) {
                case "1":
                    logo.setImageResource(ResourcesUtil.getDrawableId(mContext, "zs_icon_user"));
                    break;
                case "2":
                    logo.setImageResource(ResourcesUtil.getDrawableId(mContext, "zs_icon_mobile"));
                    break;
                default:
                    logo.setImageResource(ResourcesUtil.getDrawableId(mContext, "zs_icon_guest"));
                    break;
            }
        }

        /**
         * Shows a confirm dialog naming the account. Only the positive button goes on to
         * enterRemove; the negative one just closes the alert.
         */
        private void removeUser(final int position) {

            final UserData item = mDataList.get(position);

            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确认删除帐号" +
                    item.username + "及相关信息")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    enterRemove(item, position);
                }
            }).show();

        }

        /**
         * Deletes the account from the database and from the shared list, then repairs the
         * dialog's selection.
         */
        private void enterRemove(final UserData item, final int position) {
            DbHelper.getInstance().removeUser(item);


            mDataList.remove(position);


            // Emptying the list clears mUserData, so login() stops at its null check. It also
            // shows the no-records text, disables iv_more and closes the popup.
            if (mDataList.size() == 0) {

                tvUsername.setText("暂无相关帐号记录");
                ivMore.setClickable(false);
                mUserData = null;
                popView.dismiss();

            } else if (position == mSelectPosition) {
                // the next account now sits at this index; keep the selection inside the
                // shortened list
                if (mSelectPosition >= mDataList.size()) {
                    // Example: with three accounts and index 2 selected, deleting index 2 leaves
                    // size 2, so the selection moves to index 1.
                    mSelectPosition = mDataList.size() - 1;
                }
                mUserData = mDataList.get(mSelectPosition);
                tvUsername.setText(mUserData.username);
            } else if (position < mSelectPosition) {
                // Deleting a row above the selection shifts the selection up one. With index 2
                // selected, deleting index 0 makes it 1, still the same account; deleting a row
                // below it changes nothing.
                mSelectPosition--;
            }

            // Redraws the rows; the new count is again capped at 10 by getCount.
            notifyDataSetChanged();
        }
    }
}
