/*
 * Runs the payment flow for a logged-in user: startPay asks the server for an order id, stores it
 * on the ZsPayParam, then opens either a payment web page or a channel-picking dialog. The order
 * request carries the user id and the product, role and server fields of the ZsPayParam as form
 * parameters. The web view, tips dialog and payment dialog are each created by reflection from a
 * class name through a static newInstance factory, and any failure there is rethrown unchecked.
 * checkOrderId is a separate call, made once an order id is set, that asks the server whether the
 * order was processed and reports the payment to statistics when it was. Results reach the caller
 * through the SdkCallback it passes in.
 */
package com.zs.partners.yzxsdk.sdk.presenter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.config.ZsSDKConfig;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.model.ZsPayParam;
import com.zs.sdk.framework.model.ZsUserInfo;
import com.zs.sdk.framework.net.BaseDialogResponse;
import com.zs.sdk.framework.net.BaseJsonResponse;
import com.zs.sdk.framework.net.Http;
import com.zs.sdk.framework.net.HttpContract;
import com.zs.sdk.framework.proxy.statistics.StatisticsImpl;
import com.zs.sdk.framework.ui.dialog.ProgressDialog;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付处理类
 */
public class PayPresenter {

    /**
     * Entry point: the order request, and the payment UI after it, is driven from the server
     * response handlers in requestOrderId.
     */
    public static void startPay(Context context, ZsPayParam param, Map<String, String> params, SdkCallback callback) {
        requestOrderId(context, param, callback);

    }

    /**
     * 请求订单号
     */

