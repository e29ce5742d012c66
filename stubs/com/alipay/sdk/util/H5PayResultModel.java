/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.util.H5PayResultModel (billing) — not the real
 * library. A result code ("6001" = cancelled by the user, unpaid) and a return URL ("" = none).
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
