/*
 * Acts as a full-screen launch gate that requests guide configuration before the game starts. On
 * success it shows UserGuideDialog with the received config, unless consent was already recorded.
 * Consent, recorded or given, leads to userGotoGameView, which starts the game activity and
 * finishes this one. If the request fails or cannot be parsed, a user who consented before still
 * proceeds. Anyone else sees NetErrDialog, and the process exits once it closes. Dialogs are shown
 * from runnables posted to the main looper.
 */
package com.ralvenor.channel.ralvenor.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralvenor.channel.ralvenor.base.config.GameConfig;
import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.common.base.config.LogAction;
import com.ralvenor.common.dialog.NetErrDialog;
import com.ralvenor.common.dialog.UserGuideDialog;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.common.base.model.UserGuideConfigModel;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideActivity extends Activity {
    private int guideFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.fixAndroid8OrientationCrash(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces with an
        // exception. The fullscreen window flag and the system UI flags hide the status and
        // navigation bars.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // visibility is declared further down, but as an instance field initializer it is already
        // set before onCreate runs.
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // On Android 9 and later the window may extend into the display cutout along the short
        // edges, so the white background also fills that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // A plain white full-screen layout with no children is the only content; the guide or
        // error dialog is drawn over it.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setGravity(Gravity.CENTER);
        setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //是否为调试模式，开启打印
        if (SDKUtils.getIsDebug(this)) {
            // Logging is only switched on here; a non-debug build leaves the flag as it was.
            LogUtils.isShowLog = true;//日志打印开关
        }

        // The config request is sent with an empty parameter map and started by executeTask. Its
        // callbacks choose between entering the game, showing a dialog, and exiting.
        new UserGuideConfigModel(new HashMap<>(), new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData result) {
                try {
                    JSONObject data = new JSONObject(result.getData());
                    // getJSONObject throws when config is missing or is not an object. The catch
                    // below then treats this as a failure with code -1.
                    JSONObject configGuideObj = data.getJSONObject("config");
                    String config = configGuideObj.toString();
                    guideFlag = configGuideObj.optInt("ia");

                    // Dialog creation and the switch to the game are posted to the main looper, so
                    // they run on the UI thread whichever thread delivers this callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (SDKDataConfig.getIsAgreeGuide(UserGuideActivity.this)) {
                                userGotoGameView();
                            } else {
                                //弹窗显示
                                UserGuideDialog dialog = new UserGuideDialog(UserGuideActivity.this, config, new UserGuideDialog.OnConsentListener() {
                                    @Override
                                    public void gotoGameView() {
                                        // Consent is recorded before leaving, so later
                                        // getIsAgreeGuide checks skip the dialog.
                                        SDKDataConfig.setIsAgreeGuide(UserGuideActivity.this, true);
                                        //直接进入游戏
                                        userGotoGameView();
                                    }

                                    @Override
                                    public void exitGame() {
                                        //用户不同意隐私指引
                                        userExitGame();
                                    }
                                });
                                dialog.show();


                                String tzAppId = GameConfig.getInstance().getAppId();
                                String tzChannelId = GameConfig.getInstance().getChannelId();
                                String tzOnline = GameConfig.getInstance().isOnline() + "";
                                // Builds brace-wrapped text of unquoted key:value pairs. For
                                // example, app id 10, channel 3 and online true give
                                // {tzAppId:10,tzChannelId:3,tzOnline:true}. This log is sent only
                                // when the dialog is actually shown.
                                String obj = "{" + "tzAppId:" + tzAppId + "," + "tzChannelId:" + tzChannelId + "," + "tzOnline:" + tzOnline + "}";

                                TZHttpManager.getInstance().sdkLog(UserGuideActivity.this, LogAction.OPEN_USER_GUIDE, obj);
                            }

                        }
                    });
                } catch (JSONException e) {
                    // 配置数据无法解析，按请求失败处理
                    onFail(-1, e.toString());
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Without config, a user who consented before still enters the game. Only a user
                // who never consented gets the failure logged, sees the network error dialog, and
                // then exits.
                if (SDKDataConfig.getIsAgreeGuide(UserGuideActivity.this)) {
                    userGotoGameView();
                } else {
                    TZHttpManager.getInstance().sdkLog(UserGuideActivity.this, LogAction.OPEN_USER_HTTP_FAIL, msg);
                    // 获取用户指引配置失败，给用户弹出网络异常的弹窗
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            //弹窗显示
                            NetErrDialog dialog = new NetErrDialog(UserGuideActivity.this);
                            dialog.show();

                            // Any dismissal of the error dialog ends the process through
                            // userExitGame, so this screen offers no retry.
                            dialog.setOnDismissListener(arg0 -> {
                                //弹窗关闭后退出游戏
                                userExitGame();
                            });
                        }
                    });
                }
            }
        }).executeTask();
    }

    private void userGotoGameView() {
        String packageName = getPackageName();
        LogUtils.d("packageName:" + packageName);
        // The target activity name comes from AppUtils.getGameLoadActivity and is joined with this
        // app's package name into an explicit component.
        String activityName = AppUtils.getGameLoadActivity(this);
        LogUtils.d("main activity:" + activityName);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        // Data from the launching intent, such as a URI, is copied to the game activity so it
        // still arrives when this screen hands off.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            intent.setData(uri);
        }
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back in the game does not
        // return here.
        finish();
    }

    // 退出游戏
    private void userExitGame() {
        // finish is followed by System.exit(0), which ends the whole process instead of closing
        // only this activity.
        finish();
        System.exit(0);
    }

    private final int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied on every focus change, whether focus is gained or lost, so bars
        // hidden at start stay hidden after a dialog closes.
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
