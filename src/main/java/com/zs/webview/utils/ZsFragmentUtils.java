package com.zs.webview.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.view.ZsH5SdkActivity;
import com.zs.view.ZsLoginFragment;

/**
 * @desc fragment工具类
 */
public class ZsFragmentUtils {
    private static FragmentManager fragmentManager;
    private static FragmentTransaction transaction;
    public static void addFragment(Activity activity) {
        // The container is shown before the login fragment is added into it; removeFragment hides
        // it again.
        activity.findViewById(ResourcesUtil.getViewId(activity, "fragment_container")).setVisibility(View.VISIBLE);
        // Kept in a static field; removeFragment fetches it again from the activity it is given.
        fragmentManager=activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.
                add(ResourcesUtil.getViewId(activity, "fragment_container"),
                        ZsLoginFragment.newInstance(),
                        "fragment"

                );
        transaction.commit();
    }
    public static void removeFragment(Activity activity) {
        activity.findViewById(ResourcesUtil.getViewId(ZsH5SdkActivity.getInstance(), "fragment_container")).setVisibility(View.GONE);
        // Looks in the given activity's manager, since the one stored by addFragment is gone once
        // the activity is recreated; the lookup uses the same "fragment" tag given there.
        fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);  //删除 fragment
        fragmentTransaction.commit();
    }
}
