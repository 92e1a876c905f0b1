/*
 * Stores process IDs on disk, one file per process name in the app's lebian/proc data folder; a
 * lazily built singleton creates that folder once, then recordPid overwrites the named file.
 */
package com.galtenor.lbsdk.life;

import android.content.Context;

import com.galtenor.lbsdk.log.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/*按进程名记录pid*/
public class ProcessManager {

    private static ProcessManager instance;

    private File directory = null;

    private ProcessManager(Context ctx) {
        directory = new File(ctx.getApplicationInfo().dataDir + "/lebian/proc/");
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public static ProcessManager getInstance(Context ctx) {
        if (instance == null) {
            // The first caller's Context fixes the directory; Contexts passed later are ignored.
            instance = new ProcessManager(ctx);
        }
        return instance;
    }

    public void recordPid(String processName, int pid) {
        LogUtil.log("ProcessManager", "record: name:" + processName + " pid:" + pid);
        File f = new File(directory, processName);
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(f))) {
            // Writes the pid as four big-endian bytes; any failure is silently dropped.
            dos.writeInt(pid);
        } catch (Exception ignored) {
        }
    }

}
