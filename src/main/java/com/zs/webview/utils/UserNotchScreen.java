/*
 * Makes an activity window draw full screen, extending into a display notch where the device
 * supports it. setUseNotchScreen picks a path by API level and brand. Below 26 it only sets
 * fullscreen flags and hides the system bars. From 26 to 27 it asks DeviceBrandTools for the brand
 * and calls that vendor's check-then-apply pair, which reaches vendor APIs through reflection,
 * system properties or package features. From 28 it uses the framework's
 * layoutInDisplayCutoutMode. Each vendor setter returns without changes when its check finds no
 * notch, and reflection failures are logged or swallowed rather than thrown.
 */
package com.zs.webview.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Full screen handling for notch screens.
 */
public class UserNotchScreen {
    /**
     * Value passed to the Huawei LayoutParamsEx.addHwFlags call in
     * setHUAWEIFullScreenWindowLayoutInDisplayCutout.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * Reflected VIVO feature class and its isFeatureSupport method, filled on the first
     * isVIVONotchScreen call and reused on later calls by this instance.
     */
    private Class mClass;
    private Method mMethod;
    private static UserNotchScreen instance;

    public UserNotchScreen() {
        super();
    }

    /**
     * Lazily creates one shared instance; the constructor is public, so other instances can still
     * exist, each with its own VIVO reflection cache.
     */
    public static UserNotchScreen getInstance(){
        if (instance==null){
            if (instance==null){
                instance = new UserNotchScreen();
            }
        }
        return instance;
    }

    /**
    *@Description Sets the activity to full screen, using the notch area where possible
    *@param activity
    */
    public void setUseNotchScreen(Activity activity){
        //Below 8.0 the generic system UI method is used; from 9.0 on the native api is used
        if (Build.VERSION.SDK_INT < 26) {
            // Listener registration is off, so the flags are set once and are not reapplied when
            // the bars reappear.
            setPhoneFullScreenWithSystemUi(activity.getWindow(), false);
            return;
        }

        DeviceBrandTools deviceBrandTools = DeviceBrandTools.getInstance();

        if (Build.VERSION.SDK_INT < 28) {
            // The brand checks run in this order and the first match wins. If a matched vendor
            // setter finds no notch, the window is left unchanged; only unmatched brands get the
            // generic fallback.
            if (deviceBrandTools.isHuaWei()) {//Huawei screen
                setHUAWEIFullScreenWindowLayoutInDisplayCutout(activity.getWindow());
            } else if (deviceBrandTools.isMiui()) {//MIUI screen
                setMIUIfullScreenUseStatus(activity);
            } else if (deviceBrandTools.isVivo()) {//VIVO screen
                setVIVOFullScreenWithSystemUi(activity.getWindow(), false);
            } else if (deviceBrandTools.isOppo()) {//OPPO screen
                setOPPOFullScreenWithSystemUi(activity.getWindow(), false);
            } else if (deviceBrandTools.isSamsung()) {//samsung screen
                setSamsungfullScreenUseStatus(activity);
            } else {
                setPhoneFullScreenWithSystemUi(activity.getWindow(), false);
            }
        } else {
            // Both branches call the same native path, so from API 28 the brand makes no
            // difference.
            if (deviceBrandTools.isHuaWei()) {
                //Huawei screen
                fullPhoneScreenUseStatus(activity);
            } else {
                // Use native api
                fullPhoneScreenUseStatus(activity);
            }
        }
    }

    /**
     * Is huawei notch screen
     */
    public boolean isHUAWEINotchScreen(Window window) {
        boolean ret = false;
        try {
            // Loads the Huawei helper through the window's class loader and invokes its static
            // hasNotchInScreen; any failure leaves ret false.
            ClassLoader cl = window.getContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("zsh5", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d("zsh5", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.d("zsh5", "hasNotchInScreen Exception");
        } finally {
            // Returning inside finally makes the method return ret even if a Throwable escaped the
            // catch blocks.
            return ret;
        }
    }

    /**
     * Set huawei fullscreen
     */
    @TargetApi(19)
    public void setHUAWEIFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        if (!isHUAWEINotchScreen(window)) {
            return;
        }

        // LayoutParamsEx is constructed around the window's own LayoutParams instance, and
        // addHwFlags is invoked on that wrapper; every reflection failure is only logged.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            Log.e("zsh5", "hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            Log.e("zsh5", "hw add notch screen flag api error");
        } catch (IllegalAccessException e) {
            Log.e("zsh5", "hw add notch screen flag api error");
        } catch (InstantiationException e) {
            Log.e("zsh5", "hw add notch screen flag api error");
        } catch (InvocationTargetException e) {
            Log.e("zsh5", "hw add notch screen flag api error");
        } catch (Exception e) {
            Log.e("zsh5", "other Exception");
        }
    }

