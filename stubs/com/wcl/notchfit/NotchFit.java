package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

/**
 * Stand-in for the NotchFit library (no registry reached here serves it): reads the notch from the
 * window's display cutout once the decor view is attached, and reports it to the callback.
 */
public class NotchFit {

    public static void fit(final Activity activity, final OnNotchCallBack callBack) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout cutout = null;
                WindowInsets insets = decor.getRootWindowInsets();
                if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cutout = insets.getDisplayCutout();
                }
                if (cutout == null || cutout.getBoundingRects().isEmpty()) {
                    callBack.onNotchReady(new NotchProperty(false, 0));
                } else {
                    callBack.onNotchReady(new NotchProperty(true, cutout.getSafeInsetTop()));
                }
            }
        });
    }
}
