/*
 * Reads an image from a content Uri, decodes it at reduced size and re-encodes it as JPEG, aiming
 * to stay under a byte limit. compressToJpeg calls decodeBitmap, which takes dimensions from
 * MediaStore columns or from a bounds-only decode, picks a power-of-two sample size and decodes in
 * RGB_565. It then lowers JPEG quality and finally halves dimensions. A CancelToken the caller
 * holds keeps the open stream so that cancel from another thread can close it, and attach/detach
 * bracket each stream read.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Image compression utility.
 * <p>
 * Decodes with a sample size so large photos do not need a full bitmap in heap, then searches
 * JPEG quality and scale to fit a byte limit.
 * Must run on a background thread only.
 */
public class ImageCompressUtils {

    /**
     * Sampling keeps halving while the long side divided by the next factor is at least 1600; the
     * MediaStore path rescales to 1600 when the decoded long side is 3200 or more.
     */
    private static final int MAX_DECODE_DIMENSION = 1600;

    /**
     * Halving stops once width or height is 400 or less, so an 801-pixel side ends at 400.
     */
    private static final int MIN_DIMENSION = 400;

    /**
     * Quality steps by 15 from 90, so only 90, 75 and 60 are tried.
     */
    private static final int MIN_QUALITY = 60;

    private ImageCompressUtils() {
    }

    /** Cooperative cancellation token for background compression. */
    public static final class CancelToken {
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Read and written only under the token's monitor; the flag is atomic so isCancelled needs
         * no lock.
         */
        private InputStream currentStream;

        /**
         * The flag is set before the stream is taken, so a concurrent attach either sees the flag
         * or has already stored the stream for this call to close. Closing happens outside the
         * lock.
         */
        public void cancel() {
            cancelled.set(true);
            InputStream stream;
            synchronized (this) {
                stream = currentStream;
                currentStream = null;
            }
            closeQuietly(stream);
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        /**
         * The flag is checked under the same lock after storing, so a cancel that came before the
         * stream was opened still closes it at once.
         */
        private void attach(InputStream stream) {
            boolean isCancelled;
            synchronized (this) {
                currentStream = stream;
                isCancelled = cancelled.get();
                if (isCancelled) {
                    currentStream = null;
                }
            }
            if (isCancelled) {
                closeQuietly(stream);
            }
        }

        /**
         * The identity check stops a late detach of an old stream from clearing a newer one.
         */
        private void detach(InputStream stream) {
            synchronized (this) {
                if (currentStream == stream) {
                    currentStream = null;
                }
            }
        }

        private static void closeQuietly(InputStream stream) {
            if (stream == null) {
                return;
            }
            try {
                stream.close();
            } catch (Exception e) {
                LogUtils.e("ImageCompressUtils close stream on cancel = " + e.getMessage());
            }
        }
    }

    /**
     * Compress source image into a JPEG byte array no larger than {@code maxBytes} when possible.
     *
     * @return JPEG bytes, or null when decode/compress fails or is cancelled
     */
    public static byte[] compressToJpeg(Context context, Uri uri, long maxBytes, CancelToken cancelToken) {
        Bitmap bitmap = decodeBitmap(context, uri, cancelToken);
        if (bitmap == null) {
            return null;
        }
        if (isCancelled(cancelToken)) {
            bitmap.recycle();
            LogUtils.d("ImageCompressUtils abandoned after decode(cancelled)");
            return null;
        }
        int quality = 90;
        Bitmap sourceBitmap = bitmap;
        Bitmap workingBitmap = bitmap;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            workingBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            // At most two re-encodes happen here: 90 to 75, then 75 to 60.
            while (output.size() > maxBytes && quality > MIN_QUALITY) {
                if (isCancelled(cancelToken)) {
                    // Returning from inside try still runs the finally block, which recycles the
                    // bitmaps.
                    return null;
                }
                output.reset();
                quality -= 15;
                workingBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            }
            // Each pass halves both sides with integer division, for example 1600x1200 to 800x600
            // to 400x300, then stops. The result is returned even if it is still larger than
            // maxBytes.
            while (output.size() > maxBytes && workingBitmap.getWidth() > MIN_DIMENSION
                    && workingBitmap.getHeight() > MIN_DIMENSION) {
                if (isCancelled(cancelToken)) {
                    return null;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(workingBitmap, workingBitmap.getWidth() / 2,
                        workingBitmap.getHeight() / 2, true);
                // The source is left alone here because the finally block recycles it.
                if (workingBitmap != sourceBitmap) {
                    workingBitmap.recycle();
                }
                workingBitmap = scaled;
                output.reset();
                workingBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            }
            byte[] result = output.toByteArray();
            LogUtils.d("ImageCompressUtils compress done"
                    + ", size = " + workingBitmap.getWidth() + "x" + workingBitmap.getHeight()
                    + ", mb = " + String.format(Locale.US, "%.2f", result.length / 1024f / 1024f)
                    + ", quality = " + quality);
            return result;
        } catch (OutOfMemoryError e) {
            LogUtils.e("ImageCompressUtils compress OOM = " + e.getMessage());
            return null;
        } finally {
            // Runs on every exit, including success, after toByteArray has already copied the
            // bytes out.
            sourceBitmap.recycle();
            if (workingBitmap != sourceBitmap) {
                workingBitmap.recycle();
            }
        }
    }