    /**
     * System property read by isMIUINotchScreen. Only the exact string "1" counts as a notch, so
     * an empty or unreadable property, which SystemProperties returns as "", means no notch.
     */
    private final static String KEY_MIUI_NOTCH = "ro.miui.notch";
    public boolean isMIUINotchScreen(Window window) {
        String str =SystemProperties.getInstance().get(KEY_MIUI_NOTCH);
        if ("1".equals(str)) {
            return true;
        }
        return false;
    }
    /**
     * Set miui fullscreen
     */
    public void setMIUIfullScreenUseStatus(Activity activity) {
        //It is only supported above 8.0
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        Window window = activity.getWindow();
        if (!isMIUINotchScreen(window)) {
            return;
        }
        int flag = 0;
        // The constant is OR-ed into an empty flag word, so flag is exactly 0x00000700 when passed
        // to addExtraFlags.
        int layoutParamsExtraFlagsNotchRoundCornerConstraint = 0x00000700;
        flag |= layoutParamsExtraFlagsNotchRoundCornerConstraint;
        try {
            // addExtraFlags is found on Window by reflection and invoked on the activity window;
            // if the lookup or the call fails, the trace is printed and the window stays
            // unchanged.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            method.invoke(activity.getWindow(), flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Is oppo notch screen
     */
    public boolean isOPPONotchScreen(Window window) {
        if (window == null) {
            return false;
        }
        // Support is read as a package manager system feature, so no reflection is needed.
        return window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * OPPO notch screen: set immersive status bar, achieve fullscreen display
     *
     * @param window              System window
     * @param isRegisterListener  whether to re-apply the flags when the system UI becomes visible again
     */
    public void setOPPOFullScreenWithSystemUi(final Window window, boolean isRegisterListener) {
        if (!isOPPONotchScreen(window)) {
            return;
        }

        /**
         * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,SYSTEM_UI_FLAG_FULLSCREEN,SYSTEM_UI_FLAG_HIDE_NAVIGATION:
         * Coordinated use will have a full-screen effect on the notch screen
         * SYSTEM_UI_FLAG_IMMERSIVE_STICKY: keeps the bars hidden until the user swipes them in
         */

        int option = 0;
        // The four layout and hide flags need API 16 and the sticky immersive flag needs API 19;
        // on older levels those bits stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            option |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // setSystemUiVisibility replaces the decor view's previous system UI flags with this set
        // rather than adding to them.
        window.getDecorView().setSystemUiVisibility(option);

        if (isRegisterListener) {
            // When requested, the listener reapplies the flags each time the bars become visible;
            // the recursive call passes false so no extra listener is registered.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // View.VISIBLE is 0, so this matches only when the reported visibility
                            // carries no flags.
                            if (visibility == View.VISIBLE) {
                                setOPPOFullScreenWithSystemUi(window, false);
                            }
                        }
                    });
        }
    }

    /** 
    *@Description is vivo notch screen
    * @Param: window 
    * @return: boolean 
    */
    public boolean isVIVONotchScreen(Window window) {
        boolean ret = false;

        if (window == null) {
            return ret;
        }

        // Three cases. On a first call the class and method are loaded and queried. If the class
        // is cached but the method is not, only the method is looked up again. Otherwise the
        // cached method is reused. The argument 0x00000020 is the same in every case.
        if (mClass == null) {
            // If the class cannot be loaded, mClass stays null and every later call retries the
            // load.
            ClassLoader mClassLoader = window.getContext().getClassLoader();

            try {
                // If loadClass succeeds but getMethod throws, mClass stays set and mMethod stays
                // null, which sends the next call to the middle branch.
                mClass = mClassLoader.loadClass("android.util.FtFeature");
                mMethod = mClass.getMethod("isFeatureSupport", int.class);
                ret = (Boolean) mMethod.invoke(mClass, 0x00000020);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } else if (mMethod == null) {
            try {
                mMethod = mClass.getMethod("isFeatureSupport", int.class);
            } catch (NoSuchMethodException e) {
                // A missing method returns false now and leaves mMethod null, so the lookup is
                // retried on the next call.
                return ret;
            }

            try {
                ret = (Boolean) mMethod.invoke(mClass, 0x00000020);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } else {
            try {
                ret = (Boolean) mMethod.invoke(mClass, 0x00000020);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

        return ret;
    }

    /**
     * VIVO notch screen: set immersive status bar, achieve fullscreen display
     *
     * @param window              System window
     * @param isRegisterListener  whether to re-apply the flags when the system UI becomes visible again
     */
    public void setVIVOFullScreenWithSystemUi(final Window window, boolean isRegisterListener) {
        if (!isVIVONotchScreen(window)) {
            return;
        }


        int option = 0;
        // Same flag set as the OPPO path; only the notch check in front of it differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            option |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        window.getDecorView().setSystemUiVisibility(option);

        if (isRegisterListener) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (visibility == View.VISIBLE) {
                                setVIVOFullScreenWithSystemUi(window, false);
                            }
                        }
                    });
        }
    }

