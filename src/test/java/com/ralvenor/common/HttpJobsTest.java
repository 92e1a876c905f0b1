package com.ralvenor.common;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.http.client.TZHttpClient;

import android.net.Uri;

import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.utils.NetChangeReceiver;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Await;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkLogReachesServerWithButtonAndCommonParams() {
        int before = server.requests("/log/button/click").size();
        TZHttpManager.getInstance().sdkLog(app, 3001, "ext-text");
        Await.until(() -> server.requests("/log/button/click").size() > before);
        List<Map<String, String>> logs = server.requests("/log/button/click");
        Map<String, String> log = logs.get(logs.size() - 1);
        assertEquals("android_unify_3001", log.get("button_id"));
        assertEquals("ext-text", log.get("ext"));
        assertEquals("10001", log.get("app_id"));
        assertEquals("android", log.get("platform"));
        assertFalse(log.get("uuid").isEmpty());
    }

    private Map<String, String> last(String path) {
        List<Map<String, String>> all = server.requests(path);
        return all.get(all.size() - 1);
    }

    @Test
    public void ttReportSendsDeviceIdsAndLogsTheAnswer() {
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        int before = server.requests("/log/tt").size();
        TZHttpManager.getInstance().ttRequest(app);
        // 应答（带 android_id）记入 986；其他测试的初始化也会上报 TT，按本次的 android_id 找
        Await.until(() -> server.requests("/log/button/click").stream().anyMatch(l -> "android_unify_986".equals(l.get("button_id"))
                && l.get("ext").contains("a1b2c3")));
        Map<String, String> tt = server.requests("/log/tt").stream().skip(before)
                .filter(r -> "a1b2c3".equals(r.get("android_id"))).findFirst().get();
        assertEquals("10001", tt.get("game_id"));
        assertTrue(tt.containsKey("mac") && tt.containsKey("oaid"));
    }

    @Test
    public void transferInfoAnswersTheServersMethod() throws Exception {
        ResponseData gzh = TZHttpManager.getInstance().getTransferInfo(app, "T100", "", "release");
        assertEquals(200, gzh.getStatus());
        JSONObject data = new JSONObject(gzh.getData());
        assertEquals("gzh", data.getString("method"));
        assertEquals("T100", data.getJSONObject("param").getString("bind_code"));
        ResponseData sp = TZHttpManager.getInstance().getTransferInfo(app, "T101", "pages/cash", "release");
        assertEquals("pages/cash", new JSONObject(sp.getData()).getJSONObject("param").getString("url"));
        assertEquals(400, TZHttpManager.getInstance().getTransferInfo(app, "", "", "").getStatus());
    }

    @Test
    public void orderCheckIsUnpaidUntilMarkedPaid() throws Exception {
        server.createOrder("O-check", 600, "u1");
        AtomicReference<ResponseData> answer = new AtomicReference<>();
        TZHttpClient.OpenCallBack cb = new TZHttpClient.OpenCallBack() {
            public void onSuccess(ResponseData data) { answer.set(data); }
            public void onFail(int code, String msg) { answer.set(new ResponseData(code, msg, "", "")); }
        };
        TZHttpManager.getInstance().orderCheck(app, "O-check", cb);
        Await.until(() -> answer.get() != null);
        assertEquals(0, new JSONObject(answer.get().getData()).getInt("status"));
        server.markPaid("O-check", true);
        answer.set(null);
        TZHttpManager.getInstance().orderCheck(app, "O-check", cb);
        Await.until(() -> answer.get() != null);
        JSONObject paid = new JSONObject(answer.get().getData());
        assertEquals(1, paid.getInt("status"));
        assertEquals(600, paid.getInt("price"));
        assertEquals(1, paid.getInt("is_report"));
        assertEquals(404, TZHttpManager.getInstance().orderCheck(app, "missing").getStatus());
    }

    @Test
    public void roamingAndHspaMobileNetworksCountAsConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", NetChangeReceiver.getNetWorkState(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        assertEquals("3G", NetChangeReceiver.getNetWorkState(app));
    }

    private String upload(File file) {
        AtomicReference<String> result = new AtomicReference<>();
        TZHttpManager.getInstance().uploadMedia(app, Uri.fromFile(file), new JSONObject(), new TzCallback<String>() {
            public void onSuccess(String data) { result.set("ok:" + data); }
            public void onFail(int code, String message) { result.set("fail:" + message); }
        });
        Await.until(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void uploadCompressesPickedImageUnderOneMegabyte() throws Exception {
        BufferedImage noise = new BufferedImage(1600, 1600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < 1600; y++) for (int x = 0; x < 1600; x++) noise.setRGB(x, y, random.nextInt());
        File big = File.createTempFile("album", ".png");
        javax.imageio.ImageIO.write(noise, "png", big);
        assertTrue(big.length() > 1024 * 1024);

        String ok = upload(big);
        assertTrue(ok, ok.startsWith("ok:"));
        JSONObject result = new JSONObject(ok.substring(3));
        assertEquals(1, result.getInt("resultCode"));
        assertTrue(result.getInt("size") <= 1024 * 1024);
        assertEquals("1", last("/policy_center/check_img_upload").get("media_type"));

        File text = File.createTempFile("album", ".jpg");
        Files.write(text.toPath(), "not an image".getBytes());
        assertEquals("fail:图片无法识别，请重新选择", upload(text));
    }
}
