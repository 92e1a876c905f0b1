/*
 * Gathers device and app properties: a persistent UUID, the app name and version (read from
 * LebianSdk's host package info when that class loads), build and locale strings, an
 * emulator-based device type, hardware and telephony identifiers and screen metrics. getUUID
 * persists its value through SDKDataConfig, and getDeviceType keeps its answer in a static field
 * for the life of the process.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.lbsdk.LebianSdk;
import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.reflection.Clazz;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    // 缓存设备类型（避免重复检测，提升性能）
    private static String cachedDeviceType = null;

    public static String getUUID(Context ctx) {
        // Once a UUID has been stored, later calls return that same value.
        if (!TextUtils.isEmpty(SDKDataConfig.getTzUUID(ctx))) {
            return SDKDataConfig.getTzUUID(ctx);
        }
        // The seed joins the current millis, seven characters from SDKUtils.randomChar, the
        // package name, the app id and the channel id; its MD5 is a 32-character lowercase hex
        // string.
        String r = System.currentTimeMillis() + "" + SDKUtils.randomChar(7) + ctx.getPackageName() +
                SDKDataConfig.getTzAppid(ctx) + SDKDataConfig.getTzChannelid(ctx);
        String uuid = md5(r);
        SDKDataConfig.setTzUUID(ctx,uuid);
        return uuid;
    }


    public static String getApkPackageName(Context mContext) {
        String packName = mContext.getApplicationContext().getPackageName();
        return packName;
    }

    public static String getAppName(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = ctx.getApplicationInfo();
            // Label lookup errors are logged and the method returns "".
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return "";
    }

    /**
     * 获取品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取机型
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取 CPU 架构类型
     */
    public static String getCpuArch() {
        // Index 0 is the ABI the device prefers most.
        String cpuArch = Build.SUPPORTED_ABIS[0];
        return cpuArch;
    }

    /**
     * 获取设备类型（手机/模拟器）
     * 检测逻辑：模拟器检测，并缓存结果
     *
     * @param context 上下文对象
     * @return "手机"、"模拟器"、"未知"（检测异常时）或空字符串（无法检测时）
     */
    public static String getDeviceType(Context context) {
        // 1. 参数校验
        if (context == null) {
            Log.e(TAG, "Context is null, cannot detect device type");
            return "";
        }

        // 2. 检查用户协议
        if (!SDKDataConfig.getIsAgreeGuide(context)) {
            Log.w(TAG, "User has not agreed to user protocol, cannot perform emulator check");
            // Neither this return nor the null-context one is cached, so a call made after
            // agreement runs the check.
            return "";
        }

        // 3. 检查缓存（缓存命中直接返回）
        if (cachedDeviceType != null) {
            Log.d(TAG, "Device type cache hit: " + cachedDeviceType);
            return cachedDeviceType;
        }

        // 4. 缓存未命中，执行检测
        Log.d(TAG, "Checking device type for the first time...");

        String deviceType = "";

        try {
            // 执行模拟器检测
            boolean isEmulator = EmulatorChecker.isEmulator(context);

            // 设置设备类型

            deviceType = isEmulator ? "模拟器" : "手机";

            // 打印检测结果
            Log.i(TAG, "Device type detected: " + deviceType);

        } catch (Exception e) {
            // 5. 异常处理
            Log.e(TAG, "Error detecting device type: " + e.getMessage());

            deviceType = "未知";
        }

        // 6. 缓存结果（无论检测成功或失败，都缓存，避免重复尝试）
        cachedDeviceType = deviceType;

        // 7. 返回结果
        return deviceType;
    }

    public static String getAppPlatform() {
        return "Android";
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language;
    }

    public static String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMacAddress() {
        return MacAddressUtil.getMacAddress();
    }

    public static String getVersionName(Context context) {
        // When the LebianSdk class loads, version fields come from its host package info instead
        // of this app's PackageManager entry.
        if (Clazz.isDependency(Clazz.Name.CLASS_LE_BIAN)) {
            return LebianSdk.getHostPackageInfo(context).versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure this returns null, unlike AppUtils.getVersionName, which returns
            // "".
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Same LebianSdk branch as getVersionName; the fallback returns 0 on lookup failure.
        if (Clazz.isDependency(Clazz.Name.CLASS_LE_BIAN)) {
            return LebianSdk.getHostPackageInfo(context).versionCode;
        }

        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Static synchronized, so concurrent calls are serialized on the DeviceUtils class; any
     * failure returns "".
     */
    public static synchronized String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so the byte 0x0A gives "a" and is padded to
                // "0a", keeping two characters per byte.
                if (h.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            // Any exception, or a null device id, yields an empty string.
            if (tm != null && tm.getDeviceId() != null) return tm.getDeviceId();
            //获取失败
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }


    public static String getAndroidId(Context mContext) {
        try {
            String androidId = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null id makes equals throw, which is caught, and "" is returned.
            if (androidId.equals("0000000000000000")) return "";
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCpuName() {
        String line = "";
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader reader = new BufferedReader(fr)) {
            // Scans until the first line containing "Hardware" and returns the text after the
            // first colon, untrimmed, so "Hardware : X" gives " X"; a line without a colon, no
            // such line, or an IOException gives null.
            while ((line = reader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    String[] arr = line.split(":");
                    if (arr.length == 1) {
                        return null;
                    } else {
                        return arr[1];
                    }
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        int sBarHeight = 0;
        // Looks up the platform's status_bar_height dimen by name; an id of 0 means it was not
        // found, so the height stays 0.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            sBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return sBarHeight;
    }
}
