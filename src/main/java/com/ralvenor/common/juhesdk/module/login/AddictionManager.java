package com.ralvenor.common.juhesdk.module.login;

import android.app.Activity;

import com.ralvenor.channel.ralvenor.module.Global;

import java.util.Timer;

/**
 * Lazily created singleton that owns at most one Timer running the periodic anti-addiction check.
 */
public class AddictionManager {

    private Timer addictionTimer;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class LazyHolder {
        private static final AddictionManager INSTANCE = new AddictionManager();
    }

    public static AddictionManager getInstance() {
        return AddictionManager.LazyHolder.INSTANCE;
    }

    private AddictionManager() {
    }

    //当前activity
    public void startAddictionTask(Activity activity) {
        //防沉迷打开且用户实名状态需要校验时才启动
        if (Global.getInstance().getPreventionAddiction() != 0
                && Global.getInstance().getReal_auth() != 4
                && Global.getInstance().getReal_auth() != 0) {
            // Cancelling the old timer first prevents two checks from running in parallel when
            // start is called again.
            if (addictionTimer != null) {
                addictionTimer.cancel();
                addictionTimer.purge();
            }
            // Repeats every 60000 ms, that is once per minute, on the Timer's own background
            // thread.
            addictionTimer = new Timer();
            //立即执行，之后每分钟检查一次
            addictionTimer.schedule(new ServiceTask(activity), 0, 60000);
        }

    }

    public void stopAddictionTask() {
        if (addictionTimer != null) {
            addictionTimer.cancel();
            // Clearing the field matters because a cancelled Timer can't schedule again, so the
            // next start builds a new one.
            addictionTimer = null;
        }
    }
}
