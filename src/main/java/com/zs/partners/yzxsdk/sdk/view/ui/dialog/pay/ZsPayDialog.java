/*
 * Lists payment methods from a JSON array, lets the player pick one, and opens the payment web
 * page for the order. Each array entry supplies a name, an icon URL and a pay value. The chosen
 * pay value lives in the static PAY_TYPE: newInstance clears it when the new list does not offer
 * it, the adapter defaults it to row 0 while it is null, and a row click overwrites it. The pay
 * button builds the SDK pay URL from the order id and PAY_TYPE and opens ZsPayWebView with them.
 * The exit icon sends result code 13 to the SDK and closes.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.ui.widget.NetImageView;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZsPayDialog extends ZsBaseDialog {

    /**
     * Static, so a choice made in one dialog carries into later ones that offer it (newInstance
     * drops it otherwise). Row 0 becomes the default only while this is still null.
     */
    private static String PAY_TYPE;

    private String mPrice;
    private String mOrderId;
    private String mRoleName;
    private JSONArray mData;
    private ZsPayParam mZsPayParam;
    /**
     * Builds a fresh row on every call instead of reusing convertView. Each row shows the entry's
     * name and icon and checks its radio button when the entry's pay value equals PAY_TYPE.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // mData must be set before the list asks for rows; newInstance sets it before the
            // dialog can be shown.
            return mData.length();
        }

        @Override
        public Object getItem(int position) {
            return mData.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(ResourcesUtil.getLayoutId(getContext(), "zs_list_pay_item"), null);

            JSONObject jsonObject = (JSONObject) getItem(position);
            TextView tvDesc = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_desc"));
            tvDesc.setText(jsonObject.optString("name"));


            NetImageView imageView = view.findViewById(ResourcesUtil.getViewId(getContext(), "imageView"));
            String iconUrl = jsonObject.optString("ico_url");
            imageView.setImageUrl(iconUrl);

            boolean isCurrent = false;
            // Example: PAY_TYPE is null and the list offers pay values A and B. Rendering row 0
            // sets PAY_TYPE to A and checks it, and row 1 stays unchecked. An entry without a pay
            // value yields an empty string, which the pay button rejects as no choice.
            if (PAY_TYPE == null && position == 0) {
                PAY_TYPE = jsonObject.optString("pay");
                isCurrent = true;
            } else if (PAY_TYPE != null) {
                if (jsonObject.optString("pay").equals(PAY_TYPE)) {
                    isCurrent = true;
                }
            }


            if (isCurrent) {
                RadioButton radioButton = view.findViewById(ResourcesUtil.getViewId(getContext(), "radio"));
                radioButton.setChecked(true);
            }


            return view;
        }
    };

    public static ZsPayDialog newInstance(Context context, String price, String orderId, String roleName, JSONArray data, ZsPayParam param) {
        ZsPayDialog dialog = new ZsPayDialog(context);
        dialog.mPrice = price;
        dialog.mOrderId = orderId;
        dialog.mRoleName = roleName;
        dialog.mData = data;
        dialog.mZsPayParam = param;
        // Example: PAY_TYPE is B. A list offering A and B keeps B selected, while a list offering
        // A and C clears it so that row 0 becomes the default. Every entry must be a JSON object,
        // and data must not be null.
        boolean offered = false;
        for (int i = 0; i < data.length(); i++) {
            offered |= data.optJSONObject(i).optString("pay").equals(PAY_TYPE);
        }
        if (!offered) {
            PAY_TYPE = null;
        }

        return dialog;
    }

    private ZsPayDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_pay";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            PackageManager packageManager = getContext().getPackageManager();
            packageManager.getApplicationInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView tvRoleName = findViewById("tv_role_name");
        tvRoleName.setText(mRoleName);

        TextView tvMoney = findViewById("tv_money");
        // The price string is shown as given, followed by the yuan suffix.
        tvMoney.setText(mPrice + "元");

        ListView listView = findViewById("listView");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int radioId = ResourcesUtil.getViewId(getContext(), "radio");
                // getChildCount covers only the rows currently laid out; child index i is the
                // adapter position less the first visible one.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View childAt = parent.getChildAt(i);
                    RadioButton radioButton = childAt.findViewById(radioId);

                    // Example: the first visible position is 5 and position 7 is clicked, so child
                    // 2 is checked and every other laid-out row is unchecked. Rows outside the
                    // screen are rebuilt from PAY_TYPE when they reappear.
                    radioButton.setChecked(position == parent.getFirstVisiblePosition() + i);
                }
                PAY_TYPE = ((JSONObject) parent.getAdapter().getItem(position)).optString("pay");

            }
        });
        listView.setAdapter(adapter);

        findViewById("ll_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAY_TYPE is still empty when no row has been rendered, for example with an empty
                // list, or when the chosen entry has no pay value.
                if (TextUtils.isEmpty(PAY_TYPE)) {
                    ToastUtil.show(getContext(), "请选择支付方式");
                    return;
                }
                // The selector closes before the web page opens, and the same order id and pay
                // type are passed on for the later order check.
                dismiss();
                String url = Http.url(HttpContract.SDK_PAY_URL)
                        .param("order_id", mOrderId)
                        .param("pay_channel", PAY_TYPE)
                        .buildUrl();
                ZsPayWebView.newInstance(getContext(), url, mOrderId, PAY_TYPE, mZsPayParam).show();
            }
        });


        findViewById("iv_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closing without paying reports code 13 with an empty JSON body; ZsPayWebView
                // sends the same code on one of its payment results.
                ZsSDK.getInstance().sendResult(13, new JSONObject());
            }
        });


    }
}
