package com.galtenor.lbsdk.starter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.lbsdk.log.Logger;

public class ServiceStarter {
    private StartPolicy policy;

    public ServiceStarter() {
        this(null);
    }

    public ServiceStarter(StartPolicy policy) {
        this.policy = policy;
    }

    private static void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Logger.logError("ServiceStarter", "", e, new Object[0]);
        }
    }

    public static boolean isAssetsOnly() {
        return ServiceStarter.class.getPackage().toString().contains("assetsonly");
    }

    private boolean checkPolicy(Context context) {
        if (policy != null) {
            return policy.skipForegroundStart(context);
        }
        return false;
    }

    private void startInBackground(Context context, Intent intent) {
        new RetryStarter(context, intent).scheduleRetry();
    }

    private boolean tryStartService(Context context, Intent intent) {
        try {
            return startServiceInternal(context, intent);
        } catch (Exception e) {
            Logger.logError("ServiceStarter", null, e, new Object[0]);
        }
        return false;
    }

    private boolean startServiceInternal(Context context, Intent intent) {
        if (isAssetsOnly()) {
            intent.removeExtra("startForground");
            context.startService(intent);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                && !checkPolicy(context)) {
            try {
                Logger.log("ServiceStarter", "startForegroundService: ");
                intent.putExtra("startForground", true);
                context.startForegroundService(intent);
                return true;
            } catch (Exception e) {
                Logger.log("ServiceStarter", "startForegroundService err");
                Logger.logError("ServiceStarter", null, e, new Object[0]);
            }
        }
        intent.removeExtra("startForground");
        context.startService(intent);
        return true;
    }

    public void startService(Context context, Intent intent) {
        boolean result = tryStartService(context, intent);
        if (!result) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                startInBackground(context, intent);
                return;
            }
            int retries = 0;
            while (retries++ < 5 && !result) {
                sleepQuietly(1000);
                result = tryStartService(context, intent);
            }
        }
    }

    private class RetryStarter implements Runnable {
        Context context;
        Intent intent;
        private Handler handler;
        int retryCount;

        public RetryStarter(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public void scheduleRetry() {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            if (!tryStartService(context, intent) && retryCount++ < 5) {
                scheduleRetry();
            }
        }
    }
}
