/*
 * Runs the payment flow. It asks the server which payment path the current user takes, creates an
 * order on the matching endpoint, and opens ZsPayWebView on the payment URL for that order.
 * startPay needs a logged-in user, because each order request reads the user id from ZsSDK. The
 * shared ZsPayParam carries the server flags and the order id between the steps, and checkOrderId
 * reads that order id to ask whether the order was paid. showTipsDialog, which the web view calls
 * when it closes, opens ZsPayTipsDialog by reflection.
 */
package com.zs.sdk.simple.sdk.controller;

import android.app.Dialog;
import android.content.Context;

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
import com.zs.sdk.framework.util.SharedPreferencesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.simple.sdk.ZsPayWebView;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZsPayController {

    public static void startPay(final Context context, final ZsPayParam zsPayParam, final Map<String, String> param, final SdkCallback callback) {
        final ZsUserInfo userInfo = ZsSDK.getInstance().getUserInfo();
        // A missing user stops here with a toast and no callback.
        if(userInfo ==null){ToastUtil.show(context,"登录失效，请重新登录");return;}
        Http.url(HttpContract.SDK_GET_PARTNER_PAY_STATUS_URL)
                .param("user_id", userInfo.getUserId())
                .post(new BaseDialogResponse(context,"") {
                    @Override
                    public Dialog createDialog() {
                        return new ProgressDialog(mContext);
                    }
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        // Absent flags read as 0, which counts as not set.
                        final int is_zs_pay = dataObj.optInt("is_zs_pay");
                        final int partner_out = dataObj.optInt("partner_out");
                        zsPayParam.setIs_zs_pay(is_zs_pay);zsPayParam.setPartner_out(partner_out);
                        // Example: partner_out 0 and is_zs_pay 1 make isPay true, so the normal
                        // order endpoint is used. With both at 0 and a partner id other than "1",
                        // the partner order endpoint is called with the caller's extra fields.
                        boolean isPay = (partner_out==1||is_zs_pay==1)?true:false;
                        if(partner_out==1){
                            // Only a value of 1 is written to preferences, so a later 0 never
                            // replaces an earlier saved 1.
                            SharedPreferencesUtil.putValue(context, "partner_out",String.valueOf(partner_out));
                        }
                        final String partnerId = ZsSDKConfig.readSdkConfig("HD_PARTNER_ID");
                        // A partner id of "1" in the SDK config takes the normal order path
                        // whatever the server flags say.
                        if(isPay || partnerId.equals("1")){
                            requestOrderId(context,zsPayParam,callback);
                        }else{
                            requestChannelOrderId(context,zsPayParam,param,callback);
                        }
                    }
                    @Override
                    public void onFail(JSONObject jsonObject, String responseMsg) {
                        // Errors thrown by the callback are caught, so result code 11 still
                        // reaches ZsSDK.
                        try {
                            callback.onFail(jsonObject);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        ZsSDK.getInstance().sendResult(11,null);
                    }
                });
    }


    /**
     *  普通订单获取
     */
    private static void requestOrderId(final Context context, final ZsPayParam payParam,final SdkCallback callback) {
        // Sends back the flags startPay stored on payParam, so this must run after startPay's
        // status response.
        Http.url(HttpContract.SDK_ORDER_ID_URL)
                .param("user_id",ZsSDK.getInstance().getUserInfo().getUserId())
                .param("partner_out",String.valueOf(payParam.getPartner_out()))
                .param("is_zs_pay",String.valueOf(payParam.getIs_zs_pay()))
                .param("product_id",payParam.getProductId())
                .param("product_name",payParam.getProductName())
                .param("product_desc",payParam.getProductDesc())
                .param("money", ""+payParam.getPrice())
                .param("role_id",payParam.getRoleId())
                .param("role_name",payParam.getRoleName())
                .param("cp_bill",payParam.getCpBill())
                .param("extension",payParam.getExtension())
                .param("server_id",payParam.getServerId())
                .param("server_name",payParam.getServerName())
                .post(new BaseDialogResponse(context,"") {
                    @Override
                    public Dialog createDialog() {
                        return new ProgressDialog(mContext);
                    }
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        // Without a data object nothing happens: no web view opens and no callback
                        // fires.
                        if(dataObj!=null){
                            String orderId = dataObj.optString("orderId");
                            // The order id is stored on the shared payParam before the web view
                            // opens, because pay and checkOrderId read it from there.
                            payParam.setOrderID(orderId);
                            JSONArray jsonArray = dataObj.optJSONArray("payChannel");
                            pay(context, jsonArray, payParam);
                        }
                    }
                    @Override
                    public void onFail(final JSONObject jsonObject, String responseMsg) {
                        // The result code is sent before the caller's callback; the status failure
                        // above sends the same code 11.
                        ZsSDK.getInstance().sendResult(11,jsonObject);
                        callback.onFail(jsonObject);
                    }
                });
    }

    /**
     *  第三方订单获取
     */
    private static void requestChannelOrderId(final Context context, final ZsPayParam payParam, final Map<String,String> param,final SdkCallback callback) {
        Http.url(HttpContract.SDK_PARTNER_ORDER_URL)
                .param("user_id",ZsSDK.getInstance().getUserInfo().getUserId())
                .param("product_id",payParam.getProductId())
                .param("product_name",payParam.getProductName())
                .param("product_desc",payParam.getProductDesc())
                .param("money", String.valueOf(payParam.getPrice()))
                .param("role_id",payParam.getRoleId())
                .param("role_name",payParam.getRoleName())
                .param("cp_bill",payParam.getCpBill())
                .param("extension",payParam.getExtension())
                .param("server_id",payParam.getServerId())
                .param("server_name",payParam.getServerName())
                .param(param)
                .post(new BaseDialogResponse(context,"") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if(dataObj!=null){
                            String orderId = dataObj.optString("orderId");
                            payParam.setOrderID(orderId);
                            // payType 2 opens the same web payment as the normal path. Any other
                            // value, such as 1 or an absent key read as 0, hands the data object
                            // to callback.onSuccess instead.
                            int payType = dataObj.optInt("payType", 0);
                            if(payType==2){
                                JSONArray jsonArray = dataObj.optJSONArray("payChannel");
                                pay(context, jsonArray, payParam);
                            }else{
                                callback.onSuccess(dataObj);
                            }
                        }
                    }
                    @Override
                    public void onFail(final JSONObject jsonObject, String responseMsg) {
                        // Unlike requestOrderId's failure, no result code is sent to ZsSDK here.
                        callback.onFail(jsonObject);
                    }
                });
    }


    public static void checkOrderId(final Context context, final String payType, final ZsPayParam payParam,final SdkCallback callback) {
        Http.url(HttpContract.SDK_PAY_CHECK_URL)
                .param("order_id",payParam.getOrderID())
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Only the first entry of the data array is examined; an empty or missing
                        // array leads to no callback at all.
                        JSONArray data = jsonObject.optJSONArray("data");
                        if(data!=null && data.length()>0) {
                            try {
                                JSONObject order = data.getJSONObject(0);
                                // Status 0, or an absent status, means unpaid. Any other value
                                // records the payment in statistics as CNY at the product price
                                // before the success callback.
                                int status = order.optInt("status", 0);
                                if(status==0){
                                    callback.onFail(jsonObject);
                                }else{
                                    StatisticsImpl.getInstance().setGamePayment(ZsSDKConfig.onEnterRoleInfo,payParam,"CNY",payParam.getPrice(),0,true);
                                    callback.onSuccess(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFail(JSONObject jsonObject, String responseMsg) {
                        callback.onFail(jsonObject);
                    }
                });
    }

    private static void pay(Context context, final JSONArray jsonArray,  ZsPayParam zsPayParam) {
        // The channel is fixed, and the same string becomes the web view's pay type, which is
        // later handed to the tips dialog.
        String PAY_TYPE = "wechath5pay";
        // Only a URL is built here; nothing is sent until the web view loads it.
        String url = Http.url(HttpContract.SDK_PAY_URL)
                .param("order_id", zsPayParam.getOrderID())
                .param("pay_channel",PAY_TYPE)
                .buildUrl();
        ZsPayWebView zsPayWebView = ZsPayWebView.newInstance(context, url, zsPayParam.getOrderID(), PAY_TYPE, zsPayParam);
        zsPayWebView.show();
    }

    private static void showPayWebView(Context context,String url, String orderId, String payType,ZsPayParam zsPayParam) {
        try {
            // Looks up the web view's static factory by class name and signature; any lookup or
            // call failure is rethrown unchecked.
            Class<?> clazz = Class.forName("com.zs.sdk.simple.sdk.ZsPayWebView");
            Method method = clazz.getDeclaredMethod("newInstance", Context.class,String.class, String.class,String.class,ZsPayParam.class);
            method.setAccessible(true);
            Dialog dialog = (Dialog) method.invoke(null, context,url, orderId,payType,zsPayParam);
            dialog.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ZsPayTipsDialog must have a static newInstance taking Context, String and ZsPayParam
     * exactly; setAccessible lets that method be non-public.
     */
    public static void showTipsDialog(Context context, String payType, ZsPayParam zsPayParam) {
        try {
            Class<?> clazz = Class.forName("com.zs.sdk.simple.sdk.ZsPayTipsDialog");
            Method method = clazz.getDeclaredMethod("newInstance", Context.class, String.class,ZsPayParam.class);
            method.setAccessible(true);
            Dialog dialog = (Dialog) method.invoke(null, context,payType,zsPayParam);
            dialog.show();
        } catch (Exception e) {
            // Any failure, including a missing class, is rethrown unchecked to the caller, such as
            // the web view's back handler or bridge.
            throw new RuntimeException(e);
        }
    }
}
