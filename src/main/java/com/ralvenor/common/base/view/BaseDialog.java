/*
 * Base for full-screen dialogs, owned by an Activity, that keep the status and navigation bars
 * hidden while shown. The constructor records the owner and, on Android P and later, lets content
 * extend into the display cutout. onStart applies the immersive flags and registers a listener
 * that reapplies them whenever the system reveals the bars, and regaining focus reapplies them
 * once more.
 */
package com.ralvenor.common.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

    /**
     * Combines stable, hide-navigation and fullscreen layout with hidden bars and
     * IMMERSIVE_STICKY, so bars swiped into view hide again by themselves.
     */
    private final int uiFlag19 = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);

        //告诉dialog的owner是activity
        setOwnerActivity(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 适配刘海屏手机
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    /**
     * Defaults to the platform's translucent, title-less fullscreen theme.
     */
    public BaseDialog(Activity context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }



    /**
     * Empty override, so the back key never dismisses these dialogs; subclasses must offer their
     * own way to close.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStart() {
        super.onStart();
        //沉浸式隐藏导航栏要给dialog对应的window设置,而不是给activity设置
        final Window window = getWindow();
        //隐藏导航栏底部系统虚拟按键
        window.getDecorView().setSystemUiVisibility(uiFlag19);
        //当用户点击屏幕时，系统会清除SYSTEM_UI_FLAG_HIDE_NAVIGATION标志，因此需要设置监听器
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //确保在显示导航栏后，可以重新隐藏
                window.getDecorView().setSystemUiVisibility(uiFlag19);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            //防止用户切换应用窗口又回来时，状态栏又会显示出来，必须重新设置一次
            getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        }
    }

}
