package com.ralvenor.channel.ralvenor.module.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.utils.LayoutUtil;

/**
 * 悬浮球基类：球的窗口与位置、屏幕尺寸、点击判断；拖动时底部出现隐藏栏，松手落在栏上则隐藏悬浮球
 */
public abstract class BaseFloatView {

    protected Context mContext;
    protected WindowManager wManager;
    protected WindowManager.LayoutParams wmParams;
    protected ImageView floatView;
    protected int screenWidth;
    protected int screenHeight;
    // 按下时手指在球内的位置；按下时与当前手指在屏幕上的位置（已去掉状态栏）
    protected float xInView;
    protected float yInView;
    protected float xDownInScreen;
    protected float yDownInScreen;
    protected float xInScreen;
    protected float yInScreen;

    private long lastClickTime = 0;
    private IBottomViewStatus bottomView;

    /** 关闭悬浮球 */
    public abstract void dismiss();

    protected void getScreenSize() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** 球的窗口参数：挂在游戏界面上，初始在左侧三分之一高处 */
    protected void initFloat() {
        wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wmParams.gravity = Gravity.TOP | Gravity.LEFT;
            wmParams.width = SDKUtils.dp2px(mContext, 48);
            wmParams.height = wmParams.width;
            wmParams.x = 0;
            wmParams.y = screenHeight / 3;
        }
    }

    protected void initFloatView() {
        floatView = new ImageView(mContext) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                boolean handled = super.dispatchTouchEvent(event);
                onDrag(event);
                return handled;
            }
        };
        floatView.setImageResource(LayoutUtil.getIdByName("tzsdk_float_ball", "drawable", mContext));
    }

    /** 拖动中显示底部隐藏栏并标出球是否在栏上；松手时收起隐藏栏，落在栏上则隐藏悬浮球 */
    private void onDrag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!isTouchClick(floatView)) {
                    bottomView = HideFloatView.getInstance(mContext);
                    bottomView.show();
                    bottomView.status(isInBottomView());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (bottomView != null) {
                    bottomView.hide();
                    bottomView = null;
                    if (isInBottomView()) {
                        dismiss();
                    }
                }
                break;
        }
    }

    private boolean isInBottomView() {
        return yInScreen + getStatusBarHeight() >= screenHeight - SDKUtils.dp2px(mContext, 80);
    }

    /** 500 毫秒内的再次点击 */
    protected boolean isQuickClick() {
        long now = SystemClock.elapsedRealtime();
        boolean quick = lastClickTime > 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return quick;
    }

    /** 球心在屏幕右半边 */
    protected boolean isRightFloat() {
        return wmParams.x + floatView.getWidth() / 2 > screenWidth / 2;
    }

    protected int getStatusBarHeight() {
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 按下后手指没有移出触摸误差范围 */
    protected boolean isTouchClick(View v) {
        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        return Math.abs(xInScreen - xDownInScreen) < slop && Math.abs(yInScreen - yDownInScreen) < slop;
    }

    protected void updateViewPosition() {
        wmParams.x = (int) (xInScreen - xInView);
        wmParams.y = (int) (yInScreen - yInView);
        wManager.updateViewLayout(floatView, wmParams);
    }
}
