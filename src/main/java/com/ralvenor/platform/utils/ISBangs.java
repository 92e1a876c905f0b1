package com.ralvenor.platform.utils;

import android.app.Activity;
import android.os.Build;

import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.SDKUtils;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.core.OnNotchCallBack;

public class ISBangs {
    public static void nochHeight(final Activity activity, final INochHeightListener listener) {
        if (activity == null) {
            listener.Height(0);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            listener.Height(0);
            return;
        }

        try {
            NotchFit.fit(activity, new OnNotchCallBack() {
                @Override
                public void onNotchReady(NotchProperty notchProperty) {
                    NotchProperty property = notchProperty;
                    if (property.isNotchEnable()) {
                        int notchHeight = property.getNotchHeight();
                        int statusBarHeight = DeviceUtils.getStatusBarHeight(activity.getApplicationContext());
                        int height = notchHeight + statusBarHeight;
                        height = SDKUtils.px2dp(activity.getApplicationContext(), height);
                        listener.Height(height);
                    } else {
                        listener.Height(0);
                    }
                }
            });
        } catch (Exception e) {
            listener.Height(0);
        }
    }

    public interface INochHeightListener {
        void Height(int minHeight);
    }
}
