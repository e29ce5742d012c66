/*
 * Checks Android runtime permissions and starts requests through a headless PermissionFragment
 * that is added to the activity. requestPermission finds or creates the fragment under a fixed tag
 * and packs the activity, force flag, callback and permission names into a PermissionBuilder. It
 * then hands the builder to the fragment, which reports the result through PermissionCallback.
 * checkPermissions filters a list down to the names not yet granted. Below Android 6.0 it treats
 * every permission as granted.
 */
package com.zs.sdk.framework.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 *权限管理工具
 */

public class ZsPermission {
  /**
   * One fragment per activity is found under this tag and reused, so a second request replaces the
   * builder and lists of the first.
   */
  private static final String FRAGMENT_TAG = "PermissionFragment";

  /**
   * 检查单个权限
   * @param context 上下文
   * @param permission 权限
   * @return 是否
   */
  public static boolean checkPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 检测多个权限
   * @param context 上下文
   * @param permissions 权限列表
   * @return 未允许的权限列表
   */
  @SuppressWarnings("WeakerAccess")
  public static List<String> checkPermissions(Context context, String... permissions) {
    // The result keeps the input order and may be empty. The fragment asks for the first entry
    // alone when it retries a single permission.
    List<String> list = new ArrayList<>();
    // 判断系统版本，大于等于6.0才检查权限，低版本权限均成功。
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (String s : permissions) {
        if (!checkPermission(context, s)) {
          list.add(s);
        }
      }
    }
    return list;
  }

  /**
   * 权限申请的回调
   */
  public interface PermissionCallback {
    /**
     * 当权限申请完成后回调。
     *
     * @param allGranted  是否所有权限都允许了。true代表全部允许, false则代表有被拒绝的。
     * @param grantedList 被允许的权限列表
     * @param deniedList  被拒绝的权限列表。若该列表为空，也代表所有权限都允许了。
     */
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
  }

  /**
   * 申请多个权限
   * @param activity 上下文
   * @param enforce 是否必须允许所有权限么？若该值为true，那么弹出申请权限失败的提示，若该值为false，那么直接调用onFinish回调。
   * @param callback onFinish回调
   * @param permission 权限 数组
   */
  public static void requestPermission(Activity activity, boolean enforce, PermissionCallback callback, String... permission) {
    PermissionFragment permissionFragment;
    FragmentManager fragmentManager = activity.getFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    if(fragment != null) {
      permissionFragment = (PermissionFragment) fragment;
    } else {
      permissionFragment = PermissionFragment.newInstance();
      // The commit is not applied at once, so the fragment may attach after request() below.
      // PermissionFragment waits for onAttach in that case.
      fragmentManager.beginTransaction().add(permissionFragment, FRAGMENT_TAG).commitAllowingStateLoss();

    }

    PermissionBuilder builder = new PermissionBuilder()
        .setActivity(activity)
        .setIsForce(enforce)
        .setPermissionCallback(callback)
        .setPermissions(permission);
    // request() recomputes the denied list and starts asking right away if the fragment is already
    // attached.
    permissionFragment.request(builder);
  }

  /**
   * 手动调用申请权限方法
   * @param activity 上下文
   * @param callback 回调
   * @param permission 权限 数组
   */
  public static void requestPermission(Activity activity, PermissionCallback callback, String... permission) {
    // Non-forced: after the first refusal the callback fires at once with the remaining denied
    // list.
    requestPermission(activity, false, callback, permission);
  }

  /**
   * The fields are package-private so that PermissionFragment can read them directly. The setters
   * return the builder for chaining.
   */
  public static class PermissionBuilder {
    Activity mActivity;
    boolean mIsForce;
    String[] mPermissions;
    PermissionCallback mPermissionCallback;

    public PermissionBuilder setActivity(Activity activity) {
      this.mActivity = activity;
      return this;
    }

    public PermissionBuilder setIsForce(boolean enforce) {
      this.mIsForce = enforce;
      return this;
    }

    public PermissionBuilder setPermissions(String[] permissions) {
      this.mPermissions = permissions;
      return this;
    }

    public PermissionBuilder setPermissionCallback(PermissionCallback callback) {
      this.mPermissionCallback = callback;
      return this;
    }
  }
}
