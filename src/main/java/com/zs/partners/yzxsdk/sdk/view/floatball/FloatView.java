/*
 * Shows a 40dp draggable ball in its own application window. Dragging keeps it within screen
 * bounds; on release, a short lift counts as a click, and the ball animates to the nearer side
 * edge. Two seconds after it settles, it slides half out of view, dims and switches to an edge
 * image until the next touch restores it. A click spins the ball, hides it and opens
 * ZsFloatRootDialog, bringing the ball back when that dialog closes. The shown state and the click
 * guard are static, so every instance shares them.
 */
package com.zs.partners.yzxsdk.sdk.view.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.zs.partners.yzxsdk.sdk.ZS;
import com.zs.partners.yzxsdk.sdk.view.floatball.ui.ZsFloatRootDialog;
import com.zs.sdk.framework.util.DisplayUtil;
import com.zs.sdk.framework.util.ResourcesUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 悬浮球
 */
public class FloatView implements View.OnTouchListener, View.OnClickListener {

    /* 悬浮窗 */
    private ImageView imageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /* 显隐状态 */
    private static final AtomicBoolean IS_SHOW = new AtomicBoolean();

    /* 临时状态 */
    private int screenWidth;      //屏幕宽度
    private int screenHeight;     //屏幕高度
    private float downX;          //ACTION_DOWN x
    private float downY;          //ACTION_DOWN y
    private int positionX;        //ACTION_DOWN lp.x
    private int positionY;        //ACTION_DOWN lp.y
    private int defaultResourceId;   //默认显示Resource Id(dm)
    private int leftResourceId;    //左隐藏Resource Id(dl)
    private int rightResourceId;    //右隐藏Resource Id(dr)

    /* 最小滑动响应距离 */
    private int defaultSlop;

    /* 滑动吸边动画 */
    private ValueAnimator animator;
    /**
     * Set only by onClick for the length of the spin; onTouch ignores events meanwhile, so the
     * ball can't be dragged mid-spin.
     */
    private boolean animatorIng;

    /* 定时关闭 */
    private CountDownTimer countDownTimer;
    private static final int STEP_TIME = 200;

    /**
     * Static click guard: once onClick sets it, it stays set until setClick(false) is called,
     * blocking further clicks on any instance.
     */
    private static boolean isClick = false;

    private Context mContext;

