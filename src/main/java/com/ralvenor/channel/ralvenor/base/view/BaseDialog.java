/*
 * Abstract full-screen dialog base that keeps the system bars hidden while it is open. The
 * constructors attach it to an activity, with a translucent, no-title, fullscreen theme by
 * default, and on Android P and later let content extend into display cutouts. The same immersive
 * flags are applied in onStart, again whenever the bars' visibility changes, and again each time
 * the window regains focus.
 */
package com.ralvenor.channel.ralvenor.base.view;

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
     * Lays content out under the status and navigation bars and hides both; sticky mode lets a
     * swipe show them only briefly.
     */
    private final int uiFlag19 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public BaseDialog(Activity activity){
        this(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
        this.tzContext = activity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp =getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Empty on purpose so the back button does not close the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(uiFlag19);
        // Hides the bars again whenever they become visible.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(uiFlag19);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        }
    }
}
