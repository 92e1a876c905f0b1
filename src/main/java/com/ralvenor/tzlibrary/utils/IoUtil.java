/*
 * Reads an input stream fully into a byte array and closes the stream afterwards, whether or not
 * reading succeeded. The one-argument overload passes -1, so the buffer starts at the 8 KB
 * default; a read error is logged and gives null rather than a partial array.
 */
package com.ralvenor.tzlibrary.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * IO流工具类
 */
public class IoUtil {

    /** 日志标签 */
    private static final String TAG = "IoUtil";

    /** 默认缓冲区大小 */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /** 预分配缓冲区的最大长度（byte） */
    private static final int MAX_PREALLOC_SIZE = 4 * 1024 * 1024; // 4MB

    public static byte[] readStream(InputStream inputStream) {
        return readStream(inputStream, -1);
    }

    /**
     * 从输入流读取所有字节数据，读取结束后关闭输入流
     *
     * @param inputStream 输入流
     * @param expectedSize     预估大小，用于预分配缓冲区（不大于 4MB）；不大于 0 时使用默认大小
     * @return 读取的字节数组，失败时返回null
     */
    public static byte[] readStream(InputStream inputStream, int expectedSize) {
        try {
            // Only the starting buffer size depends on this: a 10 MB estimate is capped to 4 MB,
            // and 0 or a negative value gives 8192, but the whole stream is still read.
            int initialCapacity = expectedSize > 0 ? Math.min(expectedSize, MAX_PREALLOC_SIZE) : DEFAULT_BUFFER_SIZE;
            ByteArrayOutputStream bos = new ByteArrayOutputStream(initialCapacity);
            byte[] buff = new byte[DEFAULT_BUFFER_SIZE];

            int len;
            // Only len bytes are copied from each chunk, because the last chunk may be partly
            // filled.
            while ((len = inputStream.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }

            bos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "读取流失败，已丢弃本次读到的数据", e);
            return null;
        } finally {
            // The stream is closed even on failure, so callers cannot reuse it after this call.
            closeStream(inputStream);
        }
    }

    /**
     * 安全关闭流
     *
     * @param closeable 可关闭的资源
     */
    public static void closeStream(Closeable closeable) {
        // A null argument is ignored and close failures are only printed, so this method never
        // throws IOException.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