    private static void requestOrderId(final Context context,
                                       final ZsPayParam zsPayParam, final SdkCallback callback) {
        // Without a logged-in user no request is made; the caller gets a failure object with code
        // 0 and a prompt to log in first.
        ZsUserInfo userInfo = ZsSDK.getInstance().getUserInfo();
        if (userInfo == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("message", "请先登录再进行充值");
            } catch (JSONException e) {
                // A put failure is only printed; the callback still receives the object, possibly
                // with fields missing.
                e.printStackTrace();
            }
            callback.onFail(jsonObject);
        } else {//登录了
            // Price goes out as a decimal string, and partner_out and is_zs_pay as the string
            // forms of their values.
            Http.url(HttpContract.SDK_ORDER_ID_URL)
                    .param("user_id", userInfo.getUserId())
                    .param("partner_out", String.valueOf(zsPayParam.getPartner_out()))
                    .param("is_zs_pay", String.valueOf(zsPayParam.getIs_zs_pay()))
                    .param("product_id", zsPayParam.getProductId())
                    .param("product_name", zsPayParam.getProductName())
                    .param("product_desc", zsPayParam.getProductDesc())
                    .param("money", zsPayParam.getPrice() + "")
                    .param("role_id", zsPayParam.getRoleId())
                    .param("role_name", zsPayParam.getRoleName())
                    .param("cp_bill", zsPayParam.getCpBill())
                    .param("extension", zsPayParam.getExtension())
                    .param("server_id", zsPayParam.getServerId())
                    .param("server_name", zsPayParam.getServerName())
                    .post(new BaseDialogResponse(context, "") {

                        @Override
                        public Dialog createDialog() {
                            // Supplies the dialog that BaseDialogResponse uses for this request,
                            // built on the context it was given.
                            return new ProgressDialog(mContext);
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // The stored orderId must be set before pay() reads it for the URL or
                            // dialog; a missing payChannel gives null from optJSONArray and
                            // reaches the dialog as null.
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                String orderId = data.optString("orderId");
                                zsPayParam.setOrderID(orderId);
                                JSONArray payChannel = data.optJSONArray("payChannel");
                                pay(context, payChannel, zsPayParam);

                            }
                        }

                        @Override
                        public void onFail(JSONObject jsonObject, String s) {
                            // Failure is first reported through ZsSDK.sendResult with code 11,
                            // then passed to the caller's callback.
                            ZsSDK.getInstance().sendResult(11, jsonObject);
                            callback.onFail(jsonObject);
                        }
                    });
        }

    }

    /**
     * 请求渠道订单号
     *
     * @param context context 当前环境
     */
    private static void requestChannelOrderId(final Context context,
                                              final ZsPayParam zsPayParam, Map<String, String> params, final SdkCallback callback) {

        // Unlike requestOrderId, this reads the user id with no null check, so a logged-in user is
        // a precondition; the extra params map is added after the fixed fields.
        Http.url(HttpContract.SDK_PARTNER_ORDER_URL)
                .param("user_id", ZsSDK.getInstance().getUserInfo().getUserId())
                .param("product_id", zsPayParam.getProductId())
                .param("product_name", zsPayParam.getProductName())
                .param("product_desc", zsPayParam.getProductDesc())
                .param("money", String.valueOf(zsPayParam.getPrice()))
                .param("role_id", zsPayParam.getRoleId())
                .param("role_name", zsPayParam.getRoleName())
                .param("cp_bill", zsPayParam.getCpBill())
                .param("extension", zsPayParam.getExtension())
                .param("server_id", zsPayParam.getServerId())
                .param("server_name", zsPayParam.getServerName())
                .param(params)
                .post(new BaseDialogResponse(context, "") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String orderId = data.optString("orderId");
                            zsPayParam.setOrderID(orderId);
                            // optInt yields 0 when payType is missing; only the value 2 continues
                            // into the SDK's own payment UI, and any other value hands the data
                            // object to the caller as success.
                            int payType = data.optInt("payType");
                            if (payType == 2) {
                                JSONArray payChannel = data.optJSONArray("payChannel");
                                pay(context, payChannel, zsPayParam);
                            } else {
                                callback.onSuccess(data);
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String s) {
                        callback.onFail(jsonObject);
                    }
                });
    }

    /**
     * 检测订单号。
     *
     * @param context    the context
     * @param payType    the pay type
     * @param zsPayParam the pay param
     * @param callback   the callback
     */
    public static void checkOrderId(final Context context, String payType, final ZsPayParam zsPayParam, final SdkCallback callback) {
        // Queries the server by the order id stored on the ZsPayParam, so it must run after an
        // order id has been set.
        Http.url(HttpContract.SDK_PAY_CHECK_URL)
                .param("order_id", zsPayParam.getOrderID())
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            JSONObject object;
                            try {
                                object = data.getJSONObject(0);
                                // Only the first entry of the data array is read. optInt returns 0
                                // for a missing status, so such an entry counts as unprocessed and
                                // fails; any nonzero status records the payment in statistics, in
                                // CNY at the ZsPayParam price with the entered role info, before
                                // success.
                                int status = object.optInt("status");
                                if (status == 0) {//订单未处理
                                    callback.onFail(jsonObject);
                                } else {
                                    //sdk 统计上报
                                    StatisticsImpl.getInstance().setGamePayment(ZsSDKConfig.onEnterRoleInfo, zsPayParam, "CNY", zsPayParam.getPrice(),
                                            0, true);
                                    callback.onSuccess(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject jsonObject, String s) {
                        callback.onFail(jsonObject);
                    }
                });
    }


    /**
     * 支付，有旧支付方式时直接打开支付网页，否则显示支付 dialog
     * @param context    the context
     * @param payChannel the pay channel
     */
    private static void pay(Context context, JSONArray payChannel, ZsPayParam zsPayParam) {
        // TextUtils.isEmpty treats both null and empty as unset. A set old pay type skips channel
        // choice and opens a page whose URL carries the order id and that type; otherwise the
        // dialog gets String.valueOf of the price and the server's channel list.
        final String payType = zsPayParam.getOldPayType();
        if (!TextUtils.isEmpty(payType)) {
            String mUrl = Http.url(HttpContract.SDK_PAY_URL).param("order_id", zsPayParam.getOrderID())
                    .param("pay_channel", payType)
                    .buildUrl();
            showPayWebView(context, mUrl, zsPayParam.getOrderID(), payType, zsPayParam);
        } else {
            showPayDialog(context, String.valueOf(zsPayParam.getPrice()), zsPayParam.getOrderID(), zsPayParam.getRoleName(), payChannel, zsPayParam);
        }
    }


    public static void showTipsDialog(Context context, String payType, ZsPayParam zsPayParam) {
        try {
            // Resolves the dialog class by name at run time and calls its static newInstance, so
            // the factory's parameter types must match exactly; setAccessible allows a non-public
            // factory. Any lookup, invoke or cast error, and a null dialog, surfaces as a
            // RuntimeException.
            Class<?> clazz = Class.forName("com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayTipsDialog");
            Method method = clazz.getDeclaredMethod("newInstance", Context.class, String.class, ZsPayParam.class);
            method.setAccessible(true);
            Dialog dialog = (Dialog) method.invoke(null, context, payType, zsPayParam);
            dialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void showPayWebView(Context context, String mUrl, String orderId, String payType, ZsPayParam zsPayParam) {
        try {
            // Same reflective pattern as showTipsDialog, with the prepared URL, order id and pay
            // type as the string arguments in that order.
            Class<?> clazz = Class.forName("com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayWebView");
            Method method = clazz.getDeclaredMethod("newInstance", Context.class, String.class, String.class, String.class, ZsPayParam.class);
            method.setAccessible(true);
            Dialog dialog = (Dialog) method.invoke(null, context, mUrl, orderId, payType, zsPayParam);
            dialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示支付 dialog，自己的支付平台。
     * @param context     the context
     * @param price       the price
     * @param orderId     the order id
     * @param roleName    the role name
     * @param payChannels the pay channels
     */
    private static void showPayDialog(Context context, String price, String orderId, String roleName, JSONArray payChannels, ZsPayParam zsPayParam) {
        try {
            // Same reflective pattern; argument order must match the factory: context, price,
            // order id, role name, channel array, then the pay parameters.
            Class<?> clazz = Class.forName("com.zs.partners.yzxsdk.sdk.view.ui.dialog.pay.ZsPayDialog");
            Method method = clazz.getDeclaredMethod("newInstance", Context.class, String.class, String.class, String.class, JSONArray.class, ZsPayParam.class);
            method.setAccessible(true);
            Dialog dialog = (Dialog) method.invoke(null, context, price, orderId, roleName, payChannels, zsPayParam);
            dialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