    private static boolean isCancelled(CancelToken cancelToken) {
        return cancelToken != null && cancelToken.isCancelled();
    }

    private static Bitmap decodeBitmap(Context context, Uri uri, CancelToken cancelToken) {
        try {
            int[] bounds = queryMediaStoreDimensions(context, uri);
            // Recorded because the sample size then rests on stored column values rather than the
            // file, so the decoded bitmap is checked by its real size afterwards.
            boolean fromMediaStore = bounds != null;
            if (bounds == null) {
                bounds = decodeBoundsFromStream(context, uri, cancelToken);
            }
            // A failed bounds decode leaves outWidth or outHeight non-positive, which ends here
            // with null.
            if (bounds == null || bounds[0] <= 0 || bounds[1] <= 0) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(bounds[0], bounds[1]);
            // RGB_565 uses two bytes per pixel instead of four and drops alpha, which JPEG does
            // not keep anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            long decodeStart = System.currentTimeMillis();
            Bitmap decoded;
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                if (inputStream == null) {
                    return null;
                }
                // With the stream registered, a cancel closes it and interrupts the blocking
                // decodeStream call.
                attach(cancelToken, inputStream);
                try {
                    decoded = BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    detach(cancelToken, inputStream);
                }
            }
            LogUtils.d("ImageCompressUtils decode done"
                    + ", cost = " + (System.currentTimeMillis() - decodeStart) + "ms"
                    + ", inSampleSize = " + options.inSampleSize);
            if (fromMediaStore) {
                decoded = ensureWithinMaxDimension(decoded);
            }
            return decoded;
        } catch (IOException | OutOfMemoryError e) {
            LogUtils.e("ImageCompressUtils decode error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Example: 4000x3000 gives scale 0.4 and 1600x1200, while a 3199 long side is returned
     * unchanged.
     */
    private static Bitmap ensureWithinMaxDimension(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longSide = Math.max(w, h);
        int threshold = MAX_DECODE_DIMENSION * 2;
        if (longSide < threshold) {
            return bitmap;
        }
        float scale = MAX_DECODE_DIMENSION / (float) longSide;
        int dstW = Math.max(1, Math.round(w * scale));
        int dstH = Math.max(1, Math.round(h * scale));
        LogUtils.d("ImageCompressUtils rescale by actual size"
                + ", " + w + "x" + h + " -> " + dstW + "x" + dstH);
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
            // createScaledBitmap can return the same instance, which must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            LogUtils.e("ImageCompressUtils rescale OOM = " + e.getMessage());
            // On OOM the unscaled bitmap is returned so decoding still succeeds.
            return bitmap;
        }
    }

    private static int[] queryMediaStoreDimensions(Context context, Uri uri) {
        String[] projection = new String[]{MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Columns are read by index 0 and 1 in projection order. Any exception, such as a Uri
        // without these columns, yields null so the caller falls back to a stream decode.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int width = cursor.getInt(0);
                int height = cursor.getInt(1);
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            }
        } catch (Exception e) {
            LogUtils.e("ImageCompressUtils queryMediaStoreDimensions unavailable = " + e.getMessage());
        }
        return null;
    }

    private static void attach(CancelToken cancelToken, InputStream inputStream) {
        if (cancelToken != null) {
            cancelToken.attach(inputStream);
        }
    }

    private static void detach(CancelToken cancelToken, InputStream inputStream) {
        if (cancelToken != null) {
            cancelToken.detach(inputStream);
        }
    }

    private static int[] decodeBoundsFromStream(Context context, Uri uri, CancelToken cancelToken)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;

        long start = System.currentTimeMillis();
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            attach(cancelToken, inputStream);
            try {
                BitmapFactory.decodeStream(inputStream, null, options);
            } finally {
                detach(cancelToken, inputStream);
            }
        }
        LogUtils.d("ImageCompressUtils decode bounds done"
                + ", cost = " + (System.currentTimeMillis() - start) + "ms");
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Example: long side 4000 gives 4000/2=2000, which is at least 1600, so the size becomes 2.
     * Then 4000/4=1000 stops the loop, and the decode comes out near 2000. A long side of 3199
     * stays at 1.
     */
    private static int calculateInSampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= MAX_DECODE_DIMENSION) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
