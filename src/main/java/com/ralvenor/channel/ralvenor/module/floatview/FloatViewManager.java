/*
 * Runs the floating ball as one shared instance. show adds the ball view, prepared through
 * BaseFloatView, to the window manager. Dragging moves it, and releasing snaps it to the left or
 * right edge, after which it slides half out of view. A click opens FloatMenuView and removes the
 * ball. The static isShowFloatButton gates show, dismiss and every message popupHandler handles.
 * popupHandler runs three message codes on the main thread: 0 schedules the half-hide, 1 slides
 * the ball back and 2 opens the menu.
 */
package com.ralvenor.channel.ralvenor.module.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.platform.TZGamePlatform;

public class FloatViewManager extends BaseFloatView {
    /**
     * Static, so it outlives destroy. It is set before the UI-thread post, so repeated show calls
     * add the view only once.
     */
    public static boolean isShowFloatButton = false; // 判断浮点是否在显示
    public static FloatViewManager instance; // 单例模式
    public static byte[] lock = new byte[0];
    // 悬浮球是否已隐藏一半
    public boolean isHideButton = false;
    /**
     * Replaced in show whenever it is not showing, and created in pullWindow when null.
     */
    private FloatMenuView floatDialog;
    // Android属性动画设置
    private ObjectAnimator translateAnimation = null;
    private ObjectAnimator translateAnimationShow = null;
    /**
     * Kept so a touch-down or dismissFloat can cancel a hide that is still waiting on its start
     * delay.
     */
    private AnimatorSet animatorSet;
    private AnimatorSet animatorSetShow;

