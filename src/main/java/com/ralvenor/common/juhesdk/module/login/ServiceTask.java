package com.ralvenor.common.juhesdk.module.login;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.juhesdk.module.login.model.AddictionModel;
import com.ralvenor.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the Timer thread once per period. Each run requests the anti-addiction status for the
 * logged-in user, shows a reminder through JuheLoginManager when the response calls for one, and
 * then calls LinksRequest.specifyHttp.
 */
public class ServiceTask extends TimerTask {

    private Activity context;
    /**
     * Shared by every ServiceTask instance through static state. Once true, it stays true for the
     * rest of the process because nothing shown resets it.
     */
    public static boolean tenIsShow = false;

    public ServiceTask(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        sdkAddiction(context);
        LinksRequest.getInstance().specifyHttp(context);

    }

    public static void sdkAddiction(final Activity activity) {
        // The three guards skip the request when there is no user ID, when the prevention switch
        // is 0 or real_auth is 4, or when no one is logged in.
        if(TextUtils.isEmpty(Global.getInstance().getUserID())){
           return;
        }
        if (Global.getInstance().getPreventionAddiction() == 0 || Global.getInstance().getReal_auth() == 4) { //防沉迷校验
            return;
        }
        if (!Global.getInstance().isLogin())
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Global.getInstance().getUserID());
        params.put("token", Global.getInstance().getToken());
        params.put("app_id", GlobalParamCache.getInstance().getAppId(activity));
        params.put("channel_id", GlobalParamCache.getInstance().getChannelId(activity));
        params.put("uuid", DeviceUtils.getUUID(activity));
        AddictionModel addictionModel = new AddictionModel(params, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getData());
                    long gameTimeLimit = jsonObject.optLong("game_time_limit", 0);
                    String msg = jsonObject.optString("msg", "");
                    int status = jsonObject.optInt("status", 0);
                    // A response with an empty or missing "msg" shows nothing, whatever its
                    // status.
                    if (TextUtils.isEmpty(msg))
                        return;
                    if (status != 1) {   //需要弹窗提示
                        JuheLoginManager.getInstance().showAddictionRemind(activity, jsonObject);
                    } else {
                        // Once a status 1 reminder has been shown, later ones with a time limit
                        // are dropped. For example, limit 600 is shown once, and limit 600 on the
                        // next minute is skipped. Status 1 with limit 0 is shown every time.
                        if (gameTimeLimit > 0 && tenIsShow) {  //有剩余时长的提示只弹一次
                            return;
                        }
                        tenIsShow = true;
                        JuheLoginManager.getInstance().showAddictionRemind(activity, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
        addictionModel.executeTask();

    }
}
