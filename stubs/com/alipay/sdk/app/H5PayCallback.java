/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.H5PayCallback (billing) — not the real library.
 * PayTask's stand-in calls it with an unpaid result only (see PayTask).
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
