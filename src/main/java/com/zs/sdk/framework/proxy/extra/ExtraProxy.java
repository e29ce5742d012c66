/*
 * Gives IExtra subclasses an empty onActivityResult, so they override it only when they need
 * results.
 */
package com.zs.sdk.framework.proxy.extra;

import android.content.Intent;

public abstract class ExtraProxy implements IExtra {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
