/*
 * Hook interface with a single activity-result callback.
 */
package com.zs.sdk.framework.proxy.extra;

import android.content.Intent;

public interface IExtra {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
