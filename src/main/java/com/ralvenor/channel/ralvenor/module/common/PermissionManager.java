/*
 * Runs an Android runtime-permission request one permission at a time. The permission list, merged
 * with SDK-configured permissions, is filtered to those not yet granted. The first of them is
 * requested while a tips dialog is shown. Each result that reaches onRequestPermissionsResult
 * removes the head of the queue and requests the next one. The shared instance keeps the queue,
 * the callback and the granted set between onRunPermission and onRequestPermissionsResult, so the
 * host activity must pass its results on. The callback succeeds at once when the device or app
 * targets below API 23 or when nothing is missing. Otherwise it succeeds only if a phone-state or
 * storage permission was granted during the run.
 */
package com.ralvenor.channel.ralvenor.module.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class PermissionManager {
    /**
     * Results are matched on this request code. A different code is treated as a foreign request
     * and may restart the sequence.
     */
    private int myRequestCode = 3809;
    private List<String> requestPermissionLists = new ArrayList<>();
    /**
     * Queue of permissions still to request, head first. It is not cleared at the start of a run,
     * so the contains check keeps refills free of duplicates.
     */
    private List<String> permissionLists = new ArrayList<>();
    private TzCallback<String> mCallback;
    /**
     * Set while a request is outstanding, so that a result carrying another request code can
     * restart the queue.
     */
    private boolean isRunRequestPermission = false;
    private List<String> mPermissions = new ArrayList<>();
    // 本次申请中已授权的电话、存储权限（逐个申请，结果逐个返回）
    private List<String> grantedPermissions = new ArrayList<>();

    /**
     * Only the three-argument overload writes this. The value persists into later calls made
     * through the two-argument overload.
     */
    private boolean isForce = false;

    public static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    private void showLog(String item) {
        LogUtils.w("PermissionManager " + item);
    }

    public void onRequestRunPermission(final Activity activity, boolean isForce, final TzCallback<String> callback){
        this.isForce = isForce;
        onRequestRunPermission(activity, callback);
    }

    public void onRequestRunPermission(final Activity activity, final TzCallback<String> callback) {

        // mPermissions is replaced by a new empty list, so the run starts from the SDK-configured
        // permissions alone. grantedPermissions is reset so that an earlier run's grants cannot
        // make this run succeed.
        mPermissions = new ArrayList<>();
        grantedPermissions = new ArrayList<>();
        mCallback = callback;
        // The dialog is rebuilt when a different activity is passed in, so it is shown for that
        // activity rather than an earlier one.
        if (permissionTipsDialog == null || permissionTipsDialog.getOwnerActivity() != activity) {
            permissionTipsDialog = new PermissionTipsDialog(activity);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Defers the run by 100 ms on the main looper. Any throwable from it is only logged, so
        // the callback may then go uncalled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onRunPermission(activity, mPermissions, callback);
                } catch (Throwable e) {
                    LogUtils.w("PermissionManager " + e);
                }
            }
        }, 100);
    }

    public void onRunPermission(final Activity activity, List<String> requestPermissions, final TzCallback<String> callback) {
        showLog("PermissionManager onRequestRunPermission start , targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);
        // On a device below API 23, or in an app targeting below 23, permissions are granted at
        // install time. The callback therefore succeeds with an empty string and nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showLog("PermissionManager Device API < 23 , onRequestRunPermission Success");
            if (callback != null) {
                callback.onSuccess("");
            }
        } else if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            showLog("PermissionManager SDK API < 23 , onRequestRunPermission Success");
            if (callback != null) {
                callback.onSuccess("");
            }
        } else {
            if (requestPermissions == null || requestPermissions.size() <= 0) {
                showLog("PermissionManager " + "onRequestRunPermission , game permissions is null or size is 0");
                requestPermissions = new ArrayList<>();
            }
            try {
                String configPermission = SDKUtils.getPermissionConfig(activity);
                showLog("PermissionManager , SDK Permission : " + configPermission);
                // Merges the SDK's JSON array of permission names into the list and skips
                // duplicates. A read or parse failure is logged, and the run continues with
                // whatever was collected up to that point.
                JSONArray array = new JSONArray(configPermission);
                for (int i = 0; i < array.length(); i++) {
                    if (!requestPermissions.contains(array.get(i).toString())) {
                        requestPermissions.add(array.get(i).toString());
                    }
                }
            } catch (Throwable e) {
                LogUtils.w("" + e);
            }

            mCallback = callback;
            requestPermissionLists = requestPermissions;
            showLog("PermissionManager onRequestRunPermission , requestPermissionLists : " + requestPermissionLists.toString());
            // Example: with config ["A","B"] and A already granted, permissionLists becomes [B],
            // so only B is requested.
            for (String permission : requestPermissionLists) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (!permissionLists.contains(permission)) {
                        permissionLists.add(permission);
                    }
                }
            }
            if (permissionLists.size() > 0) {
                isRunRequestPermission = true;
                showLog("PermissionManager 申请权限 ： " + permissionLists.get(0));
                permissionTipsDialog.show(permissionLists.get(0));
                // Only one permission goes into each system request. The rest wait in
                // permissionLists until that result arrives.
                ActivityCompat.requestPermissions(activity, new String[]{permissionLists.get(0)}, myRequestCode);
            } else {
                // Nothing is missing, so the callback succeeds with "success", unlike the ""
                // passed on the pre-23 paths.
                if (mCallback != null) {
                    mCallback.onSuccess("success");
                }
            }
        }
    }

    private PermissionTipsDialog permissionTipsDialog;

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        showLog("PermissionManager onRequestPermissionsResult start, requestCode : " + requestCode + " , permissions : " + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));
        // The tips dialog is dismissed for every result, whatever its request code.
        if (permissionTipsDialog != null && permissionTipsDialog.isShowing()) {
            permissionTipsDialog.dismiss();
        }
        if (requestCode == myRequestCode) {
            // 申请被打断时结果数组为空，按拒绝处理
            if (!permissionLists.isEmpty()) {
                // Only grants of READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE
                // are recorded. Other granted permissions do not count toward success.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])
                                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            grantedPermissions.add(permissions[i]);
                        }
                    }
                }
                isRunRequestPermission = false;
                // The head is removed whether it was granted or denied, so a denied permission is
                // not asked for again in this run.
                permissionLists.remove(0);
                if (permissionLists.size() > 0) {
                    isRunRequestPermission = true;
                    showLog("PermissionManager 申请权限下一个 ： " + permissionLists.get(0));
                    permissionTipsDialog.show(permissionLists.get(0));
                    ActivityCompat.requestPermissions(activity, new String[]{permissionLists.get(0)}, myRequestCode);
                } else {

                    // Continuing the example, if B is denied, grantedPermissions stays empty and
                    // the callback gets onFail(-1). If even one tracked permission was granted, it
                    // gets onSuccess even when others were denied.
                    if (grantedPermissions.isEmpty()) {
                        showLog("PermissionManager onRequestPermissionsResult Success");
                        if (mCallback != null) {
                            mCallback.onFail(-1, "申请失败");
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onSuccess("success");
                        }
                    }
                }
            }
        } else {
            showLog("PermissionManager onRequestPermissionsResult Fail, requestCode is not com.tzsdk.sdk requestCode");
            // A foreign code that arrives while a request is outstanding reruns onRunPermission
            // with the same list and callback. Entries already granted are filtered out, and the
            // current head is requested again.
            if (isRunRequestPermission) {
                showLog("PermissionManager no com.tzsdk.sdk requestCode, repeat onRequestRunPermission");
                onRunPermission(activity, requestPermissionLists, mCallback);
            }
        }
    }
}
