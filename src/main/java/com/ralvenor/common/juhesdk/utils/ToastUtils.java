/*
 * Shows one custom toast at a time, with text and an error or success icon inflated from resources
 * found by name, and tracks when it was last shown. showToast moves to the main thread if needed,
 * cancels the toast held in mToast, records showTime and posts the show call. isShowing estimates
 * visibility from showTime against a fixed two-second window that matches a short toast.
 */
package com.ralvenor.common.juhesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenor.common.utils.LayoutUtil;

public class ToastUtils {
    private static final long DURATION_SHORT = 2 * 1000L; // 2000ms
    private static long showTime = 0L;
    /**
     * Bound to the main looper so that calls from any thread end up where toasts can be created
     * and shown.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast mToast;
    /**
     * 显示自己的toast
     *
     * @param context
     * @param str
     */
    public static void showToast(final Context context, final String str, final boolean showSign) {
        // Toast 只能在主线程创建，其他线程的调用转到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, str, showSign);
                }
            });
            return;
        }
        // Cancelling the previous toast keeps rapid calls from queueing several toasts one after
        // another.
        if(mToast != null){
            mToast.cancel();
        }

        showTime = System.currentTimeMillis();
        mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(LayoutUtil.getIdByName("tzjh_toast_bg", "layout", context), null);
        TextView tx_tv = rootView.findViewById(LayoutUtil.getIdByName("tx_tv", "id", context));
        ImageView tx_img = rootView.findViewById(LayoutUtil.getIdByName("tx_img", "id", context));

        // showSign true selects the error icon and false the success icon.
        if(showSign){
            tx_img.setImageDrawable(context.getResources().getDrawable(LayoutUtil.getIdByName("tzjh_error_icon", "drawable", context)));
        }else{
            tx_img.setImageDrawable(context.getResources().getDrawable(LayoutUtil.getIdByName("tzjh_right_icon", "drawable", context)));
        }
        tx_tv.setText(str);
        mToast.setView(rootView);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // Even on the main thread, show is posted, so it runs after the current message finishes.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                mToast.show();
            }
        });
    }

    public static boolean isShowing() {
        // This does not ask the system; it only checks whether less than 2000 ms have passed since
        // the last showToast call.
        return mToast != null && System.currentTimeMillis() - showTime < DURATION_SHORT;
    }
}
