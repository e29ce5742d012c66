/*
 * Displays an image fetched from a URL, with an optional placeholder drawable from the place XML
 * attribute shown until the bitmap arrives. Each setImageUrl call starts a background DownloadTask
 * and cancels the previous one. The task first looks in a disk cache under the app cache
 * directory, keyed by the MD5 of the URL, and downloads only on a miss. It holds the view weakly
 * and sets the bitmap on the main thread only if the view still exists. Detaching the view from
 * its window cancels the running task.
 */
package com.zs.sdk.framework.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zs.sdk.framework.util.MD5Util;
import com.zs.sdk.framework.util.ResourcesUtil;
import com.zs.sdk.framework.util.ZsLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片控件简单实现
 */
public class NetImageView extends ImageView {
    /**
     * The task started by the latest setImageUrl call; null before the first call and after the
     * view is detached.
     */
    private DownloadTask downloadTask;

    public NetImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NetImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Styleable ids are looked up by resource name at runtime, so the NetImageView styleable
        // and its place attribute must exist in the app's resources.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourcesUtil.getStyleableId(context, "NetImageView"));
        Drawable drawable = typedArray.getDrawable(ResourcesUtil.getStyleableFieldId(context, "NetImageView_place"));
        typedArray.recycle();

        if (drawable != null)
            setImageDrawable(drawable);
    }

    /**
     * 创建下载线程，请注意：如果当前view被滚动出了屏幕范围，还依然会获取图片，但是不会被设置上去
     *
     * @param url 图片地址
     */
    public void setImageUrl(String url) {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            // cancel(false) does not interrupt a download already running, but a cancelled
            // AsyncTask skips onPostExecute, so an older URL cannot overwrite the image of a newer
            // one.
            downloadTask.cancel(false);
        }

        File picCacheDir = new File(getContext().getCacheDir(), "imageCache");

        downloadTask = new DownloadTask(picCacheDir.getAbsolutePath(), this);
        downloadTask.execute(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (downloadTask != null) {
            // cancel(true) also interrupts the worker thread, which can end a retry sleep early;
            // the task's result is then dropped.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * 下载图片
     */
    private static final class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        private String mFolder;
        /**
         * Held weakly so a pending download does not keep a detached view from being garbage
         * collected.
         */
        private WeakReference<ImageView> weakReference;

        DownloadTask(String folder, ImageView imageView) {
            this.mFolder = folder;
            this.weakReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];

            File folderFile = new File(mFolder);
            if (!folderFile.exists()) { // 如果文件夹不存在，就新建文件夹
                if (!folderFile.mkdirs()) {
                    ZsLogUtil.e("文件夹创建失败：" + mFolder);
                }
            }

            // 查找对应文件，如果存在就直接显示，不存在就重新下载
            File targetFile = new File(folderFile, MD5Util.encode(imageUrl));

            // A miss covers both a missing file and one that does not decode, such as the empty
            // file left behind by an earlier failed download.
            Bitmap result = decodeImage(targetFile.getAbsolutePath());

            if (result == null) {
                // 删除原有文件
                if (targetFile.exists()) {
                    if (!targetFile.delete()) {
                        ZsLogUtil.e("文件删除失败：" + targetFile.getAbsolutePath());
                    }
                }

                // 新创建文件
                try {
                    // The file is created before any download, so if every attempt fails an empty
                    // file remains and the next decodeImage treats it as a miss.
                    if (!targetFile.createNewFile()) {
                        ZsLogUtil.e("文件创建失败：" + targetFile.getAbsolutePath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ZsLogUtil.e("文件创建失败：" + targetFile.getAbsolutePath());
                }

                // Up to 3 attempts. Any non-200 status, a body that is no image or an IOException
                // counts as a failed attempt and is followed by a 1 s pause, so a full failure takes
                // about 3 s plus network time.
                int tryTime = 3;
                while (tryTime > 0) {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(imageUrl);
                        conn = (HttpURLConnection) url.openConnection();

                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream ins = conn.getInputStream();

                            Bitmap bitmap = BitmapFactory.decodeStream(ins);
                            ins.close();

                            if (bitmap != null) {
                                try (OutputStream ous = new FileOutputStream(targetFile)) {
                                    // Re-encoding as PNG stores the decoded pixels rather than the
                                    // original bytes; PNG ignores the quality value 100.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ous);
                                    ous.flush();
                                }

                                result = bitmap;
                                // Breaking here skips the tryTime decrement and the sleep, so a
                                // success on the first attempt returns at once.
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    tryTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (tryTime == 0) {
                        ZsLogUtil.e("图片下载失败：" + imageUrl);
                        result = null;
                    }
                }
            } else {
                ZsLogUtil.e("图片已存在：" + targetFile.getAbsolutePath());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The view may have been collected while the task ran; a null bitmap leaves the
            // placeholder or previous image in place.
            if (bitmap != null && weakReference.get() != null) {
                weakReference.get().setImageBitmap(bitmap);
            }
        }

        /**
         * Decodes in two passes: a bounds-only pass reads just the header, and the full bitmap is
         * decoded only when that pass yields a width and height. For a missing or non-image file
         * outWidth stays -1, so the null from the first pass is returned.
         */
        private Bitmap decodeImage(String filePath) {
            Bitmap result;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            result = BitmapFactory.decodeFile(filePath, options);
            if (!options.mCancel && options.outWidth != -1
                    && options.outHeight != -1) {
                result = BitmapFactory.decodeFile(filePath);
            }
            return result;
        }
    }
}
