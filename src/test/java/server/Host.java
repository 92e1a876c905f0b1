package server;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android plays it: starts the manifest's launcher activity, and each activity of
 * this app that a running one starts, and reports what the app shows.
 */
public final class Host {

    private Host() {
    }

    /** The runtime permissions the ralvenor channel asks for at init (assets tzsdk/info/permission_config.json). */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * The SDK singletons outlive a test: let the next activity be the one they hold (fields nulled as before init,
     * no session, no float ball, no pending permission request, no TapTap account). The user granted the channel's permissions at an
     * earlier start, so init asks for none (a test of the request denies them first).
     */
    public static void freshSdk() {
        try {
            clear(com.ralvenor.common.juhesdk.GameSdk.getInstance(), "mActivity");
            clear(com.ralvenor.common.juhesdk.GameSdk.getInstance(), "contextWeakReference");
            clear(com.ralvenor.common.juhesdk.GameSdk.getInstance(), "channel");
            clear(com.ralvenor.platform.TZGamePlatform.getInstance(), "mActivity");
            // 支付防重点击的时间戳：新进程里为 0
            Object platform = com.ralvenor.platform.TZGamePlatform.getInstance();
            field(platform, "lastPayTime").setLong(platform, 0L);
            com.ralvenor.common.juhesdk.module.login.AddictionManager.getInstance().stopAddictionTask();
            com.ralvenor.channel.ralvenor.module.floatview.FloatViewManager.getInstance().destroy();
            Object permissions = com.ralvenor.channel.ralvenor.module.common.PermissionManager.getInstance();
            clear(permissions, "permissionTipsDialog");
            ((List<?>) field(permissions, "permissionLists").get(permissions)).clear();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            com.ralvenor.channel.ralvenor.module.Global.getInstance().setIsLogin(false);
            // 本机没有登录的 TapTap 账号
            clear(com.ralvenor.common.plugin.TapTapSdk.getInstance(), "account");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs this test on the named channel (manifest meta-data TZ_CHANNEL, for this test only); call after freshSdk. */
    public static void channel(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("TZ_CHANNEL", "@" + name);
    }

    private static void clear(Object target, String field) throws ReflectiveOperationException {
        field(target, field).set(target, null);
    }

    private static java.lang.reflect.Field field(Object target, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    /** Starts the launcher; returns the activity on top once the app has settled. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        return start(main.setClassName(main.getPackage(), launchers.get(0).activityInfo.name));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return next(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity shows something or starts another of this app's activities, which is then started. */
    public static Activity next(Activity activity) {
        Await.until(() -> shown(activity) != null || shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && activity.getPackageName().equals(next.getComponent().getPackageName())) {
            return start(next);
        }
        return activity;
    }

    /** What the app shows: the game page it loaded, a dialog, or a toast; null while nothing yet. */
    public static String shown(Activity activity) {
        android.webkit.WebView web = activity.findViewById(activity.getResources()
                .getIdentifier("webview", "id", activity.getPackageName()));
        if (web != null) {
            ShadowWebView shadow = shadowOf(web);
            if (shadow.getLastLoadedUrl() != null && !shadow.getLastLoadedUrl().startsWith("javascript:")) {
                return "game page: " + shadow.getLastLoadedUrl();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return "dialog: " + dialog.getClass().getName() + " " + texts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            return "toast: " + ShadowToast.getTextOfLatestToast();
        }
        return null;
    }

    private static String texts(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }

    /** A view of a dialog, looked up by name as the code does. */
    public static android.view.View view(Dialog dialog, String id) {
        return dialog.findViewById(com.ralvenor.common.utils.LayoutUtil.getIdByName(id, "id", dialog.getContext()));
    }

    public static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
        Await.until(() -> true);
    }

    public static void tap(android.view.View view) {
        view.performClick();
        Await.until(() -> true);
    }

    /** What a browser or a WebView gets for a page that the app opens: its HTTP status. */
    public static int status(String url) throws java.io.IOException {
        return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode();
    }

    /** The game page's message to the shell, as window.WebViewJavascriptBridge.postMessage(json). */
    public static void post(android.webkit.WebView web, String action, Object data, String callbackFunName) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, new org.json.JSONObject().put("action", action).put("data", data)
                .put("callbackFunName", callbackFunName).toString());
        Await.until(() -> true);
    }

    /** Waits for the shell to run javascript:fn("...") on the page; returns that string argument. */
    public static String jsArg(android.webkit.WebView web, String fn) throws Exception {
        String call = "javascript:" + fn + "(";
        Await.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(call));
        String url = shadowOf(web).getLastLoadedUrl();
        return new org.json.JSONArray("[" + url.substring(call.length(), url.length() - 1) + "]").getString(0);
    }
}
