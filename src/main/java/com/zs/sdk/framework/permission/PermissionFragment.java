/*
 * Runs a permission request for an activity and reports the outcome once through the builder's
 * callback. request() and onAttach can come in either order: whichever runs second starts the
 * flow, because requestNow does nothing until deniedList is set. All missing permissions are first
 * asked for in one batch. If any are refused and the request is forced, the rest are asked for one
 * at a time, or the app settings page is opened when the system will no longer show the prompt.
 * grantedList and deniedList are shared state, updated on each result until onFinish reports them.
 */
package com.zs.sdk.framework.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按需权限申请
 */
public class PermissionFragment extends Fragment {
  /**
   * Set by request(). It supplies the activity, the permission names, the force flag and the
   * callback that onFinish calls.
   */
  private ZsPermission.PermissionBuilder mBuilder;
  /**
   * A snapshot of the permissions that were missing at request time. The return from settings
   * rechecks exactly these.
   */
  private String[] mDeniedArray;
  private List<String> deniedList;
  private List<String> grantedList;
  /**
   * The three request codes tell the batch request, the one-at-a-time requests and the settings
   * page apart when results come back.
   */
  private static final int REQUEST_PERMISSION_CODE = 2;
  private static final int REQUEST_PERMISSION_SINGLE_CODE = 3;
  private static final int REQUEST_SETTING = 110;
  private Activity mActivity;
  /**
   * Set on attach, so that request() can start at once when the fragment is already attached.
   */
  private boolean isAttach;

  public static PermissionFragment newInstance() {
    return new PermissionFragment();
  }


  public void request(ZsPermission.PermissionBuilder builder) {
    this.mBuilder = builder;
    mActivity = mBuilder.mActivity;
    grantedList = new ArrayList<>();
    // checkPermissions returns an empty list below Android 6.0, so the flow then finishes at once
    // with everything reported as granted.
    deniedList = ZsPermission.checkPermissions(mActivity, mBuilder.mPermissions);
    //noinspection ToArrayCallWithZeroLengthArrayArgument
    mDeniedArray = deniedList.toArray(new String[0]);
    if (isAttach) {
      requestNow();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    isAttach = true;
    requestNow();
  }

  private void requestNow() {
    if (deniedList != null) {
      // 6.0以下或没有未授权的权限，则直接通过
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedList.size() > 0) {
        // The whole denied set is requested at once. The answers arrive in
        // onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
        requestPermissions(mDeniedArray, REQUEST_PERMISSION_CODE);
      } else {
        onFinish();
      }
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ZsLogUtil.v("onActivityResult    requestCode:" + requestCode + "    resultCode:" + resultCode + "     data:" + data);
    if (requestCode == REQUEST_SETTING) {
      // On return from settings, only the originally denied permissions are rechecked; those now
      // granted join grantedList. The first one still denied is asked for again on its own.
      deniedList = ZsPermission.checkPermissions(mActivity, mDeniedArray);
      for (String permission : mDeniedArray) {
        if (!deniedList.contains(permission) && !grantedList.contains(permission)) {
          grantedList.add(permission);
        }
      }
      if (deniedList.size() > 0) {
        requestPermissions(new String[] {deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
      } else {
        onFinish();
      }
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ZsLogUtil.v("申请权限结果：" + "requestCode:" + requestCode + " permissions:" + Arrays.toString(permissions) + " grantResults:" + Arrays.toString(grantResults));

    if (requestCode == REQUEST_PERMISSION_CODE) {
      // Granted entries move from deniedList to grantedList. Refused ones stay in deniedList in
      // their original order.
      for (int i = 0; i < grantResults.length; i++) {
        // 成功的加入成功的List, 并从失败的List中移除
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          String permission = permissions[i];
          grantedList.add(permission);
          deniedList.remove(permission);
        }
      }
      if (deniedList.size() > 0) {
        showDialog();
      } else {
        onFinish();
      }

    } else if (requestCode == REQUEST_PERMISSION_SINGLE_CODE) {
      // Single requests carry one permission, so only index 0 is read. An interrupted request
      // brings empty arrays and counts as a denial.
      if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
        showDialog();
      } else {
        // The head of deniedList is the permission just granted, so it moves to grantedList before
        // the next one is asked for.
        grantedList.add(deniedList.remove(0));
        if (deniedList.size() > 0) {
          requestPermissions(new String[] {deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
        } else {
          onFinish();
        }
      }
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  private void showDialog() {
    // 判断必须申请
    if (!mBuilder.mIsForce) {
      onFinish();
    }
    // 如果是强制申请, 则判定剩下未授权的权限中第一个是否被拒绝并且不再提示, 是则跳转去设置页面
    else {
      ToastUtil.show(mActivity, "亲爱的玩家，强烈建议您打开权限！否则会出现无法登陆游戏的问题！");
          // After a user picks "don't ask again", shouldShowRequestPermissionRationale returns
          // false and the system prompt no longer appears, so only the settings page can grant the
          // permission.
          if (!shouldShowRequestPermissionRationale(deniedList.get(0))) {
            try {
              Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
              Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
              startActivityForResult(intent, REQUEST_SETTING);
            } catch (Exception e) {
              e.printStackTrace();
              // 跳转失败时直接回调结果
              onFinish();
            }
          } else {
            requestPermissions(new String[] {deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
          }
    }
  }

  private void onFinish() {
    // allGranted is true exactly when deniedList is empty. The callback gets these same list
    // objects, not copies.
    mBuilder.mPermissionCallback.onResult(deniedList.size() == 0, grantedList, deniedList);
  }
}
