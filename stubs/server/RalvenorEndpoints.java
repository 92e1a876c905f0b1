package server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ralvenor channel's part of the back end (a game's server, not part of this project):
 * SMS codes (kept here and printed, as the message the phone would get), SMS login, phone + password and
 * saved-phone logins, WeChat and TapTap logins, and the password reset (the account's bound phone, its code,
 * the new password).
 * Users and accounts are the aggregation stand-in's ({@link JuheEndpoints}), so the aggregation login
 * checks these users' tokens and account login finds a reset password. A phone user's account is its
 * phone number. Registered by one line in {@link SdkServer}'s constructor.
 */
public final class RalvenorEndpoints {

    static final int RESEND_SECONDS = 60;
    static final long CODE_MILLIS = 5 * 60 * 1000;

    private static final Map<String, String> inbox = new ConcurrentHashMap<>();

    private final JuheEndpoints juhe = JuheEndpoints.instance;
    private final Map<String, String> phoneUsers = new ConcurrentHashMap<>();
    private final Map<String, String> thirdUsers = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private RalvenorEndpoints() {
    }

    public static void register(SdkServer s) {
        RalvenorEndpoints r = new RalvenorEndpoints();
        s.route("/ralvenor/sms/send", p -> r.sendCode("login", p.getOrDefault("phone", "")));
        s.route("/ralvenor/sms/login", r::smsLogin);
        s.route("/ralvenor/phone/login", r::phoneLogin);
        s.route("/ralvenor/phone/token_login", r::tokenLogin);
        s.route("/ralvenor/wx/login", p -> r.thirdLogin("微信用户", p.getOrDefault("code", "")));
        s.route("/ralvenor/tap/login", p -> r.thirdLogin("TapTap用户", p.getOrDefault("kid", "")));
        s.route("/ralvenor/find_pwd/account", r::boundPhone);
        s.route("/ralvenor/find_pwd/sms", r::findPwdCode);
        s.route("/ralvenor/find_pwd/check", r::findPwdCheck);
        s.route("/ralvenor/find_pwd/reset", r::resetPassword);
    }

    /** The last SMS the stand-in sent to this phone, as the phone would show it. */
    public static String smsTo(String phone) {
        return inbox.get(phone);
    }

    /** Codes are kept per use (login, find_pwd), as an SMS service keeps them per template. */
    private JSONObject sendCode(String use, String phone) {
        if (!phone.matches("1\\d{10}")) {
            return SdkServer.envelope(2005, "手机号格式错误", "");
        }
        JSONObject sent = codes.get(use + ":" + phone);
        long wait = sent == null ? 0 : RESEND_SECONDS - (System.currentTimeMillis() - sent.optLong("at")) / 1000;
        if (wait > 0) {
            return SdkServer.envelope(-7003, "验证码发送过于频繁，请" + wait + "秒后再试", SdkServer.json("limit_second", wait));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(use + ":" + phone, SdkServer.json("code", code, "at", System.currentTimeMillis()));
        String sms = "【天宗游戏】您的验证码为" + code + "，5分钟内有效，请勿泄露给他人。";
        inbox.put(phone, sms);
        System.out.println("SMS to " + phone + ": " + sms);
        return SdkServer.envelope(200, "验证码已发送", SdkServer.json("limit_second", RESEND_SECONDS));
    }

    /** A code is good once, within its time. */
    private boolean useCode(String use, String phone, String code) {
        JSONObject sent = codes.get(use + ":" + phone);
        if (sent == null || sent.optBoolean("used") || !sent.optString("code").equals(code)
                || System.currentTimeMillis() - sent.optLong("at") > CODE_MILLIS) {
            return false;
        }
        SdkServer.put(sent, "used", true);
        return true;
    }

    private JSONObject smsLogin(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!useCode("login", phone, p.getOrDefault("code", ""))) {
            return SdkServer.envelope(-7001, "验证码错误或已失效", "");
        }
        boolean isNew = !phoneUsers.containsKey(phone);
        if (isNew) {
            JSONObject user = juhe.newUser(mask(phone), 2);
            SdkServer.put(user, "phone", phone);
            phoneUsers.put(phone, user.optString("user_id"));
        }
        JSONObject user = juhe.users.get(phoneUsers.get(phone));
        SdkServer.put(user, "token", UUID.randomUUID().toString());
        return loginAnswer(user, phone, isNew ? 1 : 0);
    }

