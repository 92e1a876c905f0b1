package com.ralvenor.common;

import android.app.Application;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.EmulatorChecker;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.WebViewDataLockHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndWebViewLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceTypeWaitsForGuideAgreementThenUsesEmulatorCheck() {
        SDKDataConfig.setIsAgreeGuide(app, false);
        assertEquals("", DeviceUtils.getDeviceType(app));
        SDKDataConfig.setIsAgreeGuide(app, true);
        // Robolectric 没有光线传感器，按模拟器处理
        assertTrue(EmulatorChecker.isEmulator(app));
        assertEquals("模拟器", DeviceUtils.getDeviceType(app));
    }

    @Test
    public void toastFromWorkerThreadIsShown() throws Exception {
        java.util.concurrent.CompletableFuture.runAsync(() -> ToastUtils.showToast(app, "后台提示", true)).get();
        server.Await.until(() -> "后台提示".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingMetaDataIsEmpty() {
        assertEquals("", AppUtils.getMetaInfo(app, "NO_SUCH_META"));
        assertEquals("10001", AppUtils.getMetaInfo(app, "TZ_APP_ID"));
    }

    private static FileLock tryLock(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileChannel channel = raf.getChannel();
            FileLock lock = channel.tryLock();
            if (lock != null) lock.release();
            return lock;
        }
    }

    @Test
    public void lockHeldByAnotherProcessIsRecreated() throws Exception {
        File lockFile = new File(app.getDataDir(), "app_webview/webview_data.lock");
        lockFile.getParentFile().mkdirs();
        lockFile.createNewFile();
        // 另一个进程持有 webview 数据目录锁
        Process holder = new ProcessBuilder("python3", "-c",
                "import fcntl,sys,time\nf=open(sys.argv[1],'r+')\nfcntl.lockf(f,fcntl.LOCK_EX)\nprint('locked',flush=True)\ntime.sleep(30)",
                lockFile.getAbsolutePath()).start();
        try {
            assertEquals("locked", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
            assertNull(tryLock(lockFile));
            Field handled = WebViewDataLockHandler.class.getDeclaredField("sHandled");
            handled.setAccessible(true);
            ((AtomicBoolean) handled.get(null)).set(false);

            WebViewDataLockHandler.handleWebViewDir(app);

            assertNotNull(tryLock(lockFile));
        } finally {
            holder.destroyForcibly();
        }
    }
}
