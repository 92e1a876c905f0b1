package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in server part: the privacy guide's config (/api/config2), for com.ralvenor.common.activity.UserGuideActivity.
 * The config (agreements, permissions, the think-again tips and `ia`) is the data file guide_config.json beside this file;
 * agreement links are made absolute on this server.
 */
public final class GuideEndpoints {

    static final String DATA = "stubs/server/guide_config.json";
    /** The answer's data when a test sets one; else {"config": the data file}. */
    public static JSONObject data;

    private GuideEndpoints() {
    }

    public static void register(SdkServer s) {
        s.route("/api/config2", p -> config(s, p));
    }

    private static JSONObject config(SdkServer s, Map<String, String> p) throws Exception {
        if (p.getOrDefault("app_id", "").isEmpty()) {
            return SdkServer.envelope(400, "缺少app_id", "");
        }
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        JSONArray agreements = config.getJSONArray("agreements");
        for (int i = 0; i < agreements.length(); i++) {
            JSONObject a = agreements.getJSONObject(i);
            a.put("url", s.baseUrl() + a.getString("url"));
        }
        return SdkServer.ok(data != null ? data : SdkServer.json("config", config));
    }
}