    private JSONObject phoneLogin(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        JSONObject account = juhe.accounts.get(phone);
        if (!phoneUsers.containsKey(phone) || account == null
                || !account.optString("password").equals(p.getOrDefault("password", ""))) {
            return SdkServer.envelope(-2, "手机号或密码错误", "");
        }
        JSONObject user = juhe.users.get(phoneUsers.get(phone));
        SdkServer.put(user, "token", UUID.randomUUID().toString());
        return loginAnswer(user, phone, 0);
    }

    /** A saved phone login: the token the phone's last login gave. */
    private JSONObject tokenLogin(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        JSONObject user = phoneUsers.containsKey(phone) ? juhe.users.get(phoneUsers.get(phone)) : null;
        if (user == null || !user.optString("token").equals(p.get("token"))) {
            return SdkServer.envelope(-3001, "登录已失效，请重新登录", "");
        }
        return loginAnswer(user, phone, 0);
    }

    /** WeChat's code, or TapTap's kid, stands for one user of that service: the first login creates the user. */
    private JSONObject thirdLogin(String nick, String key) {
        boolean isNew = !thirdUsers.containsKey(nick + ":" + key);
        String userId = thirdUsers.computeIfAbsent(nick + ":" + key, k -> juhe.newUser(nick, 0).optString("user_id"));
        JSONObject user = juhe.users.get(userId);
        SdkServer.put(user, "token", UUID.randomUUID().toString());
        return loginAnswer(user, "", isNew ? 1 : 0);
    }

    private JSONObject boundPhone(Map<String, String> p) {
        String account = p.getOrDefault("account", "");
        if (phoneUsers.containsKey(account)) {
            return SdkServer.ok(SdkServer.json("account", account, "phone_mask", mask(account)));
        }
        return SdkServer.envelope(-1, juhe.accounts.containsKey(account) ? "该账号未绑定手机号，请联系客服" : "账号不存在", "");
    }

    private JSONObject findPwdCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!phoneUsers.containsKey(phone) || !phone.equals(p.get("account"))) {
            return SdkServer.envelope(-1, "手机号与账号绑定的手机号不一致", "");
        }
        return sendCode("find_pwd", phone);
    }

    private JSONObject findPwdCheck(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!phoneUsers.containsKey(phone) || !useCode("find_pwd", phone, p.getOrDefault("code", ""))) {
            return SdkServer.envelope(-7001, "验证码错误或已失效", "");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(phone, session);
        return SdkServer.ok(SdkServer.json("sms_session", session));
    }

    private JSONObject resetPassword(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        String password = p.getOrDefault("password", "");
        if (!phone.equals(p.get("account")) || !sessions.remove(phone, p.getOrDefault("sms_session", ""))) {
            return SdkServer.envelope(-1, "验证已失效，请重新验证手机号", "");
        }
        if (password.length() < 6 || password.length() > 16) {
            return SdkServer.envelope(-1, "请输入6-16位密码", "");
        }
        juhe.accounts.put(phone, SdkServer.json("password", password, "user_id", phoneUsers.get(phone)));
        return SdkServer.ok("");
    }

    private static JSONObject loginAnswer(JSONObject user, String phone, int isNew) {
        return SdkServer.ok(SdkServer.json("user_id", user.optString("user_id"), "token", user.optString("token"),
                "phone", phone, "is_new", isNew));
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
