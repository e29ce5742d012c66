/*
 * A FrameLayout base for the float-ball panels, whose finish call takes the view out of its parent
 * and returns that parent.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ZsFloatBaseView extends FrameLayout {

    public ZsFloatBaseView(@NonNull Context context) {
        super(context);
    }

    /**
     * Precondition: the view must be attached to a ViewGroup, because getParent gives null when it
     * is not attached.
     */
    public ViewGroup finish() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        viewGroup.removeView(this);
        return viewGroup;
    }
}
