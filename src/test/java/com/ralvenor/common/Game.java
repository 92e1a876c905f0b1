package com.ralvenor.common;

import android.app.Dialog;

import com.ralvenor.common.activity.MainActivity;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.platform.TZGamePlatform;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Await;
import server.Host;
import server.JuheEndpoints;
import server.SdkServer;

/** The game: the demo screen, plus a listener that records what the SDK reports to the game ("init:1:msg"). */
class Game implements TZGameGlobalListener {

    final List<String> events = new CopyOnWriteArrayList<>();
    final SdkServer server;
    final MainActivity activity;

    private Game(boolean init) throws Exception {
        server = SdkServer.start();
        // 单例跨测试存活：让 SDK 拿到本测试的 Activity 和 Context
        Host.freshSdk();
        Host.channel("tianzongtest");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (init) {
            // 演示界面自己的初始化先完成（它的登录按钮要等初始化成功），再换成记录事件的监听
            java.lang.reflect.Field inited = MainActivity.class.getDeclaredField("isInitSuccess");
            inited.setAccessible(true);
            Await.until(() -> {
                try {
                    return inited.getBoolean(activity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            TZGamePlatform.getInstance().init(activity, null, this);
        }
    }

    /** The demo screen, initialised with this listener. */
    static Game start() throws Exception {
        Game game = new Game(true);
        game.take("init:1");
        return game;
    }

    /** The demo screen only. */
    static Game open() throws Exception {
        return new Game(false);
    }

    /** Waits for an event that starts with prefix and removes it. */
    String take(String prefix) {
        String[] found = new String[1];
        Await.until(() -> {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    events.remove(e);
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Login result data of the next onLoginResult(1). */
    JSONObject login() throws Exception {
        return new JSONObject(take("login:1:").substring("login:1:".length()));
    }

    /** Registers a new test-channel account through the login button; the login dialog is returned. */
    Dialog register(String account, String password) {
        Host.tap(activity.findViewById(R.id.btn_login));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.type(dialog, "edit_account", account);
        Host.type(dialog, "edit_pwd", password);
        Host.tap(Host.view(dialog, "reg_bt"));
        return dialog;
    }

    static JSONObject config(String section) {
        return JuheEndpoints.config().optJSONObject(section);
    }

    @Override
    public void onInitResult(int code, String msg) {
        events.add("init:" + code + ":" + msg);
    }

    @Override
    public void onLoginResult(int code, String msg) {
        events.add("login:" + code + ":" + msg);
    }

    @Override
    public void onPayResult(int code, String msg) {
        events.add("pay:" + code + ":" + msg);
    }

    @Override
    public void onLogOut() {
        events.add("logout");
    }

    @Override
    public void doExitGame() {
        events.add("exit");
    }
}
