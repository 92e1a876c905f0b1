/*
 * Base for full-screen dialogs that keep the status and navigation bars hidden while they are
 * shown. The constructor lets content draw into display cutouts on Android P and later; onStart
 * and onWindowFocusChanged reapply the immersive flags whenever the system shows the bars again.
 * Back presses are ignored.
 */
package com.ralvenor.common.juhesdk.base.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    public Context tzContext;
    /**
     * Sticky immersive mode lets a swipe reveal the bars only briefly before they hide again.
     */
    @TargetApi(19)
    private final int uiFlag19 =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public BaseDialog(Activity context, int theme) {
        super(context, theme);
        setOwnerActivity(context);
        tzContext = context;
        // Short-edges mode lets the window extend under a notch instead of leaving a black band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    public BaseDialog(Activity context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        // Needed because the system clears these flags when the user reveals the bars; the
        // listener puts them back at once.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        window.getDecorView().setSystemUiVisibility(uiFlag19);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after overlays such as the notification shade, which may have reset the
        // flags.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        }
    }

    /**
     * Left empty so the back key cannot close the dialog; subclasses must offer their own way out.
     */
    @Override
    public void onBackPressed() {

    }
}
