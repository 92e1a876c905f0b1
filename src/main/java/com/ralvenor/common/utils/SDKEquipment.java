package com.ralvenor.common.utils;

import android.content.Context;

/**
 * 设备标识
 */
public class SDKEquipment {

    private SDKEquipment() {
    }

    public static SDKEquipment getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final SDKEquipment INSTANCE = new SDKEquipment();
    }

    public String getDeviceId(Context context) {
        return DeviceUtils.getIMEI(context);
    }
}
