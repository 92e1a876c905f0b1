/*
 * Applies the init response to the Global singleton and then reports the outcome to the caller's
 * listener. handleInitRsp first stores the whole raw payload, then parses it and hands its
 * "channel_info" and "switch_config" objects to setChannelInfo and setSwitchConfig. Those two
 * helpers copy individual keys into Global setters, or into SDKDataConfig for the load mode. A
 * parse failure stops the rest of the copying and takes the listener's failure path; otherwise the
 * success message is sent.
 */
package com.ralvenor.common.juhesdk.module.init;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.channel.ralvenor.module.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class InitHandler {

    public static void handleInitRsp(ResponseData data, TzCallback<String> listener) {

        //初始化全局单例对象global data
        Global.getInstance().setAllConfig(data.getData());
        // The raw payload is already stored by this point, so a JSONException here still leaves
        // setAllConfig applied while the field-level setters below are skipped.
        try {
            JSONObject initData = new JSONObject(data.getData());
            JSONObject channelData;
            JSONObject switchData;
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the section instead of throwing.
            if (!initData.isNull("channel_info")) {
                // getJSONObject throws JSONException if the value is present but not an object,
                // which sends the whole init to onFail with code 0.
                channelData = initData.getJSONObject("channel_info");
                setChannelInfo(channelData);
            }
            if (!initData.isNull("switch_config")) {
                switchData = initData.getJSONObject("switch_config");
                setSwitchConfig(switchData);
            }
        } catch (JSONException ex) {
            // Only one of onFail or onSuccess is reached per call, thanks to the return.
            listener.onFail(0, ex.getMessage());
            return;
        }

        listener.onSuccess("ralvenor sdk init success");
    }

    /**
     * Each key is copied only when present and non-null, so keys absent from this response leave
     * whatever Global held before untouched. The opt getters used here never throw, so nothing in
     * this method can trigger the caller's onFail.
     */
    private static void setChannelInfo(JSONObject data) {
        if (!data.isNull("child_agreement_url")) {
            Global.getInstance().setChild_agreement_url(data.optString("child_agreement_url"));
        }
        if (!data.isNull("privacy_agreement_url")) {
            Global.getInstance().setPrivacy_agreement_url(data.optString("privacy_agreement_url"));
        }
        if (!data.isNull("register_agreement_url")) {
            Global.getInstance().setRegister_agreement_url(data.optString("register_agreement_url"));
        }
        if (!data.isNull("kf_detail")) {
            Global.getInstance().setKf_detail(data.optString("kf_detail"));
        }
        if (!data.isNull("accpwd_reg")) {
            // optInt coerces numeric strings, so "1" and 1 both store 1; a non-numeric value
            // stores the default 0.
            Global.getInstance().setAccpwd_reg(data.optInt("accpwd_reg"));
        }
        if (!data.isNull("accpwd_status")) {
            Global.getInstance().setAccpwd_status(data.optInt("accpwd_status"));
        }
        if (!data.isNull("show_wx")) {
            Global.getInstance().setShow_wx(data.optInt("show_wx"));
        }
        if (!data.isNull("agreement_status")) {
            Global.getInstance().setAgreement_status(data.optInt("agreement_status"));
        }
        if (!data.isNull("show_agreement")) {
            Global.getInstance().setShow_agreement(data.optInt("show_agreement"));
        }

        if (!data.isNull("xfq_open")) {
            Global.getInstance().setXfqStatus(data.optInt("xfq_open"));
        }
        if (!data.isNull("xfq_zydz")) {
            Global.getInstance().setXfq_zydz(data.optString("xfq_zydz"));
        }
        //自定义域名
        if (!data.isNull("links")) {
            Global.getInstance().setLinks(data.optJSONArray("links"));
        }
        if (!data.isNull("game_ext")) {
            // optJSONObject yields null when "game_ext" is not an object, and the null checks then
            // skip it silently.
            JSONObject gameJson = data.optJSONObject("game_ext");
            if (gameJson != null) {
                JSONObject configJson = gameJson.optJSONObject("config");
                if (configJson != null) {
                    // Only the nested "config" object is kept, stored as its JSON text rather than
                    // as an object.
                    Global.getInstance().setYxConfig(configJson.toString());
                }
            }
        }
        if (!data.isNull("zfdz")) {
            Global.getInstance().setPayUrl(data.optString("zfdz"));
        }
        if (!data.isNull("yhzx_dz")) {
            Global.getInstance().setUserCenter(data.optString("yhzx_dz"));
        }
        if (!data.isNull("xfq_kf")) {
            Global.getInstance().setXfq_kf(data.optInt("xfq_kf"));
        }
        if (!data.isNull("xfq_lb")) {
            Global.getInstance().setXfq_lb(data.optInt("xfq_lb"));
        }
        if (!data.isNull("xfq_zh")) {
            Global.getInstance().setXfq_zh(data.optInt("xfq_zh"));
        }
        if (!data.isNull("xfq_zx")) {
            Global.getInstance().setXfq_zx(data.optInt("xfq_zx"));
        }
        if (!data.isNull("pri_rule")) {
            // The fallback of 1 only applies when the value can't be read as a number, for example
            // "pri_rule":"abc" stores 1.
            Global.getInstance().setViewStatus(data.optInt("pri_rule", 1));
        }
        if (!data.isNull("auto_login_ms")) {
            Global.getInstance().setAutoTime(data.optInt("auto_login_ms", 0));
        }
        if (!data.isNull("must_update")) {
            Global.getInstance().setMustUpdate(data.optInt("must_update", 0));
        }
        if (!data.isNull("must_update_msg")) {
            Global.getInstance().setMustUpdateMsg(data.optString("must_update_msg"));
        }
        if (!data.isNull("must_update_url")) {
            Global.getInstance().setMustUpdateUrl(data.optString("must_update_url"));
        }
        if (!data.isNull("load_model")) {
            // The load mode goes to SDKDataConfig together with the context from GameSdk rather
            // than to Global.
            SDKDataConfig.setGameLoadMode(GameSdk.getInstance().getContext(), data.optInt("load_model", 0));
        }
    }

    /**
     * Uses the same present-and-non-null rule as setChannelInfo. The "real_auth" switch is stored
     * through setPreventionAddiction.
     */
    private static void setSwitchConfig(JSONObject data) {
        if (!data.isNull("real_auth")) {
            Global.getInstance().setPreventionAddiction(data.optInt("real_auth"));
        }
        if (!data.isNull("real_auth_msg")) {
            Global.getInstance().setReal_auth_msg(data.optString("real_auth_msg"));
        }
        if (!data.isNull("android_fast_login")) {
            Global.getInstance().setAndroid_fast_login(data.optInt("android_fast_login"));
        }
    }
}
