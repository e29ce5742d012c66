/*
 * Shows a draggable 40dp icon in its own application window, added through WindowManager. show
 * places it on the left edge a third of the way down. Touches drag it within the screen, and
 * lifting snaps it to the nearer side edge in 200 ms. Two seconds later it slides half off that
 * edge and fades to half alpha. A tap spins the icon, hides it and opens a report dialog built
 * from PlatformUntilTestUtil's map; confirming the dialog shows the icon again. IS_SHOW and
 * mActivity are static, so they are shared by every instance.
 */
package com.zs.sdk.simple.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.zs.sdk.framework.util.DisplayUtil;
import com.zs.sdk.framework.util.PlatformUntilTestUtil;
import com.zs.sdk.framework.util.ResourcesUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZsFloatView implements View.OnTouchListener, View.OnClickListener {
    /**
     * Milliseconds for the edge snap; halfHide uses half of it (100 ms).
     */
    private static final int STEP_TIME = 200;

    /**
     * Static, so while any instance is shown, show on another instance is skipped; guards addView
     * and removeView against double calls.
     */
    private static final AtomicBoolean IS_SHOW = new AtomicBoolean();

    /**
     * All three resolve the same drawable name, so after half-hide the image stays the same and
     * only the alpha change is visible.
     */
    private final int defaultResourceId;
    private final int leftResourceId;
    private final int rightResourceId;

    /**
     * Created lazily by startHide and reused; start() restarts the full two-second wait.
     */
    private CountDownTimer countDownTimer;

    /**
     * Raw touch coordinates at ACTION_DOWN; handleMove adds the distance from here to positionX
     * and positionY.
     */
    private float downX;
    private float downY;
    private int positionX;
    private int positionY;
    private int screenWidth;
    private int screenHeight;
    private int defaultSlop;
    private ValueAnimator animator;
    /**
     * True during the click spin; onTouch then returns false so no drag can start.
     */
    private boolean animatorIng;
    private ImageView imageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Overwritten by each constructor; showTestReport uses it as the dialog owner.
     */
    private static Activity mActivity;


    public ZsFloatView(Activity activity) {
        mActivity=activity;
        defaultResourceId = ResourcesUtil.getDrawableId(activity, "zs_simple_float_icon");
        leftResourceId = ResourcesUtil.getDrawableId(activity, "zs_simple_float_icon");
        rightResourceId = ResourcesUtil.getDrawableId(activity, "zs_simple_float_icon");
        imageView = new ImageView(activity);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL lets touches
        // outside the icon reach the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        int size = DisplayUtil.dp2px(activity, 40.0F);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Captured once here; clamping, edge snapping and the start position all use these values.
        int[] screenSize = DisplayUtil.getScreenSize(activity);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        // The tap-versus-drag threshold used in handleUp.
        defaultSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Each show resets the position, e.g. a 1920-pixel-high screen puts the icon at y 640, and
     * starts the hide countdown.
     */
    public void show() {
        if (!IS_SHOW.get()) {
            layoutParams.x = 0;
            layoutParams.y = screenHeight / 3;
            imageView.setImageResource(this.defaultResourceId);
            windowManager.addView(imageView, layoutParams);
            IS_SHOW.set(true);
            startHide();
        }
    }

    /**
     * Animations and the timer are stopped before removal, so none of them updates a detached
     * view.
     */
    public void hide() {
        if (IS_SHOW.get()) {
            release();
            windowManager.removeView(imageView);
            IS_SHOW.set(false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed;
        if (animatorIng) {
            consumed = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the snap animation and the hide timer, then undoes any half-hide by
                    // restoring the image, full alpha and zero translation.
                    release();
                    imageView.setImageResource(this.defaultResourceId);
                    imageView.setAlpha(1.0F);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    positionX = layoutParams.x;
                    positionY = layoutParams.y;
                    imageView.setTranslationX(0.0F);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMove(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Stored before handleUp so the next drag starts from where this one ended.
                    positionX = layoutParams.x;
                    positionY = layoutParams.y;
                    handleUp(event.getRawX(), event.getRawY(), event.getAction() == MotionEvent.ACTION_UP);
                    break;
            }
            consumed = true;
        }
        return consumed;
    }

    /**
     * The window follows the finger and is clamped inside the screen, e.g. width 1080 with a
     * 120-pixel icon limits x to 0..960, so a drag to 1000 stops at 960.
     */
    private void handleMove(float moveX, float moveY) {
        layoutParams.x = (int) (positionX + (moveX - downX));
        layoutParams.y = (int) (positionY + (moveY - downY));
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > screenWidth - layoutParams.width) {
            layoutParams.x = screenWidth - layoutParams.width;
        }
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > screenHeight - layoutParams.height) {
            layoutParams.y = screenHeight - layoutParams.height;
        }
        updateView();
    }

    private void handleUp(float moveX, float moveY, boolean lifted) {
        // A lift that moved less than the touch slop on both axes counts as a tap; a cancelled
        // gesture does not. onTouch consumes every event, so the click has to be fired by hand.
        if (lifted && Math.abs(moveX - downX) < defaultSlop && Math.abs(moveY - downY) < defaultSlop) {
            imageView.performClick();
        }
        // snap to the nearer screen edge
        int middleWidth = screenWidth >>> 1;
        int targetX = 0;
        if (layoutParams.x > middleWidth) {
            targetX = screenWidth - layoutParams.width;
        }
        // Built once and then reused with new values, so its two listeners are attached only once.
        if (animator == null) {
            animator = ValueAnimator.ofInt(layoutParams.x, targetX);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    layoutParams.x = (Integer) valueAnimator.getAnimatedValue();
                    updateView();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Every snap ends by arming the half-hide countdown.
                    startHide();
                }
            });
            animator.setDuration(STEP_TIME);
        } else {
            animator.setIntValues(layoutParams.x, targetX);
        }
        animator.start();

    }

    /**
     * A one-shot two-second countdown; the one-second ticks do nothing.
     */
    private void startHide() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // slide half of the icon off the edge it sits on
                    int offset = layoutParams.width >>> 1;
                    if (layoutParams.x == 0) {
                        offset = ~offset + 1;
                    }
                    halfHide(offset);
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Moves the icon by translationX within its unchanged window in 100 ms, then dims it to half
     * alpha; ACTION_DOWN resets both.
     */
    private void halfHide(final int offset) {

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView,
                "translationX", 0, offset);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imageView.setImageResource(offset < 0 ? leftResourceId : rightResourceId);
                imageView.setAlpha(0.5f);
            }
        });
        objectAnimator.setDuration(STEP_TIME >> 1);
        objectAnimator.start();
    }

    private void updateView() {
        if (IS_SHOW.get()) {
            // Skipped when the icon is not attached, because updateViewLayout throws for a view
            // the window manager does not hold.
            windowManager.updateViewLayout(imageView, layoutParams);
        }
    }


    /**
     * Touch and clicks are blocked during the 450 ms double spin. The icon is then hidden, and the
     * report dialog's confirm button makes it visible again.
     */
    @Override
    public void onClick(final View v) {
        animatorIng = true;
        v.setClickable(false);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 720f, 0f);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorIng = false;
                v.setClickable(true);
                v.setVisibility(View.GONE);

                showTestReport(v);
            }
        });

        objectAnimator.start();
    }

    /**
     * Cancelling a running animator fires onAnimationEnd, which restarts the timer through
     * startHide, so the timer has to be cancelled after the animator.
     */
    private void release() {
        if (animator != null) {
            animator.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Nulls the image view after removing it, so this instance cannot be shown again.
     */
    public void onDestroy() {
        hide();
        imageView=null;
    }
    /**
     * The header gives the entry count and the number of entries whose value is exactly "false",
     * followed by every key and value in the map's iteration order.
     */
    private static void showTestReport(final View v) {

        Map<String, String> testMap = PlatformUntilTestUtil.getInstance().getMap();
        String report="";
        int notCalledCount=0;
        for (Map.Entry<String, String> entry : testMap.entrySet()) {
            report+=entry.getKey()+":\n"+entry.getValue()+"\n\n";
            if (entry.getValue().equals("false")){
                notCalledCount++;
            }
        }
        report="事件数:"+String.valueOf(testMap.size())+"没调用:"+notCalledCount+"\n"+report;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("接入提示");
        builder.setMessage(report);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                v.setVisibility(View.VISIBLE);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