    /**
     * Full screen through the window fullscreen flag and system UI flags
     *
     * @param window 
     * @param isRegisterListener  whether to re-apply the flags when the system UI becomes visible again
     */
    public static void setPhoneFullScreenWithSystemUi(final Window window, boolean isRegisterListener) {
        // Static, unlike the vendor setters, and it makes no notch check. It always adds
        // FLAG_FULLSCREEN to the window params and writes them back with setAttributes before
        // setting the system UI flags.
        WindowManager.LayoutParams mLayoutparams;
        mLayoutparams = window.getAttributes();
        // The flag is OR-ed into the existing params, so other window flags are kept.
        mLayoutparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(mLayoutparams);

        int option = 0;
        // Same four hide and layout flags as the vendor paths, set only on API 16 and up, plus the
        // sticky flag on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            option |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            option |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            option |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        window.getDecorView().setSystemUiVisibility(option);

        if (isRegisterListener) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == View.VISIBLE) {
                        setPhoneFullScreenWithSystemUi(window, false);
                    }
                }
            });
        }
    }

    /**
     * Is samsung notch screen: checks the framework's built-in display cutout spec
     */
    public boolean isSamsungNotchScreen(Window window) {
        if (window == null) {
            return false;
        }
        try {
            Resources resources = window.getContext().getResources();
            // getIdentifier returns 0 when the framework has no such resource; then spec stays
            // null and the result is false. Any non-empty spec string counts as a notch.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout",
                    "string", "android");

            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if (spec == null || TextUtils.isEmpty(spec)) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        // Any exception while reading the resource also reports no notch.
        return false;
    }

    /**
     * samsung full screen
     */
    public void setSamsungfullScreenUseStatus(Activity activity) {
        if (!isSamsungNotchScreen(activity.getWindow())) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //layoutInDisplayCutoutMode is set through reflection
        int newValue = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        String fieldName = "layoutInDisplayCutoutMode";
        try {
            // getField finds public fields only. Where layoutInDisplayCutoutMode does not exist,
            // the lookup throws, the trace is printed and setAttributes is skipped.
            Field field = lp.getClass().getField(fieldName);
            field.setAccessible(true);
            // SHORT_EDGES lets window content extend into a cutout on the short edges of the
            // screen.
            field.setInt(lp, newValue);

            //Modify display mode
            window.setAttributes(lp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    *@Description Is the notch screen of the current screen 
    * @return: boolean 
    */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isPhoneNotchScreen(Window window){
        boolean result = false;

        View decorView = window.getDecorView();
        // getRootWindowInsets returns null while the decor view is not attached, and then the
        // method reports false.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Display cutout api is only available from api 28
                displayCutout = windowInsets.getDisplayCutout();

            }
            // Below API 28 any window with insets counts as a notch screen; from 28 a
            // DisplayCutout is required. For example, on API 27 with insets present, the result is
            // true.
            result = Build.VERSION.SDK_INT < Build.VERSION_CODES.P//Below api 28 it is treated as a notch screen
                    || (displayCutout != null && displayCutout.getBoundingRects() != null);
        }

        return result;
    }

    /**
     * @Description Full screen with the native display cutout api
     * @param activity
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void fullPhoneScreenUseStatus(Activity activity) {
        // Applies the generic fullscreen and hidden-bar flags first, then sets the cutout mode to
        // short edges and writes the params back so the window may draw into the cutout.
        setPhoneFullScreenWithSystemUi(activity.getWindow(), false);
        isPhoneNotchScreen(activity.getWindow());
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        activity.getWindow().setAttributes(attributes);
    }
}
