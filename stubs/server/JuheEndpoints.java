package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the aggregation SDK's part of the back end (a game's server, not part of this project):
 * init config (from config.json beside this file), the test channel's accounts, the aggregation login,
 * user info, real-name verification, the anti-addiction poll, orders, role reports and activity links.
 * State lives in memory for the server's life. Registered by one line in {@link SdkServer}'s constructor.
 */
public class JuheEndpoints {

    public static final String CONFIG = "stubs/server/config.json";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static JSONObject config;
    /** The running instance: the ralvenor channel's endpoints share its users and accounts. */
    static JuheEndpoints instance;

    private final SdkServer server;
    final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> channelUsers = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    /** The init config the server answers; a test may change a switch in it. */
    public static JSONObject config() {
        return config.optJSONObject("init");
    }

    public static void register(SdkServer s) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8);
            config = new JSONObject(text.replace("${server}", s.baseUrl()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JuheEndpoints j = new JuheEndpoints(s);
        instance = j;
        s.route("/api/config", p -> SdkServer.ok(config()));
        s.route("/ralvenor/account/register", j::register);
        s.route("/ralvenor/account/login", j::accountLogin);
        s.route("/sdk/login", j::sdkLogin);
        s.route("/api/user/info", j::userInfo);
        s.route("/api/user/real_auth", j::realAuth);
        s.route("/api/user/addiction", p -> j.withUser(p, "token", u -> SdkServer.ok(j.play(u))));
        s.route("/sdk/pay", j::pay);
        s.route("/ralvenor/order/check", j::orderCheck);
        s.route("/api/role/report", j::roleReport);
        s.route("/api/act/link", j::actLink);
    }

    private JuheEndpoints(SdkServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ test channel accounts

    private JSONObject register(Map<String, String> p) {
        String account = p.getOrDefault("account", "");
        if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            return SdkServer.envelope(400, "账号和密码不能为空", "");
        }
        if (accounts.containsKey(account)) {
            return SdkServer.envelope(-1, "账号已存在", "");
        }
        JSONObject user = newUser(account, 0);
        accounts.put(account, SdkServer.json("password", p.get("password"), "user_id", user.optString("user_id")));
        return SdkServer.ok(SdkServer.json("user_id", user.optString("user_id"), "token", user.optString("token")));
    }

    private JSONObject accountLogin(Map<String, String> p) {
        JSONObject account = accounts.get(p.getOrDefault("account", ""));
        if (account == null) {
            return SdkServer.envelope(-1, "账号不存在", "");
        }
        if (!account.optString("password").equals(p.get("password"))) {
            return SdkServer.envelope(-2, "密码错误", "");
        }
        JSONObject user = users.get(account.optString("user_id"));
        SdkServer.put(user, "token", UUID.randomUUID().toString());
        return SdkServer.ok(SdkServer.json("user_id", user.optString("user_id"), "token", user.optString("token")));
    }

    // ------------------------------------------------------------------ aggregation login and user

    /** A channel's uid gets one user id; the test channel ("ralvenor") token is checked here. */
    private JSONObject sdkLogin(Map<String, String> p) {
        String sdk = p.getOrDefault("sdk", "");
        String uid = p.getOrDefault("uid", "");
        if (uid.isEmpty()) {
            return SdkServer.envelope(-1, "渠道用户不存在", "");
        }
        if ("ralvenor".equals(sdk)) {
            JSONObject channelUser = users.get(uid);
            if (channelUser == null || !channelUser.optString("token").equals(p.get("token"))) {
                return SdkServer.envelope(-3001, "渠道登录校验失败", "");
            }
        }
        int isNew = 0;
        String userId = channelUsers.get(sdk + ":" + uid);
        if (userId == null) {
            userId = newUser("玩家" + uid, 1).optString("user_id");
            channelUsers.put(sdk + ":" + uid, userId);
            isNew = 1;
        }
        JSONObject user = users.get(userId);
        SdkServer.put(user, "token", UUID.randomUUID().toString());
        return SdkServer.ok(SdkServer.json("user_id", Long.parseLong(userId), "token", user.optString("token"),
                "is_new", isNew, "nick", user.optString("nick")));
    }

    private JSONObject userInfo(Map<String, String> p) throws Exception {
        return withUser(p, "token", u -> {
            String id = u.optString("user_id");
            JSONObject gameAccount = SdkServer.json("id", id, "account_sign", md5(id + ":" + u.optString("token")));
            // name: the account name (an account user's nick); a phone user's phone is bound
            return SdkServer.ok(SdkServer.json("user_id", id, "nick", u.optString("nick"), "reg_sdk_id", u.optInt("reg_sdk_id"),
                    "real_auth", u.optInt("real_auth"), "list", new JSONArray().put(gameAccount), "name", u.optString("nick"),
                    "phone", u.optString("phone"), "phone_bind", u.has("phone") ? 1 : 0));
        });
    }

    /** Checks the name and the ID number (format, birth date, check digit); adults get real_auth 1, minors 2. */
    private JSONObject realAuth(Map<String, String> p) throws Exception {
        return withUser(p, "token", u -> {
            String id = p.getOrDefault("id_num", "").toUpperCase();
            if (p.getOrDefault("real_name", "").trim().isEmpty()) {
                return SdkServer.envelope(400, "请输入真实姓名", "");
            }
            LocalDate birth;
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (Exception e) {
                birth = null;
            }
            if (!id.matches("\\d{17}[\\dX]") || birth == null || id.charAt(17) != checkDigit(id)) {
                return SdkServer.envelope(400, "身份证号码校验失败", "");
            }
            int age = Period.between(birth, LocalDate.now(ZONE)).getYears();
            SdkServer.put(u, "real_auth", age >= 18 ? 1 : 2);
            JSONObject play = play(u);
            return SdkServer.ok(SdkServer.json("real_auth", u.optInt("real_auth"),
                    "game_time_status", play.optInt("status"), "game_time_limit", play.optLong("game_time_limit")));
        });
    }

    /**
     * Anti-addiction rule: adults play freely; minors only on Friday, Saturday and Sunday from 20:00 to 21:00.
     * status 1 means the user may play, game_time_limit is the seconds left.
     */
    private JSONObject play(JSONObject user) {
        int realAuth = user.optInt("real_auth");
        if (realAuth == 0) {
            return SdkServer.json("status", 0, "game_time_limit", 0, "msg", "请先完成实名认证");
        }
        if (realAuth != 2) {
            return SdkServer.json("status", 1, "game_time_limit", 24 * 3600, "msg", "");
        }
        LocalDateTime now = LocalDateTime.now(ZONE);
        DayOfWeek day = now.getDayOfWeek();
        boolean playDay = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        if (playDay && now.getHour() == 20) {
            long left = 3600 - now.getMinute() * 60L - now.getSecond();
            return SdkServer.json("status", 1, "game_time_limit", left, "msg", "您今日剩余游戏时间" + (left / 60 + 1) + "分钟");
        }
        return SdkServer.json("status", 0, "game_time_limit", 0,
                "msg", "根据国家防沉迷规定，未成年人仅可在周五、周六、周日20时至21时进行游戏，当前为非游戏时间");
    }

    // ------------------------------------------------------------------ orders, roles, activities

    /** Creates an unpaid order; pay_param tells the channel where its cashier page is. */
    private JSONObject pay(Map<String, String> p) throws Exception {
        return withUser(p, "token", u -> {
            int price = Integer.parseInt(p.getOrDefault("price", "0"));
            if (price <= 0) {
                return SdkServer.envelope(-4001, "订单金额错误", "");
            }
            String pfOrderId = "TZ" + ids.incrementAndGet();
            orders.put(pfOrderId, server.createOrder(pfOrderId, price, u.optString("user_id")));
            JSONObject params = SdkServer.json("pf_order_id", pfOrderId, "order_id", p.get("order_id"), "price", price,
                    "goods_name", p.get("goods_name"), "goods_desc", p.get("goods_desc"));
            return SdkServer.ok(SdkServer.json("pay_param",
                    SdkServer.json("url", server.baseUrl() + "/ralvenor/cashier.html", "params", params)));
        });
    }

    private JSONObject orderCheck(Map<String, String> p) {
        JSONObject order = orders.get(p.getOrDefault("pf_order_id", ""));
        return order == null ? SdkServer.envelope(404, "订单不存在", "") : SdkServer.ok(order);
    }

    private JSONObject roleReport(Map<String, String> p) throws Exception {
        return withUser(p, "token", u -> {
            JSONObject role = SdkServer.json("role_id", p.get("role_id"), "role_name", p.get("role_nick"),
                    "level", p.get("level"), "server_id", p.get("server_id"));
            SdkServer.put(u, "role", role);
            return SdkServer.ok(role);
        });
    }

    /** The page of an activity (questionnaire, customer service) named by the game's sdk_params, or by its target_type. */
    private JSONObject actLink(Map<String, String> p) throws Exception {
        String param = p.getOrDefault("param", "");
        JSONObject activities = config.optJSONObject("activities");
        JSONObject act = activities.optJSONObject(param);
        if (act == null && param.startsWith("{")) {
            int type = new JSONObject(param).optInt("target_type");
            for (java.util.Iterator<String> names = activities.keys(); act == null && names.hasNext(); ) {
                JSONObject a = activities.getJSONObject(names.next());
                act = a.optInt("target_type") == type ? a : null;
            }
        }
        return act == null ? SdkServer.envelope(404, "活动不存在", "") : SdkServer.ok(act);
    }

    // ------------------------------------------------------------------ helpers

    private interface UserAnswer {
        JSONObject answer(JSONObject user) throws Exception;
    }

    private JSONObject withUser(Map<String, String> p, String tokenKey, UserAnswer answer) throws Exception {
        JSONObject user = users.get(p.getOrDefault("user_id", ""));
        if (user == null || !user.optString("token").equals(p.get(tokenKey))) {
            return SdkServer.envelope(-3001, "登录已失效，请重新登录", "");
        }
        return answer.answer(user);
    }

    JSONObject newUser(String nick, int regSdkId) {
        String id = String.valueOf(ids.incrementAndGet());
        JSONObject user = SdkServer.json("user_id", id, "token", UUID.randomUUID().toString(), "nick", nick,
                "reg_sdk_id", regSdkId, "real_auth", 0);
        users.put(id, user);
        return user;
    }

    /** GB 11643 check digit of an 18-digit ID number. */
    public static char checkDigit(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11);
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