    /**
     * The second null check inside the lock stops two callers that both saw null from creating two
     * instances.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    public void show(Activity context) {
        // mContext is replaced on every call, even when nothing ends up shown.
        mContext = context;
        if (floatDialog == null || !floatDialog.isShowing()) {
            floatDialog = new FloatMenuView(context);
        }
        // 判断悬浮框是否在显示
        if (Global.getInstance().isXfqOpen() && Global.getInstance().isLogin() && !floatDialog.isShowing()) {
            if (!isShowFloatButton) {
                isShowFloatButton = true;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFloat();
                    }
                });
            }
        }
    }

    public void dismiss() {
        // Acts only if the ball was built and is flagged visible. The flag is cleared at once and
        // the removal runs on the UI thread.
        if (mContext != null && wManager != null && floatView != null) {
            if (isShowFloatButton) {
                isShowFloatButton = false;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissFloat();
                    }
                });
            }
        }
    }

    public void destroy() {
        this.dismiss();
        // Clearing instance makes the next getInstance build a fresh manager.
        floatDialog = null;
        instance = null;
    }

    /**
     * 显示悬浮窗
     */
    private void showFloat() {
        // Screen size is refreshed and the params and view are rebuilt on each show before the
        // view is added.
        getScreenSize();
        initFloat();
        initFloatView();
        if (mContext != null && wManager != null && floatView != null) {
            floatView.setOnTouchListener(new TouchListener());
            floatView.setOnClickListener(floatViewListener);
            wManager.addView(floatView, wmParams);
            // Message 0 starts the countdown to half-hiding the ball.
            popupHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * 关闭悬浮窗
     */
    private void dismissFloat() {
        try {
            if (animatorSet != null) {
                // Cancelling first stops a pending hide animation from acting on a view that is
                // leaving the window. removeView errors are caught and printed.
                animatorSet.cancel();
            }
            wManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展开界面
     **/
    protected void pullWindow() {
        // Handles message 2. The menu is initialised and shown in a UI-thread post, and the ball
        // is dismissed right after posting, so the ball goes away as the menu opens.
        if (mContext != null && floatView != null && wManager != null && wmParams != null) {
            if (floatDialog == null) {
                floatDialog = new FloatMenuView((Activity) mContext);
            }
            if (!floatDialog.isShowing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatDialog.initView();
                        floatDialog.show();
                    }
                });
            }
            dismiss();
        }
    }

    View.OnClickListener floatViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isQuickClick drops rapid repeat taps. A click queues message 0 at 100 ms and message
            // 2 at 200 ms.
            if (v == floatView && !isQuickClick()) {
                TZHttpManager.getInstance().sdkLog(TZGamePlatform.getInstance().getAppContext(), 93, "");
                popupHandler.sendEmptyMessageDelayed(0, 100);
                popupHandler.sendEmptyMessageDelayed(2, 200);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 判断悬浮球是否在显示
            if (isShowFloatButton) {
                // 隐藏球
                switch (msg.what) {
                    case 0:
                        if (mContext != null) {
                            if (floatView != null && wManager != null && wmParams != null) {
                                // The side comes from isRightFloat. wmParams.x is set to that edge
                                // and the view slides out by half its width: a 120 px ball moves
                                // 60 px right on the right side or 60 px left on the left.
                                if (isRightFloat()) {
                                    translateAnimation = ObjectAnimator.ofFloat(floatView, "translationX", 0.0f, floatView.getMeasuredWidth() / 2);
                                    wmParams.x = screenWidth;
                                } else {
                                    translateAnimation = ObjectAnimator.ofFloat(floatView, "translationX", 0.0f, -floatView.getMeasuredWidth() / 2);
                                    wmParams.x = 0;
                                }

                                // A hide animation already running is cancelled before a new one
                                // replaces it, so only the newest one plays.
                                if (animatorSet != null && animatorSet.isStarted()) {
                                    animatorSet.cancel();
                                }

                                animatorSet = new AnimatorSet();
                                animatorSet.setTarget(floatView);
                                animatorSet.playTogether(translateAnimation);
                                animatorSet.setDuration(200);
                                // The slide starts after 3 seconds and lasts 200 ms, so the ball
                                // stays fully in view for 3 s after release or show.
                                animatorSet.setStartDelay(3 * 1000);
                                animatorSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        floatView.setAlpha(150);
                                    }
                                });
                                //适配刘海屏特殊情况->横屏并且是左侧球，不能隐藏后半部分
                                if (SDKUtils.hasNotchInScreen((Activity) mContext) &&
                                        !isRightFloat() && !SDKUtils.isScreenOrientationPortrait(mContext)) {
                                    // In this case the ball only changes alpha after 3 s and is
                                    // not moved. This plain Handler post is not cancelled on
                                    // touch.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            floatView.setAlpha(150);
                                        }
                                    }, 3 * 1000);
                                } else {
                                    animatorSet.start();
                                }
                                // Marked hidden as soon as the hide is scheduled, not when it
                                // ends, so a touch during the 3 s wait still queues message 1.
                                isHideButton = true;
                            }
                        }
                        break;
                    case 2: // 展开界面
                        pullWindow();
                        break;
                    case 1: // 显示球
                        if (mContext != null) {
                            if (floatView != null && wManager != null && wmParams != null) {
                                // Slides from the current offset back to 0 in 10 ms, so it also
                                // works when the hide animation was cancelled halfway.
                                translateAnimationShow = ObjectAnimator.ofFloat(floatView, "translationX", floatView.getTranslationX(), 0);
                                animatorSetShow = new AnimatorSet();
                                animatorSetShow.setTarget(floatView);
                                animatorSetShow.playTogether(translateAnimationShow);
                                animatorSetShow.setDuration(10);
                                animatorSetShow.setStartDelay(1);
                                animatorSetShow.start();
                                isHideButton = false;
                                floatView.setAlpha(200);
                            }
                        }
                        break;

                }
            }

        }
    };

    /**
     * touch事件监听器
     **/
    class TouchListener implements View.OnTouchListener {

        /**
         * Returns true for every event, so the view consumes the whole gesture and clicks come
         * only from performClick on release.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 动画停止
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    // The status bar height is subtracted from raw y so screen positions line up
                    // with the window's coordinates.
                    yDownInScreen = event.getRawY() - getStatusBarHeight();
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    // Touching a half-hidden ball queues message 1 to slide it back. The flag is
                    // cleared here so later MOVE events do not queue it again.
                    if (isHideButton) {
                        popupHandler.sendEmptyMessageDelayed(1, 100);
                        isHideButton = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isHideButton) {
                        popupHandler.sendEmptyMessageDelayed(1, 100);
                        isHideButton = false;
                    }
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    // The ball follows the finger only once isTouchClick no longer treats the
                    // gesture as a tap.
                    if (!isTouchClick(v)) {
                        updateViewPosition();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Screen size is read again before snapping.
                    getScreenSize();
                    // A tap becomes a click. A drag sets xInScreen past the right edge
                    // (screenWidth plus the view width) or to 0, and updateViewPosition applies
                    // it. Message 0 then restarts the half-hide timer.
                    if (isTouchClick(v)) {
                        floatView.performClick();
                    } else {
                        popupHandler.sendEmptyMessageDelayed(0, 100);
                        if (isRightFloat()) {
                            xInScreen = screenWidth + floatView.getWidth();
                        } else {
                            xInScreen = 0.0f;
                        }
                        updateViewPosition();
                    }
                    break;
            }
            return true;
        }
    }
}
