/*
 * Keeps an OkHttp DiskLruCache under the app's external files directory, plus per-key hit
 * statistics stored as JSON files in a "stats" subfolder. initDiskLruCache must run first: it sets
 * the shared statsDir and diskLruCache fields, then queues an index warm-up and a delayed orphan
 * sweep on one maintenance thread. recordCacheHit counts hits in memory. Whenever a key's
 * unflushed count reaches a multiple of 100, it queues a flush that merges every pending count
 * into its JSON file through a verified temp-file write under a per-path lock. postDiskWrite
 * limits queued disk writes by a shared byte budget and runs them inline once the budget is used
 * up.
 */
package com.ralvenor.tzlibrary.webview;

import android.content.Context;
import android.util.Log;

import com.ralvenor.tzlibrary.utils.CacheUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * HTTP缓存管理类 - 管理缓存的生命周期
 * 优化要点：
 * 1. 批量更新命中次数，减少磁盘I/O
 * 2. 原子写入统计文件（先写临时文件，再重命名）
 * 3. 文件锁防止多线程竞争
 * 4. 完善的资源释放机制
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    /**
     * Null until initialization succeeds, and reset to null if it fails; methods copy it into a
     * local first so one call works on a single directory.
     */
    private static volatile File statsDir;

    /**
     * Setting this to false also closes and drops the disk cache, while setting it to true only
     * flips the flag, so initDiskLruCache must be called again to reopen the cache.
     */
    private static volatile boolean cacheEnabled = true;

    /**
     * 所有实例共享同一个 singleThread 写入任务队列
     */
    private static final ExecutorService hitUpdateExecutor = Executors.newSingleThreadExecutor();

    /**
     * A single daemon thread, so the warm-up queued at init finishes before the orphan sweep
     * starts its delay, and later sweeps queue behind earlier ones.
     */
    private static final ExecutorService maintenanceExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TZCacheMaintenance");
        t.setDaemon(true);
        return t;
    });

    /**
     * 写入线程池：2 线程 + 有界队列（256 条）
     * 队列满时降级为调用线程同步写
     */
    private static final ThreadPoolExecutor diskWriteExecutor = new ThreadPoolExecutor(
            2, 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(256),
            r -> {
                Thread t = new Thread(r, "TZCacheDiskWrite");
                t.setDaemon(true);
                return t;
            },
            (r, executor) -> {
                // The rejected runnable is the DiskWriteTask wrapper, so running it here on the
                // caller still releases its reserved bytes in the wrapper's finally block.
                Log.w(TAG, "写盘队列已满（" + executor.getQueue().size() + "），降级为调用线程同步写");
                r.run();
            }
    );

    static {
        // Lets both core threads exit after 60 s idle, so the pool holds no threads while no
        // writes are pending.
        diskWriteExecutor.allowCoreThreadTimeOut(true);
    }

    /** 清理孤儿统计文件前的等待时间（毫秒） */
    private static final long CLEAN_ORPHAN_DELAY_MS = 15000L;

    /**
     * 待写磁盘的字节数上限。超过后降级为调用线程同步写，防止线程池队列中任务积压。
     */
    private static final long MAX_PENDING_DISK_WRITE_BYTES = 8 * 1024 * 1024;

    /** 当前待写磁盘的总字节数（已提交到 diskWriteExecutor 但尚未完成的任务的 data.length 之和） */
    private static final AtomicLong pendingDiskWriteBytes = new AtomicLong();

    /**
     * 提交写盘任务到线程池；待写字节数超限时降级为调用线程同步写
     */
    static void postDiskWrite(int dataLength, Runnable task) {
        // CAS loop that reserves dataLength against the 8 MiB budget and retries if another thread
        // changed the counter between the read and the CAS. Example: pending 8,000,000 plus
        // 400,000 gives 8,400,000, which is above 8,388,608, so the task runs inline and nothing
        // is reserved.
        while (true) {
            long pending = pendingDiskWriteBytes.get();
            long newTotal = pending + dataLength;
            if (newTotal > MAX_PENDING_DISK_WRITE_BYTES) {
                Log.w(TAG, "待写盘字节数超限（待写" + pending + "B + 本次" + dataLength + "B），降级为调用线程同步写");
                // This inline path never adds to the counter, so nothing needs releasing
                // afterwards.
                runDiskWrite(task);
                return;
            }
            if (pendingDiskWriteBytes.compareAndSet(pending, newTotal)) {
                break;
            }
        }

        // 通过 AtomicBoolean 保证扣减只执行一次——两条执行路径二选一：
        // 1. 线程池正常执行：finally 块中扣减
        // 2. 提交失败(RejectedExecutionException)：catch 块中扣减
        DiskWriteTask wrapper = new DiskWriteTask(dataLength, task);
        // release() is guarded by an AtomicBoolean, so calling it in the catch is harmless even if
        // the wrapper already ran and released in the rejection handler.
        try {
            diskWriteExecutor.execute(wrapper);
        } catch (Exception e) {
            wrapper.release();
            Log.e(TAG, "提交写盘任务失败: " + e.getMessage());
        }
    }

    /**
     * 同步执行写盘任务，catch 所有异常防止单个任务失败中断批量操作。
     */
    private static void runDiskWrite(Runnable task) {
        // Exceptions are logged and swallowed here, so one failing task cannot stop the caller or
        // a pool thread; Errors still propagate.
        try {
            task.run();
        } catch (Exception e) {
            Log.e(TAG, "同步写盘失败: " + e.getMessage());
        }
    }

    /**
     * 包装写盘任务：在 finally 中扣减字节计数器，确保无论任务成功、抛异常、
     * 还是提交失败(RejectedExecutionException)，都只扣减一次。
     */
    private static final class DiskWriteTask implements Runnable {
        /**
         * Set once by the first release(); later calls see true and skip the subtraction.
         */
        private final AtomicBoolean released = new AtomicBoolean(false);
        private final int dataLength;
        private final Runnable task;

        DiskWriteTask(int dataLength, Runnable task) {
            this.dataLength = dataLength;
            this.task = task;
        }

        @Override
        public void run() {
            try {
                runDiskWrite(task);
            } finally {
                release();
            }
        }

        /**
         * The compareAndSet lets only the first of run()'s finally and postDiskWrite's catch
         * subtract dataLength.
         */
        void release() {
            if (released.compareAndSet(false, true)) {
                pendingDiskWriteBytes.addAndGet(-dataLength);
            }
        }
    }

    /**
     * 磁盘缓存实例
     */
    public static volatile DiskLruCache diskLruCache;

    /**
     * 文件锁管理：为每个统计文件创建独立锁对象
     */
    private static final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<>();

    /**
     * 调用计数器：记录每个缓存文件的命中次数（原子操作）
     */
    private final ConcurrentHashMap<String, AtomicInteger> hitCounts = new ConcurrentHashMap<>();
    
    /**
     * 记录每个缓存文件的最后一次命中时间
     */
    private final ConcurrentHashMap<String, Long> lastHitTimes = new ConcurrentHashMap<>();
    
    /**
     * 时间格式化器（线程安全的ThreadLocal）
     */
    private static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Each thread lazily gets its own formatter on its first get(), because one
            // SimpleDateFormat must not be shared across threads; times use the device's default
            // locale and time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    /**
     * 私有构造函数，防止外部实例化
     */
    private CacheManager() {
    }

    /**
     * 获取 CacheManager 单例实例
     *
     * @return CacheManager 实例
     */
    public static CacheManager getInstance() {
        // The holder class is only initialized on this first call, and JVM class initialization
        // makes the single construction thread-safe without locking.
        return LazyHolder.INSTANCE;
    }

    /**
     * 静态内部类 - 实现懒加载
     */
    private static class LazyHolder {
        private static final CacheManager INSTANCE = new CacheManager();
    }

    /**
     * 初始化 DiskLruCache
     *
     * @param context Android Context，用于获取应用外部存储路径
     */
    public synchronized void initDiskLruCache(Context context) {
        // Because of synchronized plus this null check, repeat calls do nothing while a cache is
        // open. After setCacheEnabled(false) or a failed init, the field is null again and a new
        // call reopens it.
        if (diskLruCache == null) {
            try {
                File diskCacheDir = new File(context.getExternalFilesDir(null), "TZ");
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                    Log.d(TAG, "缓存目录已创建: " + diskCacheDir.getAbsolutePath());
                }
                File dir = new File(diskCacheDir, "stats");
                if (!dir.exists()) {
                    dir.mkdirs();
                    Log.d(TAG, "统计目录已创建: " + dir.getAbsolutePath());
                }
                statsDir = dir;

                // App version 1, two values per entry and a 1 GiB size limit. Changing the app
                // version makes DiskLruCache discard the existing cache contents.
                diskLruCache = DiskLruCache.create(FileSystem.SYSTEM, diskCacheDir, 1, 2, 1024 * 1024 * 1024);
                Log.d(TAG, "DiskLruCache 初始化成功");

                // Queued before cleanOrphanStatsFiles so the maintenance thread builds the index
                // before the sweep's delay begins.
                maintenanceExecutor.execute(this::warmUpDiskCache);
                cleanOrphanStatsFiles();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "DiskLruCache 初始化失败: " + e.getMessage());
                // Both fields are reset so every other method sees the uninitialized state and
                // returns early.
                diskLruCache = null;
                statsDir = null;
            }
        }
    }

    /**
     * 预热磁盘缓存索引，减少首次访问 snapshot 的延迟。
     * 通过 DiskLruCache.initialize() 触发 journal 文件读取和索引重建。
     */
    public void warmUpDiskCache() {
        // Local copy of the volatile field, so a concurrent setCacheEnabled(false) cannot null it
        // between the check and the call.
        final DiskLruCache diskLruCache = CacheManager.diskLruCache;
        if (diskLruCache == null) return;
        try {
            diskLruCache.initialize();
        } catch (Exception e) {
            Log.w(TAG, "磁盘缓存预热失败: " + e.getMessage());
        }
    }

    /**
     * 清理孤儿统计文件：在 DiskLruCache 初始化时调用，
     * 删除那些 DiskLruCache 中已不存在对应缓存条目的统计文件。
     * <p>
     * 清理在后台线程中等待 {@link #CLEAN_ORPHAN_DELAY_MS} 毫秒后执行。
     */
    public void cleanOrphanStatsFiles() {
        // Both references are captured now; the delayed task uses these same objects even if the
        // cache is closed or reopened during the 15 s wait.
        final File dir = statsDir;
        final DiskLruCache diskLruCache = CacheManager.diskLruCache;
        if (dir == null || !dir.exists() || diskLruCache == null) return;
        maintenanceExecutor.execute(() -> {
            try {
                Thread.sleep(CLEAN_ORPHAN_DELAY_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and skips the sweep entirely.
                Thread.currentThread().interrupt();
                return;
            }
            try {
                File[] statFiles = dir.listFiles();
                if (statFiles == null || statFiles.length == 0) return;
                int cleaned = 0;
                final File diskLruDir = diskLruCache.getDirectory();
                for (File file : statFiles) {
                    if (file.getName().endsWith(".json")) {
                        // Example: "abc.json" gives key "abc", checked against "abc.0", the file
                        // DiskLruCache keeps for an entry's first value. Leftover "*.json.tmp"
                        // files do not end in ".json" and are skipped.
                        String key = file.getName().replace(".json", "");
                        File cacheEntry = new File(diskLruDir, key + ".0");
                        // Existence is checked through the file itself rather than
                        // DiskLruCache.get, so no snapshot is opened and no access is recorded.
                        if (!cacheEntry.exists()) {
                            if (file.delete()) {
                                cleaned++;
                                // In-memory counts for the key are dropped together with its file,
                                // so any pending hits for a removed entry are discarded.
                                hitCounts.remove(key);
                                lastHitTimes.remove(key);
                                fileLocks.remove(file.getAbsolutePath());
                            }
                        }
                    }
                }
                if (cleaned > 0) {
                    Log.d(TAG, "清理孤儿统计文件完成，共删除: " + cleaned + " 个");
                }
            } catch (Exception e) {
                Log.e(TAG, "清理孤儿统计文件失败: " + e.getMessage());
            }
        });
    }

    /**
     * 删除整个 DiskLruCache 并清空统计文件
     */
    public synchronized void deleteAllCache() {
        try {
            if (diskLruCache != null) {
                // evictAll removes every cache entry. The loop below then deletes every file in
                // the stats folder, temp files included.
                diskLruCache.evictAll();
            }
            if (statsDir != null && statsDir.exists()) {
                File[] statFiles = statsDir.listFiles();
                if (statFiles != null) {
                    for (File file : statFiles) {
                        file.delete();
                    }
                }
                Log.d(TAG, "已删除所有统计文件");
            }
            hitCounts.clear();
            lastHitTimes.clear();
            fileLocks.clear();
            Log.d(TAG, "已清空内存统计");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 URL 删除指定的缓存条目
     *
     * @param url 要删除缓存的 URL
     * @return true=删除成功，false=删除失败
     */
    public boolean deleteCacheByUrl(String url) {
        try {
            final File dir = statsDir;
            final DiskLruCache cache = diskLruCache;
            if (cache != null && dir != null && url != null) {
                // Same key function whose result names the stats file, so the entry and its
                // statistics are removed together.
                String key = CacheUtils.getCacheKey(url);
                // remove returns false when no entry exists; the stats are then left untouched and
                // false is returned.
                boolean removed = cache.remove(key);
                if (removed) {
                    File statsFile = new File(dir, key + ".json");
                    if (statsFile.exists()) {
                        statsFile.delete();
                        Log.d(TAG, "已删除统计文件: " + key);
                    }
                    hitCounts.remove(key);
                    lastHitTimes.remove(key);
                    fileLocks.remove(statsFile.getAbsolutePath());
                }
                return removed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the cache is not initialized, url is null, or an exception was thrown.
        return false;
    }

    /**
     * 设置缓存启用状态
     *
     * @param enabled true=启用缓存，false=禁用缓存
     */
    public synchronized void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (!enabled && diskLruCache != null) {
            try {
                // Closing keeps the entries on disk; nulling the field afterwards lets
                // initDiskLruCache open them again.
                diskLruCache.close();
            } catch (Exception e) {
                Log.e(TAG, "关闭DiskLruCache失败: " + e.getMessage());
            }
            diskLruCache = null;
        }
    }

    /**
     * 判断缓存是否启用
     *
     * @return true=缓存已启用，false=缓存已禁用
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * 记录缓存命中次数（异步批量更新，降低频率）。
     * <p>
     * 优化策略：
     * <ul>
     *   <li>每 100 次命中触发一次批量写入（而非每次都写）</li>
     *   <li>异步更新，不阻塞调用线程</li>
     * </ul>
     * <p>
     * 计数器在 {@link #flushSingleHitCountSync} 写入磁盘后才会归零。
     *
     * @param urlKey 缓存键
     */
    public void recordCacheHit(String urlKey) {
        // get followed by putIfAbsent: if two threads record a first hit at once, the loser adopts
        // the winner's counter, so no hit is lost.
        AtomicInteger counter = hitCounts.get(urlKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            AtomicInteger existing = hitCounts.putIfAbsent(urlKey, counter);
            if (existing != null) {
                counter = existing;
            }
        }

        // The counter holds hits not yet on disk because flushes subtract what they wrote. A flush
        // therefore triggers each time the unflushed total reaches 100, or 200 if the earlier
        // flush has not subtracted yet.
        int count = counter.incrementAndGet();
        // Overwritten on every hit and written as last_hit_time at the next flush.
        lastHitTimes.put(urlKey, System.currentTimeMillis());
        if (count % 100 == 0) {
            // The flush writes every key with pending hits, not only this one.
            flushAllHitCountsAsync();
        }
    }

    /**
     * 异步批量写入所有缓存命中次数（低频）
     */
    public void flushAllHitCountsAsync() {
        // The single-thread executor runs queued flushes one after another; direct calls to
        // flushAllHitCounts can still overlap, which the per-file lock handles.
        hitUpdateExecutor.submit(() -> {
            try {
                flushAllHitCounts();
            } catch (Exception e) {
                Log.e(TAG, "批量写入失败: " + e.getMessage());
            }
        });
    }

    /**
     * 同步写入单个缓存的命中次数（用于批量写入）
     *
     * @param urlKey 缓存键
     */
    private void flushSingleHitCountSync(String urlKey) {
        final File dir = statsDir;
        final DiskLruCache cache = diskLruCache;
        // Without an open cache the counts stay in memory until a later flush.
        if (dir == null || cache == null) return;

        AtomicInteger counter = hitCounts.get(urlKey);
        Long lastHitTime = lastHitTimes.get(urlKey);

        if (counter == null || counter.get() == 0) {
            return;
        }

        File file = new File(dir, urlKey + ".json");
        String lockKey = file.getAbsolutePath();

        try {
            // get returns null when no readable entry exists. The snapshot only proves existence
            // and is closed right away to release its sources.
            DiskLruCache.Snapshot snapshot = cache.get(urlKey);
            if (snapshot == null) {
                if (file.exists()) {
                    file.delete();
                    Log.d(TAG, "缓存已淘汰，删除对应统计文件: " + urlKey);
                }
                // Counters of evicted keys are removed so they stop being flushed; hits recorded
                // for them are discarded.
                hitCounts.remove(urlKey);
                lastHitTimes.remove(urlKey);
                fileLocks.remove(lockKey);
                return;
            }
            snapshot.close();
        } catch (Exception e) {
            Log.e(TAG, "检查缓存存在性失败: " + urlKey + ", " + e.getMessage());
            // On an I/O error the counter is kept, so the next flush retries.
            return;
        }

        // One lock object per absolute path, created with the same putIfAbsent race handling as
        // the hit counters.
        Object lock = fileLocks.get(lockKey);
        if (lock == null) {
            lock = new Object();
            Object existing = fileLocks.putIfAbsent(lockKey, lock);
            if (existing != null) {
                lock = existing;
            }
        }

        // Serializes the read-merge-write of this file across threads, so two flushes cannot both
        // add to the same old count.
        synchronized (lock) {
            try {
                JSONObject json = null;
                int existingCount = 0;

                if (file.exists()) {
                    // An unreadable or unparsable file yields null, so existingCount stays 0 and
                    // the file is rewritten with only the pending hits.
                    json = readJsonFromFile(file);
                    if (json != null) {
                        existingCount = json.optInt("hit_count", 0);
                    }
                }

                // The counter is read once. Example: a stored count of 250 and 100 pending writes
                // 350; 3 hits that arrive meanwhile remain after 100 is subtracted.
                int pending = counter.get();
                int totalHits = existingCount + pending;

                json = new JSONObject();
                json.put("hit_count", totalHits);
                // Falls back to the current time if the timestamp was removed concurrently.
                json.put("last_hit_time", TIME_FORMAT.get().format(new Date(lastHitTime != null ? lastHitTime : System.currentTimeMillis())));

                // On failure the counter is left untouched, so these hits are retried at the next
                // flush.
                if (!writeJsonToFileAtomically(file, json)) {
                    return;
                }

                // Subtracting the written amount instead of setting 0 keeps hits that arrived
                // during the write.
                counter.addAndGet(-pending);
                Log.d(TAG, "统计写入成功: " + urlKey + ", hit_count=" + totalHits);
            } catch (Exception e) {
                Log.e(TAG, "写入统计失败: " + urlKey + ", " + e.getMessage());
            }
        }
    }

    /**
     * 强制批量写入所有缓存命中次数，阻塞调用线程直到写入完成。
     */
    public void flushAllHitCounts() {
        // The ConcurrentHashMap key view is weakly consistent: keys added during iteration may or
        // may not be visited, and no ConcurrentModificationException is thrown.
        for (String key : hitCounts.keySet()) {
            AtomicInteger counter = hitCounts.get(key);
            if (counter != null && counter.get() > 0) {
                flushSingleHitCountSync(key);
            }
        }
        Log.d(TAG, "批量写入完成");
    }



    /**
     * 原子写入统计文件（防止并发和数据损坏）
     *
     * @param file     目标文件
     * @param jsonData JSON数据
     * @return true=写入成功，false=写入失败
     */
    private boolean writeJsonToFileAtomically(File file, JSONObject jsonData) {
        // The temp file sits in the same directory as the target, so the rename below stays within
        // one directory.
        File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");

        BufferedSink tempSink = null;
        BufferedSource verifySource = null;

        String jsonString = jsonData.toString();

        try {
            // 1. 写入临时文件
            tempSink = Okio.buffer(Okio.sink(tempFile));
            tempSink.writeUtf8(jsonString);
            tempSink.close();
            // close() flushes the buffer to disk; nulling the reference stops the finally block
            // from closing it a second time.
            tempSink = null;

            // 2. 验证临时文件
            verifySource = Okio.buffer(Okio.source(tempFile));
            // Reading the temp file back and comparing it catches a short or altered write before
            // the real file is replaced.
            String verifyContent = verifySource.readUtf8();
            verifySource.close();
            verifySource = null;

            if (!jsonString.equals(verifyContent)) {
                Log.w(TAG, "临时文件验证失败，丢弃: " + file.getName());
                tempFile.delete();
                return false;
            }

            // 3. 重命名
            if (file.exists()) {
                // The old file is deleted first because File.renameTo onto an existing file fails
                // on some platforms.
                file.delete();
            }

            if (tempFile.renameTo(file)) {
                Log.d(TAG, "统计文件写入成功: " + file.getName());
                return true;
            } else {
                // Returning false keeps the caller's in-memory counter for a later retry.
                Log.e(TAG, "重命名失败，丢弃统计文件: " + file.getName());
                tempFile.delete();
                return false;
            }

        } catch (Exception e) {
            Log.e(TAG, "写入统计文件失败: " + file.getName() + ", " + e.getMessage());
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        } finally {
            // Only streams left open by an exception are closed here; close errors are ignored.
            if (tempSink != null) {
                try {
                    tempSink.close();
                } catch (Exception e) {
                }
            }
            if (verifySource != null) {
                try {
                    verifySource.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 从文件读取JSON数据
     *
     * @param file JSON文件
     * @return JSON对象，读取失败返回null
     */
    private JSONObject readJsonFromFile(File file) {
        BufferedSource source = null;
        try {
            // The whole file is read as UTF-8. Both read errors and JSON parse errors return null,
            // which the flush treats as a count of 0.
            source = Okio.buffer(Okio.source(file));
            String content = source.readUtf8();
            source.close();
            return new JSONObject(content);
        } catch (Exception e) {
            Log.e(TAG, "读取文件失败: " + file.getName() + ", " + e.getMessage());
            if (source != null) {
                try {
                    source.close();
                } catch (Exception ex) {
                }
            }
            return null;
        }
    }

    /**
     * 获取当前时间的格式化字符串 (yyyy-MM-dd HH:mm:ss)。
     * 线程安全，每个线程使用各自的 SimpleDateFormat 实例。
     *
     * @return 格式化的时间字符串
     */
    public static String getCurrentTime() {
        // Uses the same per-thread formatter and pattern as the last_hit_time field in the stats
        // files.
        return TIME_FORMAT.get().format(new Date());
    }
}
