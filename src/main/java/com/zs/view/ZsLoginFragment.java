/*
 * Full-screen login cover shown over the H5 game. Its only work is to inflate a layout found by
 * name and set a background picture. The picture is chosen from the device orientation when the
 * view is created: "zs_h5_login_bg_0" for landscape and "zs_h5_login_bg_1" otherwise.
 */
package com.zs.view;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zs.sdk.framework.util.ResourcesUtil;

public class ZsLoginFragment extends Fragment {
    private View rootView;

    public static Fragment newInstance() {
        return new ZsLoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marked API 23 because it uses Fragment.getContext. Resources are found by name through
     * ResourcesUtil, so they must exist under these names.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zs_login_page"), container, false);
        ImageView mLoginPageImage = rootView.findViewById(ResourcesUtil.getViewId(getContext(), "login_page_image"));
        int picID;
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            picID = ResourcesUtil.getDrawableId(getContext(), "zs_h5_login_bg_0");
        } else {
            picID = ResourcesUtil.getDrawableId(getContext(), "zs_h5_login_bg_1");
        }
        Drawable drawable = getContext().getResources().getDrawable(picID);
        if (drawable != null) {
            // The cast requires both login pictures to be bitmap drawables. Any other drawable
            // type would throw ClassCastException here.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            mLoginPageImage.setBackground(bd);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
