/*
 * Holds the login session plus switch and config values sent by the server, in one lazily created
 * instance that other code reads and writes through plain getters and setters. Some int flags from
 * the server become booleans on the way in or out, and only the value 1 counts as on. Each field
 * keeps its initial value until its setter runs. Only creation of the instance is synchronized. No
 * field access is.
 */
package com.ralvenor.channel.ralvenor.module;

import org.json.JSONArray;
import org.json.JSONObject;

public class Global {
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile Global global = null;

    private boolean isLogin;
    private String child_agreement_url;
    private String privacy_agreement_url;
    private String register_agreement_url;
    private String user_center;
    /**
     * Starts true, so fast login counts as enabled until setFastLoginStatus or
     * setAndroid_fast_login stores a value.
     */
    private boolean fast_login_status = true;
    private String token;
    private String userName;
    private String nick;
    private String userID;
    private String phone;
    private String sdkType;
    /**
     * Int fields with no initialiser start at 0, and booleans start at false, until a setter runs.
     * A 0 read here therefore cannot be told apart from a 0 the server actually sent.
     */
    private int agreement_status;
    private int show_agreement;
    private int regSdkId;
    private int isNew;
    private String kf_detail;
    private String customer_cp_content;
    private int show_wx;
    private int accpwd_reg;
    private int accpwd_status;
    private boolean isXfqOpen;
    private int real_auth;
    private int xfq_lb;
    private int xfq_kf;
    private int xfq_zx;
    private int xfq_zh;
    private String xfq_zydz;
    private JSONArray links;
    private String pay_url;
    /**
     * Unlike the other String fields, these start as empty strings. Their getters return "" rather
     * than null before any setter runs.
     */
    private String ydToken = "";
    private String role_id = "";
    private String allConfig = "";
    private String yxConfig = "";
    /**
     * pqm starts at -1 and ia at 0. Both keep these values until setPqm or setIa runs.
     */
    private int pqm = -1;
    private int ia = 0;
    /**
     * canLogout starts true and view_status starts at 1. Both stay that way until their setters
     * overwrite them.
     */
    private boolean canLogout = true;
    private int view_status = 1;
    private int autoTime = 0;
    private JSONArray thirdLoginMethods;
    private String oaid_two = "";
    private boolean isAutoLogin = false;
    private String wxLoginUI = "";
    private boolean isRoleLogin = false;
    private JSONObject userInfo;
    private String tz_account_id;
    private JSONObject weixin_pop;
    private String cancellation_tips;
    private JSONObject skin_config;
    private int must_update;
    private String must_update_msg;
    private String must_update_url;
    private int preventionAddiction;
    private String real_auth_msg;

    /**
     * Double-checked locking. The first check, outside the lock, skips locking once the instance
     * exists. The second check, inside the lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static Global getInstance() {
        if (global == null) {
            synchronized (Global.class) {
                if (global == null) {
                    global = new Global();
                }
            }
        }
        return global;
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    /**
     * isLogin stays false from the field default until this is called with true.
     */
    public void setIsLogin(boolean login) {
        this.isLogin = login;
    }

    public String getChild_agreement_url() {
        return child_agreement_url;
    }

    public void setChild_agreement_url(String child_agreement_url) {
        this.child_agreement_url = child_agreement_url;
    }

    public String getPrivacy_agreement_url() {
        return privacy_agreement_url;
    }

    public void setPrivacy_agreement_url(String privacy_agreement_url) {
        this.privacy_agreement_url = privacy_agreement_url;
    }

    public String getRegister_agreement_url() {
        return register_agreement_url;
    }

