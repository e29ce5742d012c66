/*
 * Shows a new account's username and password on a card with the app's icon and name. While the
 * dialog is being created it renders that card to a bitmap, writes it as a JPEG into the camera
 * folder on external storage and asks the media scanner to index it. The dialog then closes either
 * when the player taps the enter-game button or after three seconds. Both paths send the same
 * success JSON to the caller's callback. The dismiss listener removes the pending timer, so a tap
 * before three seconds cancels the timed close.
 */
package com.zs.partners.yzxsdk.sdk.view.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.sdk.ZsSDK;
import com.zs.sdk.framework.controller.SdkCallback;
import com.zs.sdk.framework.ui.dialog.ZsBaseDialog;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ToastUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZsSavePwdImgDialog extends ZsBaseDialog {//用户保存截图图片
    private SdkCallback callback;
    private int orientation;
    /**
     * Static, so each new dialog overwrites the values that any earlier one showed.
     */
    private static String showUsername;
    private static String showPassword;
    /**
     * Chosen once when the class loads: the external storage root if it is mounted, otherwise the
     * fixed path. Example: with storage at /storage/emulated/0, pictures go to
     * /storage/emulated/0/DCIM/Camera/.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存的确定位置
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before the dialog closes by itself.
     */
    private static final int TIME = 3000;
    private Context mContext;

    public ZsSavePwdImgDialog(Context context, String username, String password, SdkCallback sdkCallback) {
        super(context);
        showUsername = username;
        showPassword = password;//这个把账号密码传过来
        callback = sdkCallback;//回调处理
        mContext = context;
    }

    @Override
    protected String getLayoutName() {
        return "zs_dialog_save_pwd_img";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置应用icon和app名字
        ImageView appIcon = findViewById("app_icon");
        TextView appName = findViewById("app_name");
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(mContext.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // loadIcon normally returns the system default icon when the app declares none. The
        // zs_logo fallback below therefore only applies if it returns null.
        Drawable icon = info.loadIcon(pm);
        if (icon == null) {//如果获取不到
            final int drawableResId = ResourcesUtil.getDrawableId(mContext, "zs_logo");//默认的图标资源
            Resources res = mContext.getResources();
            icon = res.getDrawable(drawableResId);
            appIcon.setBackground(icon);//对应的icon图标
        } else {//获取得到图标
            appIcon.setBackground(icon);//对应的icon图标
        }

        try {
            ApplicationInfo appInfo = pm.getPackageInfo(mContext.getPackageName(), 0).applicationInfo;//获取应用标题
            appName.setText(appInfo.loadLabel(pm));//标题进入上去，资源或字面的标题都可
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout contentLayout = this.findViewById(ResourcesUtil.getViewId(getContext(), "content"));
        TextView etUsername = findViewById("et_username");
        TextView etPassword = findViewById("et_password");
        etUsername.setText("账号：" + showUsername);//把账号显示的位置展示出来，先于测量
        etPassword.setText("密码：" + showPassword);

        contentLayout.setDrawingCacheEnabled(true);//手动缓存
        // The card is rendered off-screen. A spec of 0 is UNSPECIFIED mode with size 0, which lets
        // the layout take the size it wants. The layout call then places it at the origin at
        // exactly that size, before the dialog is ever drawn.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));//测量布局尺寸
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());

        // Recorded for show(). On the first show, super.show() creates the dialog and runs this
        // onCreate, so orientation is already set when show() reads it after that call.
        orientation = getContext().getResources().getConfiguration().orientation;
        // The picture is saved as soon as the dialog is created, with no action needed from the
        // user.
        savePwdImg(getContext(), contentLayout, showUsername);

        findViewById("btn_enter_game").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Same success payload as the timed close. The caller receives it on whichever
                // path closes the dialog.
                String str = "{\"message\":\"保存成功\"}";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    callback.onSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //3秒后消失
        mHandler.postDelayed(runnable, TIME);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(runnable);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // In landscape the dialog sits at the bottom of the window; in every other orientation it
        // is centred.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setGravity(Gravity.BOTTOM);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    //延时关闭弹窗并回调
    private Runnable runnable = new Runnable() {
        // Built by a field initialiser during construction, so it already exists when onCreate
        // posts it.
        @Override
        public void run() {
            dismiss();
            String str = "{\"message\":\"保存成功\"}";//描述信息
            try {
                JSONObject jsonObject = new JSONObject(str);//描述描述信息块
                callback.onSuccess(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Snapshots the view and stores it as 玩家<username>.jpg directly in the camera folder, because
     * the sub-path passed is empty. Example: username abc gives SAVE_REAL_PATH + 玩家abc.jpg. A
     * write error is logged and the player is told by toast to remember the account; a null bitmap
     * is only logged.
     */
    public static void savePwdImg(Context context, View view, String username) {//直接保存
        Bitmap bitmap = loadBitmapFromView(context, view, false);//内存中的真实图
        if (bitmap != null) {
            try {
                saveFile(bitmap, "玩家" + username + ".jpg", "");//保存真实图片
            } catch (IOException e) {
                ZsLogUtil.e("保存玩家图片失败" + e.getMessage());
                ToastUtil.show(context, "账号密码截图保存失败，请牢记账号密码");
            }
        } else {
            ZsLogUtil.e("保存玩家图片失败，bitmap=null");
        }
    }

    /**
     * 保存图片
     *
     * @param bm
     * @param fileName
     * @throws IOException
     */
    private static void saveFile(Bitmap bm, String fileName, String path) throws IOException {//保存指定的图片
        // With an empty path this is just SAVE_REAL_PATH. The folder is created together with any
        // missing parents. An existing file of the same name is overwritten, because
        // FileOutputStream truncates it.
        String subForder = SAVE_REAL_PATH + path;
        File foder = new File(subForder);
        if (!foder.exists()) {//文件路径若没有创建
            foder.mkdirs();
        }
        File myCaptureFile = new File(subForder, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Quality 100 is the highest JPEG setting. JPEG keeps no alpha, which is why the snapshot
        // is painted on white first.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);//压缩保存
        bos.flush();
        bos.close();
        ImageShow(myCaptureFile);
    }

    /*将View转化为bitmap获取内存中的图片：
     @param v 需要转化为bitmap的view
     @return
     */
    private static Bitmap loadBitmapFromView(Context context, View v, boolean needResize) {//view对应Bitmap类型

        Bitmap screenshot;

        if (v == null) {//为空的话
            screenshot = null;
        } else {
            // The bitmap takes the view's measured size, which is why the caller measures and lays
            // out the view beforehand.
            screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            //以上代码用于生成一张和传入的View一样大小的图像,Config.ARGB_8888保证图像的透明度设置没问题
            Canvas c = new Canvas(screenshot);//画布
            c.drawColor(Color.WHITE);//设置背景为白色
            // Shifting by the scroll offsets draws the scrolled content so that its visible part
            // lands at the bitmap's top-left corner.
            c.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(c);
        }
        return screenshot;
    }

    /**
     * 实时更新图库
     *
     * @param file
     */
    private static void ImageShow(File file) {
        // Asks the media scanner to add the file so it shows up in the gallery. The broadcast is
        // sent through the SDK's current activity.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");//通知媒体库扫描该文件
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        ZsSDK.getInstance().getActivity().sendBroadcast(intent);
    }
}
