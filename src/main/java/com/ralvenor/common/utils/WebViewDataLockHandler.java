/*
 * On Android 9 and later, runs once per process to give each non-default process its own WebView
 * data directory suffix and then inspects webview_data.lock in that process's directory.
 * handleWebViewDir first calls applyDataDirectorySuffix, whose return value selects the directory
 * (app_webview plus suffix) and decides whether probing happens at all. tryLockOrRecreateFile then
 * uses probeLock, which briefly takes and releases an exclusive file lock, to classify the lock.
 * It deletes and recreates the file only when another process holds it.
 */
package com.ralvenor.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android 9+ 多进程场景下为 WebView 设置数据目录后缀，
 * 并探测 webview_data.lock 是否被其它进程持有，必要时删除并重建该文件。
 */
public class WebViewDataLockHandler {
    private static final String TAG = "WebViewDataLockHandler";
    private static final String LOCK_FILE_NAME = "webview_data.lock";

    /**
     * These are the results of probeLock. Only LOCK_HELD_BY_OTHER leads to the file being
     * recreated, and stateName turns each code into log text.
     */
    private static final int LOCK_FREE = 0;
    private static final int LOCK_HELD_BY_OTHER = 1;
    private static final int LOCK_HELD_BY_SELF = 2;
    private static final int LOCK_UNKNOWN = 3;

    /**
     * This flag is set before any work is done, so an attempt that fails or is skipped after this
     * point is not retried in the same process.
     */
    private static final AtomicBoolean sHandled = new AtomicBoolean(false);

    /**
     * 处理 WebView 数据目录锁（在进程启动早期调用）。
     *
     * @param context Application context
     */
    public static void handleWebViewDir(Context context) {
        // WebView.setDataDirectorySuffix exists only from API 28, so earlier versions return
        // without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.d(TAG, "skip, sdk=" + Build.VERSION.SDK_INT + " < P");
            return;
        }

        // 进程内只执行一次。
        if (!sHandled.compareAndSet(false, true)) {
            Log.d(TAG, "skip, already handled in this process");
            return;
        }

        // 数据目录后缀必须在第一次使用 WebView 前设置。
        String dirSuffix;
        try {
            dirSuffix = applyDataDirectorySuffix(context);
        } catch (Exception e) {
            Log.e(TAG, "setDataDirectorySuffix failed, skip lock probe", e);
            return;
        }
        // null means no suffix could be determined, so nothing is probed. An empty string still
        // continues and probes the default app_webview directory.
        if (dirSuffix == null) {
            return;
        }