    public FloatView(Context context) {
        mContext = context;
        /* 初始化资源id */
        defaultResourceId = ResourcesUtil.getDrawableId(context, "zs_star");
        leftResourceId = ResourcesUtil.getDrawableId(context, "zs_star_edge_left");
        rightResourceId = ResourcesUtil.getDrawableId(context, "zs_star_edge_right");
        imageView = new ImageView(context);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(this);
        windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        layoutParams = new WindowManager.LayoutParams();
        // The not-focusable and not-touch-modal flags let key input and touches outside the ball
        // go to the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        int size = DisplayUtil.dp2px(context, 40);
        layoutParams.width = size;
        layoutParams.height = size;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which the clamping and edge tests rely on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //获取屏幕宽高
        int[] screenSize = DisplayUtil.getScreenSize(context);
        // Read once here and used for all clamping and edge snapping.
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        //获取配置
        defaultSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        // The static flag makes show a no-op while any FloatView is shown; each show starts at the
        // left edge one third down, e.g. y 640 on a 1920px-high screen, with the countdown
        // running.
        if (!IS_SHOW.get()) {
            layoutParams.x = 0;
            layoutParams.y = screenHeight / 3;
            imageView.setImageResource(defaultResourceId);
            windowManager.addView(imageView, layoutParams);
            IS_SHOW.set(true);
            /* 开启定时关闭 */
            startHide();
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hide() {
        if (IS_SHOW.get()) {
            // Animations and the countdown are stopped before the view is removed.
            release();
            windowManager.removeView(imageView);
            IS_SHOW.set(false);
        }
    }

    /**
     * 监听拖动和单击
     *
     * @param v     imageView
     * @param event event
     * @return 是否响应该事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /* 滑动吸边动画正在进行中，不允许触摸事件 */
        if (animatorIng) {
            // Returning false during the spin leaves the event unconsumed.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /* 释放内存 */
                release();
                /* 还原 */
                imageView.setImageResource(defaultResourceId);
                // A touch undoes the half-hide: default image, full opacity and, below, zero
                // translation.
                imageView.setAlpha(1f);
                /* 临时数据 */
                downX = event.getRawX();
                downY = event.getRawY();
                // Raw screen coordinates plus the current window position form the drag origin
                // that handleMove offsets from.
                positionX = layoutParams.x;
                positionY = layoutParams.y;
                imageView.setTranslationX(0);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                positionX = layoutParams.x;
                positionY = layoutParams.y;
                handleUp(event.getRawX(), event.getRawY(), event.getAction() == MotionEvent.ACTION_UP);
                break;
        }
        // Because every event is consumed here, the view's own click handling never runs; clicks
        // come only from performClick in handleUp.
        return true;
    }

    /**
     * 拖动
     *
     * @param moveX 手指移动的X距离
     * @param moveY 手指移动的Y距离
     */
    private void handleMove(float moveX, float moveY) {
        // moveX and moveY are raw screen positions, not distances: the window moves by the
        // finger's offset from ACTION_DOWN. E.g. down at raw x 500 with lp.x 100 and the finger
        // now at 560 gives x 160; on a 1080px screen with a 120px ball, x is then clamped to
        // 0..960.
        layoutParams.x = (int) (positionX + (moveX - downX));
        layoutParams.y = (int) (positionY + (moveY - downY));
        /* 处理越界 */
        //X
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > (screenWidth - layoutParams.width)) {
            layoutParams.x = (screenWidth - layoutParams.width);
        }
        //Y
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > (screenHeight - layoutParams.height)) {
            layoutParams.y = (screenHeight - layoutParams.height);
        }
        updateView();
    }

    /**
     * 松手
     *
     * @param moveX 手指移动的X距离
     * @param moveY 手指移动的Y距离
     * @param lifted 手指抬起（取消的手势不算点击）
     */
    private void handleUp(float moveX, float moveY, boolean lifted) {
        /* 防抖动 */
        if (lifted && Math.abs(moveX - downX) < defaultSlop && Math.abs(moveY - downY) < defaultSlop) {
            // A tap is a lift that moved less than the touch slop on both axes. The snap below
            // still runs after the click, and after a cancelled gesture.
            imageView.performClick();
        }
        /* 吸边 */
        int middleWidth = screenWidth >>> 1;
        // The snap target is the left edge unless x is past half the screen width; x exactly at
        // the middle still goes left. E.g. 1080px wide with a 120px ball: x 600 > 540 snaps to
        // 960.
        int targetX = 0;
        if (layoutParams.x > middleWidth) {
            targetX = (screenWidth - layoutParams.width);
        }
        // The animator and its two listeners are created once and reused; later releases only
        // replace its start and end values, so no listener is added twice.
        if (animator == null) {
            animator = ValueAnimator.ofInt(layoutParams.x, targetX);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.x = (int) animation.getAnimatedValue();
                    updateView();
                }
            });
            // Every finished snap restarts the two-second half-hide countdown.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    /* 开始定时关闭 */
                    startHide();
                }
            });
            animator.setDuration(STEP_TIME);
        } else {
            animator.setIntValues(layoutParams.x, targetX);
        }
        /* 开始动画 */
        animator.start();
    }

    /**
     * 开始定时半隐藏
     */
    private void startHide() {
        // The timer is built once; each start() restarts the full two seconds, and onTick does
        // nothing.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(2 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Half the ball's width, negated on the left edge (~offset + 1 is
                    // two's-complement negation). A 120px ball slides -60 at the left or +60 at
                    // the right.
                    int offset = (layoutParams.width >>> 1);
                    //左边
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
     * 定时结束后半隐藏
     *
     * @param offset 偏移量
     */
    private void halfHide(final int offset) {
        // Translation shifts only the image inside the window while the window keeps its position,
        // which is why ACTION_DOWN resets translationX to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "translationX", 0f, offset);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The sign of the offset picks the left or right edge image, then opacity drops to
                // half.
                imageView.setImageResource((offset < 0) ? leftResourceId : rightResourceId);
                imageView.setAlpha(0.5f);
            }
        });
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }

    /**
     * 更新悬浮窗位置
     */
    private void updateView() {
        /* 已挂载并显示 */
        if (IS_SHOW.get()) {
            // updateViewLayout requires the view to be attached to the window manager, hence the
            // shown-state check; drag and snap updates after hide are skipped.
            windowManager.updateViewLayout(imageView, layoutParams);
        }
    }

    @Override
    public void onClick(final View v) {
        // The spin sets animatorIng and disables clicks so neither touches nor a repeat click
        // interrupt it; 720 to 0 degrees is two full turns in 450ms.
        if(!isClick) {
            setClick(true);
            animatorIng = true;
            v.setClickable(false);
            //点击会转圈动画
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 720f, 0f);
            rotationAnimator.setDuration(450);
            rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rotationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatorIng = false;
                    v.setClickable(true);
                    // The ball stays hidden while the dialog is up; on dismiss it is made visible
                    // again, and if ZS.SDK_LOGOUT_FLAG is set by then the window is removed.
                    v.setVisibility(View.GONE);
                    ZsFloatRootDialog zsFloatRootDialog = new ZsFloatRootDialog(mContext);
                    zsFloatRootDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            v.setVisibility(View.VISIBLE);
                            if(ZS.SDK_LOGOUT_FLAG) {
                                hide();
                            }
                        }
                    });
                    zsFloatRootDialog.show();
                }
            });
            rotationAnimator.start();
        }
    }

    /**
     * 释放内存
     */
    private void release() {
        // Cancelling a running animator fires onAnimationEnd, which calls startHide, so the timer
        // is cancelled after it to stop that restart.
        if (animator != null) {
            animator.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 释放内存，并清除吸附球
     */
    public void onDestroy() {
        // hide runs release and removes the window only if it is shown; the view reference is then
        // dropped.
        hide();
        imageView = null;
    }

    /**
     * Sets or clears the shared click guard from outside; onClick itself never clears it.
     */
    public static void setClick(boolean click) {
        isClick = click;
    }
}