    public void setRegister_agreement_url(String register_agreement_url) {
        this.register_agreement_url = register_agreement_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRegSdkId() {
        return regSdkId;
    }

    public void setRegSdkId(int regSdkId) {
        this.regSdkId = regSdkId;
    }

    public String getKf_detail() {
        return kf_detail;
    }

    public void setKf_detail(String kf_detail) {
        this.kf_detail = kf_detail;
    }

    public String getCustomer_cp_content() {
        return customer_cp_content;
    }

    public void setCustomer_cp_content(String customer_cp_content) {
        this.customer_cp_content = customer_cp_content;
    }

    public int getAccpwd_reg() {
        return accpwd_reg;
    }

    public void setAccpwd_reg(int accpwd_reg) {
        this.accpwd_reg = accpwd_reg;
    }

    public int getAccpwd_status() {
        return accpwd_status;
    }

    public void setAccpwd_status(int accpwd_status) {
        this.accpwd_status = accpwd_status;
    }

    public int getShow_wx() {
        return show_wx;
    }

    public void setShow_wx(int show_wx) {
        this.show_wx = show_wx;
    }

    public int getAgreement_status() {
        return agreement_status;
    }

    public void setAgreement_status(int agreement_status) {
        this.agreement_status = agreement_status;
    }

    public int getShow_agreement() {
        return show_agreement;
    }

    public void setShow_agreement(int show_agreement) {
        this.show_agreement = show_agreement;
    }

    public boolean isXfqOpen() {
        return isXfqOpen;
    }

    public void setXfqStatus(int xfqStatus) {
        // Only a boolean is kept, not the raw int. A value of 1 opens it, and 0 or any other code,
        // such as 2, closes it.
        isXfqOpen = xfqStatus == 1;
    }

    public String getXfq_zydz() {
        return xfq_zydz;
    }

    public void setXfq_zydz(String xfq_zydz) {
        this.xfq_zydz = xfq_zydz;
    }

    public JSONArray getLinks() {
        return links;
    }

    /**
     * Stores the caller's JSONArray reference as given, so later changes the caller makes to that
     * array show through getLinks. setThirdLoginMethods behaves the same way.
     */
    public void setLinks(JSONArray links) {
        this.links = links;
    }

    public String getYdToken() {
        return ydToken;
    }

    public void setYdToken(String ydToken) {
        this.ydToken = ydToken;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getYxConfig() {
        return yxConfig;
    }

    public void setYxConfig(String yxConfig) {
        this.yxConfig = yxConfig;
    }

    public int getPqm() {
        return pqm;
    }

    public void setPqm(int pqm) {
        this.pqm = pqm;
    }

    public void setIa(int ia) {
        this.ia = ia;
    }

    public int getIa() {
        return ia;
    }

    public boolean isCanLogout() {
        return canLogout;
    }

    public void setCanLogout(boolean canLogout) {
        this.canLogout = canLogout;
    }

    public boolean isFastLoginStatus() {
        return fast_login_status;
    }

    public void setFastLoginStatus(boolean status) {
        fast_login_status = status;
    }

    public String getPayUrl() {
        return pay_url;
    }

    public void setPayUrl(String url) {
        pay_url = url;
    }

    public void setUserCenter(String url){
        this.user_center = url;
    }

    public String getUserCenter() {
        return user_center;
    }

    public int getXfq_kf() {
        return xfq_kf;
    }

    public void setXfq_kf(int xfq_kf) {
        this.xfq_kf = xfq_kf;
    }

    public int getXfq_lb() {
        return xfq_lb;
    }

    public void setXfq_lb(int xfq_lb) {
        this.xfq_lb = xfq_lb;
    }

    public int getXfq_zh() {
        return xfq_zh;
    }

    public void setXfq_zh(int xfq_zh) {
        this.xfq_zh = xfq_zh;
    }

    public int getXfq_zx() {
        return xfq_zx;
    }

    public void setXfq_zx(int xfq_zx) {
        this.xfq_zx = xfq_zx;
    }

    public void setViewStatus(int status) {
        this.view_status = status;
    }

    public int getViewStatus() {
        return this.view_status;
    }

    public void setAutoTime(int autoTime) {
        this.autoTime = autoTime;
    }

    public int getAutoTime() {
        return this.autoTime;
    }

    public void setThirdLoginMethods(JSONArray array) {
        this.thirdLoginMethods = array;
    }

    public JSONArray getThirdLoginMethods() {
        return this.thirdLoginMethods;
    }

    public void setWxLoginUI(String wxLoginUI) {
        this.wxLoginUI = wxLoginUI;
    }

    public String getWxLoginUI() {
        return this.wxLoginUI;
    }

    public boolean isRoleLogin() {
        return isRoleLogin;
    }

    public void setRoleLogin(boolean roleLogin) {
        isRoleLogin = roleLogin;
    }

    public void saveUserInfo(JSONObject info) {
        // Keeps the JSONObject reference itself, so changes the caller makes to it afterwards are
        // seen by getUserInfo. setWeixinPop and setSkinConfig store their objects the same way.
        userInfo = info;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setTzAccountId(String accountId) {
        this.tz_account_id = accountId;
    }

    public String getTzAccountId() {
        return this.tz_account_id;
    }

    public void setWeixinPop(JSONObject popConfig) {
        this.weixin_pop = popConfig;
    }

    public JSONObject getWeixinPop() {
        return this.weixin_pop;
    }

    public String getCancellation_tips() {
        return cancellation_tips;
    }

    public void setCancellation_tips(String cancellation_tips) {
        this.cancellation_tips = cancellation_tips;
    }

    public void setSkinConfig(JSONObject config) {
        this.skin_config = config;
    }

    public JSONObject getSkinConfig() {
        return skin_config;
    }

    public String getAllConfig() {
        return allConfig;
    }

    public void setAllConfig(String allConfig) {
        this.allConfig = allConfig;
    }

    public boolean isMustUpdate() {
        // setMustUpdate stores the raw int and this only compares it. A forced update is reported
        // only for 1, and 0, -1 or any other code reads as false.
        return must_update == 1;
    }

    public void setMustUpdate(int must_update) {
        this.must_update = must_update;
    }

    public String getMustUpdateMsg() {
        return must_update_msg;
    }

    public void setMustUpdateMsg(String must_update_msg) {
        this.must_update_msg = must_update_msg;
    }

    public String getMustUpdateUrl() {
        return must_update_url;
    }

    public void setMustUpdateUrl(String must_update_url) {
        this.must_update_url = must_update_url;
    }

    /** 防沉迷开关（switch_config.real_auth），0 为关闭 */
    public int getPreventionAddiction() {
        return preventionAddiction;
    }

    public void setPreventionAddiction(int preventionAddiction) {
        this.preventionAddiction = preventionAddiction;
    }

    /** 用户实名状态：0 未实名，4 免防沉迷校验 */
    public int getReal_auth() {
        return real_auth;
    }

    public void setReal_auth(int real_auth) {
        this.real_auth = real_auth;
    }

    public String getReal_auth_msg() {
        return real_auth_msg;
    }

    public void setReal_auth_msg(String real_auth_msg) {
        this.real_auth_msg = real_auth_msg;
    }

    public void setAndroid_fast_login(int status) {
        // Writes the same field as setFastLoginStatus but takes an int: 1 enables fast login and
        // anything else disables it. Whichever of the two setters runs last decides the value.
        fast_login_status = status == 1;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
