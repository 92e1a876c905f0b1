/*
 * Shows a centered toast with a custom layout and a success or error icon, looking up each
 * resource by name through LayoutUtil. All work runs on the main thread: calls from other threads
 * are reposted through a shared main-looper Handler. Only one toast is kept; each new call cancels
 * the previous one. isShowing guesses visibility from the time of the last display.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so posted work always runs on the UI thread whatever thread posted
     * it.
     */
    private static final Handler sHandler;

    static {
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only read and written on the main thread, because showToast reposts itself there before
     * touching it.
     */
    private static Toast mToast;

    /**
     * Set when a toast is built; isShowing compares against it rather than asking the system.
     */
    private static long showTime;

    static final private long DURATION_SHORT = 2000;

    /**
     * 显示一个Toast
     *
     * @param context 上下文
     * @param message message
     */

    public static void showToast(final Context context, final String message, final boolean showSign) {
        // 子线程调用时切到主线程：Toast 的创建和布局加载都需要主线程的 Looper
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters the same method on the main thread with the same arguments, and this call
            // returns at once.
            sHandler.post(() -> showToast(context, message, showSign));
            return;
        }
        //避免toast内容卡死刷新
        if (mToast != null) {
            // Cancelling first lets the new message replace the old one immediately instead of
            // queuing behind it.
            mToast.cancel();
        }
        showTime = System.currentTimeMillis();
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        //替换内容视图
        int layoutId = LayoutUtil.getIdByName("tzcomm_toast_bg", "layout", context);
        // 使用 LayoutInflater 加载自定义的 Toast 布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(layoutId, null);

        // 获取布局中的 TextView
        TextView textView = layout.findViewById(LayoutUtil.getIdByName("tx_tv", "id", context));
        ImageView img = layout.findViewById(LayoutUtil.getIdByName("tx_img", "id", context));
        // 设置图标资源
        if(showSign){
            int iconId = LayoutUtil.getIdByName("tzcomm_error_icon", "drawable", context);
            img.setImageDrawable(context.getResources().getDrawable(iconId));
        }else{
            int iconId = LayoutUtil.getIdByName("tzcomm_right_icon", "drawable", context);
            img.setImageDrawable(context.getResources().getDrawable(iconId));
        }

        textView.setText(message);

        // 设置自定义的 Toast 视图
        mToast.setView(layout);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // 投递到主线程显示
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                mToast.show();
            }
        });
    }

    public static boolean isShowing() {
        // Counts as showing for 2000 ms after the last showToast, even if the toast was cancelled
        // earlier, e.g. 1500 ms after a call gives true and 2500 ms gives false.
        if (mToast != null && (System.currentTimeMillis() - showTime) < DURATION_SHORT) {
            return true;
        }
        return false;
    }

}
