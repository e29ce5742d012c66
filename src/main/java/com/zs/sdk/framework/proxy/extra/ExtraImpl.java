/*
 * Holds one shared list of IExtra listeners and forwards each onActivityResult to all of them, in
 * the order they were added.
 */
package com.zs.sdk.framework.proxy.extra;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class ExtraImpl implements IExtra {
    /**
     * Duplicates are allowed and each copy is called, while remove drops only the first match.
     * Don't add or remove listeners from inside a callback, because the ArrayList iterator would
     * then throw.
     */
    private List<IExtra> extraList = new ArrayList<>();
    private static final ExtraImpl INSTANCE = new ExtraImpl();

    public static ExtraImpl getInstance() {
        return INSTANCE;
    }

    public void add(IExtra extra) {
        this.extraList.add(extra);
    }

    public void remove(IExtra extra) {
        this.extraList.remove(extra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IExtra extra : extraList) {
            extra.onActivityResult(requestCode, resultCode, data);
        }
    }
}
