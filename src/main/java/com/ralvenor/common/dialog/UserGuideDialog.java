package com.ralvenor.common.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.common.base.config.LogAction;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.view.BaseDialog;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议与隐私保护指引弹窗
 * config：{"agreements":[{"name","url"}],"permissions":[{"name","desc"}],"tips":"拒绝后的再想想提示"}
 * 同意 -> 进入游戏；不同意 -> 再想想提示页；再想想 -> 返回指引；退出 -> 退出游戏
 */
public class UserGuideDialog extends BaseDialog {

    public interface OnConsentListener {
        void gotoGameView();

        void exitGame();
    }

    private final Activity activity;
    private final String config;
    private final OnConsentListener listener;

    public UserGuideDialog(Activity activity, String config, OnConsentListener listener) {
        super(activity);
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutUtil.getIdByName("tzcomm_user_protect_guide", "layout", getContext()));
        JSONObject configObj = new JSONObject();
        try {
            configObj = new JSONObject(config);
        } catch (JSONException e) {
            LogUtils.e("UserGuideDialog config: " + e.getMessage());
        }
        addRows("li_xieyi", configObj.optJSONArray("agreements"));
        int permissions = addRows("li_quanxian", configObj.optJSONArray("permissions"));
        find("tv_quanxian_title").setVisibility(permissions > 0 ? View.VISIBLE : View.GONE);
        ((TextView) find("tx_tips")).setText(configObj.optString("tips"));

        find("tv_consent").setOnClickListener(v -> {
            log(LogAction.GUIDE_AGREE);
            dismiss();
            listener.gotoGameView();
        });
        find("tv_turn_down").setOnClickListener(v -> {
            log(LogAction.GUIDE_REFUSE_FIRST);
            showTips(true);
        });
        find("tv_rollback").setOnClickListener(v -> {
            log(LogAction.GUIDE_RETHINK);
            showTips(false);
        });
        find("tv_exit").setOnClickListener(v -> {
            log(LogAction.GUIDE_REFUSE);
            dismiss();
            listener.exitGame();
        });
    }

    // 协议可点击打开，权限显示 名称：说明
    private int addRows(String parentId, JSONArray items) {
        LinearLayout parent = (LinearLayout) find(parentId);
        for (int i = 0; items != null && i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            TextView row = new TextView(getContext());
            if (item.has("url")) {
                row.setText(item.optString("name"));
                row.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("url")))));
            } else {
                row.setText(item.optString("name") + "：" + item.optString("desc"));
            }
            parent.addView(row);
        }
        return parent.getChildCount();
    }

    private void showTips(boolean show) {
        find("ly_guide").setVisibility(show ? View.GONE : View.VISIBLE);
        find("ly_tips").setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void log(int actionId) {
        TZHttpManager.getInstance().sdkLog(activity, actionId, "");
    }

    private View find(String id) {
        return findViewById(LayoutUtil.getIdByName(id, "id", getContext()));
    }
}