        try {
            tryLockOrRecreateFile(context, dirSuffix);
        } catch (Exception e) {
            Log.e(TAG, "tryLockOrRecreateFile failed", e);
        }
    }

    /**
     * 给 WebView 一个数据目录后缀，避免子进程和主进程争抢同一个 app_webview 目录。
     * <p>默认进程（{@code process == packageName}）保持系统默认目录（返回空串）；
     * 无法获取进程名或后缀为空时返回 null，不做探测。
     *
     * @return 目录后缀（以 "_" 开头），默认进程返回 ""，无法确定后缀返回 null
     */
    private static String applyDataDirectorySuffix(Context context) {
        String packageName = context.getPackageName();
        String currentProcessName = Application.getProcessName();
        Log.d(TAG, "handleWebViewDir start, package=" + packageName + ", process=" + currentProcessName);

        if (TextUtils.isEmpty(currentProcessName)) {
            Log.w(TAG, "process name unavailable, skip");
            return null;
        }
        if (TextUtils.equals(packageName, currentProcessName)) {
            return "";
        }

        // Without a colon, indexOf gives -1, so the whole process name becomes the suffix. For
        // "com.app:web" the suffix is "web", and the directory later becomes app_webview_web.
        int colonIndex = currentProcessName.indexOf(':');
        String dirSuffix = currentProcessName.substring(colonIndex + 1);
        // A process name ending in ':' leaves an empty suffix, which is handled like an
        // unavailable process name.
        if (TextUtils.isEmpty(dirSuffix)) {
            Log.w(TAG, "empty dir suffix from process=" + currentProcessName + ", skip");
            return null;
        }
        WebView.setDataDirectorySuffix(dirSuffix);
        Log.d(TAG, "non-default process, setDataDirectorySuffix=" + dirSuffix);
        // The leading underscore matches the path that tryLockOrRecreateFile builds from
        // "app_webview" plus this value, while WebView itself was given the bare suffix.
        return "_" + dirSuffix;
    }

    /**
     * 探测当前数据目录下的 lock 文件：
     * <ul>
     *   <li>文件不存在 → 跳过；</li>
     *   <li>探测为 {@link #LOCK_HELD_BY_OTHER} → 删除并重建文件，解除孤儿锁；</li>
     *   <li>其它情况不动作，仅记录诊断日志，避免误删其它进程持锁中的文件。</li>
     * </ul>
     */
    private static void tryLockOrRecreateFile(Context context, String dirSuffix) {
        // 期望的 lock 文件位置
        File webviewDataDir = new File(context.getDataDir().getAbsolutePath() + "/app_webview" + dirSuffix);
        File lockFile = new File(webviewDataDir, LOCK_FILE_NAME);

        // A missing file means there is no lock to free. Probing it would also create it, because
        // "rw" mode creates absent files.
        if (!lockFile.exists()) {
            Log.d(TAG, "lock file not exist yet, skip, file=" + lockFile.getAbsolutePath());
            return;
        }

        int state = probeLock(lockFile);
        switch (state) {
            case LOCK_HELD_BY_OTHER:
                String owner = readLockOwnerInfo(lockFile);
                Log.w(TAG, "lock held by another process, owner=" + owner
                        + ", recreating file=" + lockFile.getAbsolutePath());
                recreateFile(lockFile);
                // 验证重建是否真的让锁可获取
                int retry = probeLock(lockFile);
                if (retry == LOCK_FREE) {
                    Log.d(TAG, "recreate succeeded, lock is acquirable now");
                } else {
                    Log.w(TAG, "recreate did not help, state=" + stateName(retry)
                            + ", webview may still crash");
                }
                break;
            case LOCK_UNKNOWN:
                // 探测异常一律保守跳过，绝不删文件。
                Log.w(TAG, "lock state unknown, protection skipped, file=" + lockFile.getAbsolutePath());
                break;
            case LOCK_HELD_BY_SELF:
            case LOCK_FREE:
            default:
                Log.d(TAG, "no cross-process conflict, state=" + stateName(state)
                        + ", file=" + lockFile.getAbsolutePath());
                break;
        }
    }

    private static int probeLock(File lockFile) {
        // "rw" mode is needed because tryLock takes an exclusive lock, which requires a writable
        // channel. A failure to open lands in the IOException branch as LOCK_UNKNOWN.
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
             FileChannel channel = raf.getChannel()) {
            FileLock lock;
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                // 当前进程已持有该锁，说明 WebView 已在本进程初始化
                Log.e(TAG, "lock held by current process: webview already initialized, "
                        + "handleWebViewDir called too late, its data dir lock may have just been "
                        + "released by this probe, file=" + lockFile.getAbsolutePath());
                return LOCK_HELD_BY_SELF;
            }
            // tryLock returns null instead of blocking when another process holds a conflicting
            // lock.
            if (lock == null) {
                return LOCK_HELD_BY_OTHER;
            }
            try {
                // The lock is released at once so the probe does not keep it. A failed release
                // still counts as free.
                lock.release();
            } catch (IOException e) {
                Log.w(TAG, "release lock failed, ignored", e);
            }
            return LOCK_FREE;
        } catch (IOException e) {
            Log.w(TAG, "probe webview lock file failed, keep it untouched, file=" + lockFile.getAbsolutePath(), e);
            return LOCK_UNKNOWN;
        }
    }

    private static String stateName(int state) {
        switch (state) {
            case LOCK_FREE:
                return "FREE";
            case LOCK_HELD_BY_OTHER:
                return "HELD_BY_OTHER";
            case LOCK_HELD_BY_SELF:
                return "HELD_BY_SELF";
            case LOCK_UNKNOWN:
                return "UNKNOWN";
            default:
                return "UNKNOWN";
        }
    }

    /** 读取 lock 文件中的 UTF 字符串标识，用于诊断。 */
    private static String readLockOwnerInfo(File lockFile) {
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "r")) {
            // An empty file is reported directly, since readUTF would hit end of file.
            if (raf.length() == 0) {
                return "unknown(empty)";
            }
            // readUTF expects a two-byte length followed by modified UTF-8. Other content can
            // produce garbled text or an exception, which is reported as unknown(ExceptionName).
            return raf.readUTF();
        } catch (Exception e) {
            return "unknown(" + e.getClass().getSimpleName() + ")";
        }
    }

    /** 删除旧 lock 文件后重建空文件。 */
    private static void recreateFile(File lockFile) {
        try {
            // A file that is already absent counts as deleted, so it is simply created.
            boolean deleted = !lockFile.exists() || lockFile.delete();
            if (deleted) {
                // createNewFile returns false if the file reappeared in between. That outcome is
                // only logged.
                boolean created = lockFile.createNewFile();
                Log.d(TAG, "recreateFile deleted=" + deleted + ", created=" + created
                        + ", file=" + lockFile.getAbsolutePath());
            } else {
                Log.w(TAG, "recreateFile failed to delete old lock file=" + lockFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to recreate webview lock file", e);
        }
    }
}
