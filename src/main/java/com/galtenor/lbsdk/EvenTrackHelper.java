package com.galtenor.lbsdk;

import android.content.Context;

/**
 * 乐变热更新事件回调的替身（stand-in）：热更新引擎不在本构建内，这里只保存宿主交来的回调，release 时释放。
 */
public class EvenTrackHelper {

    private static EvenTrackHelper instance;

    private final Context context;

    private UpdateCallBack updateCallBack;

    private EvenTrackHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EvenTrackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EvenTrackHelper(context);
        }
        return instance;
    }

    public void setUpdateEventTrack(UpdateCallBack callBack) {
        this.updateCallBack = callBack;
    }

    public UpdateCallBack getUpdateEventTrack() {
        return updateCallBack;
    }

    public synchronized void release() {
        updateCallBack = null;
        instance = null;
    }

    public interface UpdateCallBack {
        void onStart();

        void onDownloadProgress(int percent);

        void onError(String error);

        void onMergeStart();

        void onMergeProgress(float progress);

        void onDownloadSize(long downloaded, long total);
    }
}
