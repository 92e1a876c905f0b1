package com.ralvenor.common.plugin.oaid;

import android.content.Context;

/**
 * OAID（移动安全联盟）SDK 的替身（stand-in）：该 SDK 不在本构建内，获取总是以原因失败。
 */
public class OAIDHelper {

    public static void getOAID(Context context, OAIDListener listener) {
        listener.onFail("OAID SDK不可用");
    }
}
