/*
 * Reports a notch-related height in dp to the listener, or 0 when there is no activity, the API
 * level is below Android O, no notch is enabled, or NotchFit throws.
 */
package com.ralvenor.platform.utils;

import android.app.Activity;
import android.os.Build;

import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.SDKUtils;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class ISBangs {
    public static void notchHeight(final Activity activity, final INotchHeightListener listener) {
        // The listener must be non-null, because each early return calls it directly.
        if (activity == null) {
            listener.onHeight(0);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            listener.onHeight(0);
            return;
        }

        try {
            NotchFit.fit(activity, new OnNotchCallBack() {
                @Override
                public void onNotchReady(NotchProperty notchProperty) {
                    // With a notch, the reported value is the notch height plus the status bar
                    // height, passed through SDKUtils.px2dp; for example 80 + 60 = 140 before
                    // conversion.
                    if (notchProperty.isNotchEnable()) {
                        int notchHeight = notchProperty.getNotchHeight();
                        int statusBarHeight = DeviceUtils.getStatusBarHeight(activity.getApplicationContext());
                        int height = notchHeight + statusBarHeight;
                        height = SDKUtils.px2dp(activity.getApplicationContext(), height);
                        listener.onHeight(height);
                    } else {
                        listener.onHeight(0);
                    }
                }
            });
        } catch (Exception e) {
            listener.onHeight(0);
        }
    }

    public interface INotchHeightListener {
        void onHeight(int height);
    }
}
