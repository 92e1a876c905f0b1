/*
 * Runs one image-pick flow at a time. openAlbum stores the callback and a weak host reference in
 * static fields and launches a picker, the host forwards its result to onActivityResult, and
 * notifyResult clears that state before invoking the callback at most once. A second openAlbum is
 * refused while a callback is pending, and release drops an unfinished flow when its host is
 * destroyed.
 */
package com.ralvenor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.ralvenor.common.callback.TzCallback;

import java.lang.ref.WeakReference;

/**
 * 打开系统相册，返回图片URI
 */
public class AlbumUtils {

    /**
     * The host's own startActivityForResult calls need other codes, or onActivityResult here would
     * take their results.
     */
    private static final int REQUEST_CODE_OPEN_ALBUM = 8899;

    private static WeakReference<Activity> hostRef;   // 弱引用，避免内存泄漏
    private static TzCallback<Uri> callback;          // 单例回调，同一时间只允许一次选图流程

    private AlbumUtils() {
    }

    /**
     * 打开系统相册的普通方式选择图片
     */
    public static void openAlbum(Activity activity, TzCallback<Uri> cb) {
        // A pending callback marks a flow in progress; if openAlbum was given a null cb, nothing
        // is stored, so that flow does not block the next one.
        if (callback != null) {
            if (cb != null) {
                cb.onFail(0, "正在处理上一张图片，请稍候再试");
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            if (cb != null) {
                cb.onFail(0, "打开相册失败");
            }
            return;
        }
        callback = cb;
        hostRef = new WeakReference<>(activity);
        // Android 13+ 优先使用系统 PhotoPicker
        // Android 11~12 若设备扩展版本 >= 2 也可用系统 Picker
        Intent intent;
        if (isSystemPhotoPickerAvailable()) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType("image/*");
        } else {
            // 兜底：ACTION_PICK 系统相册选图
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_OPEN_ALBUM);
        } catch (Exception e) {
            LogUtils.e("AlbumUtils openAlbum error = " + e.getMessage());
            // notifyResult clears the state that was just set, so a failed launch does not lock
            // out later calls.
            notifyResult(null, "打开相册失败");
        }
    }

    private static boolean isSystemPhotoPickerAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        // The && keeps getExtensionVersion from being called below API 30, where SdkExtensions
        // does not exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasPhotoPickerExtension();
    }

    private static boolean hasPhotoPickerExtension() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
    }

    /**
     * 宿主 Activity 销毁时调用，清理回调防止内存泄漏
     */
    public static boolean release(Activity host) {
        if (callback == null) {
            return false;
        }
        // 记录的宿主仍存在且不是当前 host 时不处理
        Activity current = hostRef == null ? null : hostRef.get();
        // Only a live host that differs from the given one is refused. Example: opened from A,
        // release(B) while A is alive returns false, and release(A) returns true.
        if (current != null && host != null && current != host) {
            return false;
        }
        LogUtils.d("AlbumUtils release: 选图流程未完成即销毁，清理回调");
        // The callback is dropped without onFail, so the caller gets no result for this flow.
        callback = null;
        hostRef = null;
        return true;
    }

    /**
     * 在宿主 Activity 的 onActivityResult 中委托调用
     */
    public static boolean onActivityResult(Context host, int requestCode, int resultCode, Intent data) {
        // Returning false lets the host handle other request codes; every result with this code
        // returns true, even on failure.
        if (requestCode != REQUEST_CODE_OPEN_ALBUM) {
            return false;
        }
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (uri == null) {
            notifyResult(null, "用户取消选择");
            return true;
        }
        // 二次校验：确保选中的是图片类型（防止选中非图片资源，如视频、文件等）
        Context ctx = host;
        // Falls back to the stored host when null is passed; with neither available, the MIME
        // check is skipped and the URI is delivered.
        if (ctx == null) {
            ctx = hostRef == null ? null : hostRef.get();
        }
        if (ctx == null) {
            LogUtils.e("AlbumUtils onActivityResult: 无可用context，跳过MIME校验");
        } else {
            String mimeType = ctx.getContentResolver().getType(uri);
            if (mimeType == null || !mimeType.startsWith("image/")) {
                notifyResult(null, "只支持图片类型，请重新选择");
                return true;
            }
        }
        notifyResult(uri, null);
        return true;
    }

    private static void notifyResult(Uri uri, String errorMsg) {
        // Clearing before the call lets the callback start a new openAlbum from inside onSuccess
        // or onFail without being refused as busy.
        TzCallback<Uri> temp = callback;
        // 先清空再回调
        callback = null;
        hostRef = null;
        if (temp == null) {
            return;
        }
        if (uri == null) {
            temp.onFail(0, errorMsg);
        } else {
            temp.onSuccess(uri);
        }
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
