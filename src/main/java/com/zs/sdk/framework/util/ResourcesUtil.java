/*
 * Turns resource names into integer ids at runtime, either by looking them up in the context's
 * package or by reading the package's generated R$styleable class through reflection. On failure
 * it logs an error and returns a sentinel value instead of throwing.
 */
package com.zs.sdk.framework.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源文件获取
 *
 */
public final class ResourcesUtil {

    public static int getLayoutId(Context ctx, String name) {
        return getResourcesId(ctx, "layout", name);
    }

    public static int getViewId(Context ctx, String name) {
        return getResourcesId(ctx, "id", name);
    }

    public static int getDrawableId(Context ctx, String name) {
        return getResourcesId(ctx, "drawable", name);
    }

    public static int getColorId(Context ctx, String name) {
        return getResourcesId(ctx, "color", name);
    }

    public static int getStringId(Context ctx, String name) {
        return getResourcesId(ctx, "string", name);
    }

    public static int getAnimId(Context ctx, String name) {
        return getResourcesId(ctx, "anim", name);
    }

    public static int getAttrId(Context ctx, String name) {
        return getResourcesId(ctx, "attr", name);
    }

    public static int getStyleId(Context ctx, String name) {
        return getResourcesId(ctx, "style", name);
    }

    public static int[] getStyleableId(Context ctx, String name) {
        int[] styleableIds;
        try {
            // Reflection reads the static array field named name from the R$styleable class of the
            // context's package. Any failure, such as a missing class or field or a wrong type, is
            // caught.
            styleableIds = (int[]) Class.forName(ctx.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Throwable e) {
            e.printStackTrace();
            ZsLogUtil.e("资源文件读取不到！尝试通过R：" + ctx.getPackageName() + ".R$styleable");
            // An empty array is returned instead of null, so callers can index or iterate without
            // a null check.
            styleableIds = new int[0];
        }

        return styleableIds;
    }

    /**
     * 对资源属性中，获取对应资源的key
     *
     * @param ctx  : 上下文
     * @param name : 关键字
     * @return 返回整形值
     */
    public static int getStyleableFieldId(Context ctx, String name) {
        int r;
        try {
            //R+自定义包名+属性集合类名
            r = (Integer) Class.forName(ctx.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Throwable e) {
            e.printStackTrace();
            ZsLogUtil.e("资源文件读取不到！：" + ctx.getPackageName() + ".R$styleable");
            // Returns -1 when the field is missing or is not an Integer.
            r = -1;
        }

        return r;
    }

    private static int getResourcesId(Context ctx, String type, String name) {
        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when no resource of that type and name exists in the package.
        // That 0 is logged and returned as is, so callers must check for it.
        int resId = resources.getIdentifier(name, type, ctx.getPackageName());
        if (resId == 0) {
            ZsLogUtil.e("资源文件读取不到！：" + name);
        }
        return resId;
    }
}
