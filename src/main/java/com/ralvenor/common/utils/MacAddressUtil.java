package com.ralvenor.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC 地址工具：读取 wlan0 网卡的地址，读取不到时返回系统默认的 02:00:00:00:00:00
 */
public class MacAddressUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    public static String getMAC(Context context) {
        return getMacAddress();
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.e("getMacAddress error: " + e.getMessage());
        }
        return DEFAULT_MAC;
    }
}
