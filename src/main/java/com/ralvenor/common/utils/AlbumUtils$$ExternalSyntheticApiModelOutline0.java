package com.ralvenor.common.utils;

import android.view.WindowManager;

public final /* synthetic */ class AlbumUtils$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }
}
