/*
 * Acts as a launcher gate that shows a consent guide before handing off to the game's own start
 * activity. A persisted agree flag read through SDKDataConfig picks the path: if set, the game
 * activity starts at once; otherwise a config request keyed by app id and channel id loads the
 * guide content, which is shown in a dialog on the main thread. Accepting stores the flag and
 * starts the game; declining, or dismissing the network-error dialog after a failed or unparseable
 * response, closes the activity and exits the process. The screen stays full-screen immersive,
 * re-applying its UI flags whenever window focus changes.
 */
package com.ralvenor.common.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralvenor.common.base.config.LogAction;
import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.model.UserGuideConfigModel;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.dialog.NetErrDialog;
import com.ralvenor.common.dialog.UserGuideDialog;
import com.ralvenor.common.plugin.TzAdSdk;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideActivity extends Activity {
    /**
     * Immersive sticky flags that hide the status and navigation bars while laying content out
     * behind them; kept in a field so onWindowFocusChanged re-applies the same set.
     */
    private final int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 修复 Android 8.0 方向设置导致的闪退
        AppUtils.fixAndroid8OrientationCrash(this);

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content view is set, which is why it precedes
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        //AndroidP加入刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into a display cutout on the short screen edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }

        // Blank white full-screen container shown while the agree check or the config request is
        // pending.
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Once agreed, the stored flag skips the request entirely on later launches.
        if(SDKDataConfig.getIsAgreeGuide(UserGuideActivity.this)) {
            userGotoGameView();
        }else {
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id",SDKDataConfig.getTzAppid(UserGuideActivity.this));
            params.put("channel_id",SDKDataConfig.getTzChannelid(UserGuideActivity.this));
            UserGuideConfigModel userGuideConfigModel = new UserGuideConfigModel(params, new TzCallback<ResponseData>() {
                @Override
                public void onSuccess(ResponseData data) {
                    try {

                        // data.getData() must hold a JSON object with a "config" object; a missing
                        // key or bad JSON throws and is routed to onFail with code -1.
                        JSONObject jsonObject = new JSONObject(data.getData());
                        JSONObject configObj = jsonObject.getJSONObject("config");
                        String config = configObj.toString();
                        // The dialog is posted to the main looper so it is built on the UI thread
                        // whichever thread delivers this callback.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {

                                UserGuideDialog dialog = new UserGuideDialog(UserGuideActivity.this, config, new UserGuideDialog.OnConsentListener() {
                                    @Override
                                    public void gotoGameView() {
                                        // The flag is stored before leaving, so the next launch
                                        // goes straight to the game.
                                        SDKDataConfig.setIsAgreeGuide(UserGuideActivity.this, true);
                                        userGotoGameView();
                                    }

                                    @Override
                                    public void exitGame() {
                                        userExitGame();
                                    }
                                });
                                dialog.show();
                                // The open event is logged with the raw response right after the
                                // dialog is shown.
                                TZHttpManager.getInstance().sdkLog(UserGuideActivity.this, LogAction.OPEN_USER_GUIDE, data.getData());
                            }
                        });
                    }catch (JSONException jsonException) {
                        // 配置数据无法解析，按请求失败处理
                        onFail(-1, jsonException.toString());
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    // The flag is checked again, so an earlier agreement still lets the game start
                    // without the config.
                    if(SDKDataConfig.getIsAgreeGuide(UserGuideActivity.this)) {
                        userGotoGameView();
                    }else {
                        TZHttpManager.getInstance().sdkLog(UserGuideActivity.this, LogAction.OPEN_USER_HTTP_FAIL, message);
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NetErrDialog netErrDialog = new NetErrDialog(UserGuideActivity.this);
                                netErrDialog.show();
                                // Dismissing the error dialog in any way triggers the exit.
                                netErrDialog.setOnDismissListener(dialogInterface -> {
                                    //退出游戏
                                    userExitGame();
                                });
                            }
                        });
                    }
                }
            });
            userGuideConfigModel.executeTask();
        }
    }

    /**
     * Starts the activity named by AppUtils.getGameLoadActivity inside this package through an
     * explicit component, copies any data URI from the launching intent so it reaches the game,
     * then finishes so the guide does not stay in the back stack.
     */
    private void userGotoGameView() {
        String packageName = getPackageName();
        LogUtils.d("packageName:" + packageName);
        String gameMainActivityName = AppUtils.getGameLoadActivity(this);
        LogUtils.d("main activity:" + gameMainActivityName);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, gameMainActivityName));
        if(getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    private void userExitGame() {
        // 结束当前页面
        finish();
        // 结束当前App
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume of this launcher screen is reported to TzAdSdk.
        TzAdSdk.getInstance().onLauncherResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the flags because the system can clear immersive flags when focus leaves the
        // window, such as while the guide or error dialog is shown.
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
