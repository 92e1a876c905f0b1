package com.ralvenor.common.channel.utils;

import android.content.Context;

import com.ralvenor.common.channel.entity.AccountBean;
import com.ralvenor.common.utils.SharePrefController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机保存的登录账号（JSON 数组存于 tzcomm_accounts 文件），最近登录的在最前
 */
public class AccountUtils {

    private static final String SP_NAME = "tzcomm_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    public static boolean haveAccount(Context context) {
        return getAccountsFromFile(context) != null;
    }

    /**
     * @return 已保存的账号，没有时为 null
     */
    public static List<AccountBean> getAccountsFromFile(Context context) {
        List<AccountBean> accounts = read(context);
        return accounts.isEmpty() ? null : accounts;
    }

    public static void addAccountToFile(Context context, AccountBean accountBean) {
        List<AccountBean> accounts = read(context);
        remove(accounts, accountBean.getUserName(), accountBean.getUserID());
        accounts.add(0, accountBean);
        write(context, accounts);
    }

    public static void delAccountFromFile(Context context, String userName, String userID) {
        List<AccountBean> accounts = read(context);
        remove(accounts, userName, userID);
        write(context, accounts);
    }

    private static void remove(List<AccountBean> accounts, String userName, String userID) {
        Iterator<AccountBean> it = accounts.iterator();
        while (it.hasNext()) {
            AccountBean bean = it.next();
            if (Objects.equals(bean.getUserName(), userName) && Objects.equals(bean.getUserID(), userID)) {
                it.remove();
            }
        }
    }

    private static List<AccountBean> read(Context context) {
        List<AccountBean> accounts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(SharePrefController.getStringData(SP_NAME, context, KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AccountBean bean = new AccountBean();
                bean.setUserName(json.optString("user_name"));
                bean.setPassword(json.optString("password"));
                bean.setUserID(json.optString("user_id"));
                bean.setToken(json.optString("token"));
                bean.setSdkType(json.optString("sdk_type"));
                bean.setLoginTime(json.optLong("login_time"));
                accounts.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    private static void write(Context context, List<AccountBean> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (AccountBean bean : accounts) {
                JSONObject json = new JSONObject();
                json.put("user_name", bean.getUserName());
                json.put("password", bean.getPassword());
                json.put("user_id", bean.getUserID());
                json.put("token", bean.getToken());
                json.put("sdk_type", bean.getSdkType());
                json.put("login_time", bean.getLoginTime());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharePrefController.putStringData(SP_NAME, context, KEY_ACCOUNTS, array.toString());
    }
}
