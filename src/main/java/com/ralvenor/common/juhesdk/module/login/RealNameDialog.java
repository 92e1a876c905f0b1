package com.ralvenor.common.juhesdk.module.login;

import android.app.Activity;
import android.os.Bundle;

import com.ralvenor.common.juhesdk.base.config.LogAction;
import com.ralvenor.common.juhesdk.base.http.api.TZHttpManager;
import com.ralvenor.common.juhesdk.base.view.BaseDialog;
import com.ralvenor.common.juhesdk.module.login.view.AddictionRemindLayout;
import com.ralvenor.common.juhesdk.module.login.view.RealNameAuthLayout;

import org.json.JSONObject;

/**
 * 实名认证、防沉迷提醒弹窗
 */
public class RealNameDialog extends BaseDialog {

    // 弹窗之间传递的数据，如登录结果 login_result
    private final Bundle bundle = new Bundle();

    public RealNameDialog(Activity activity) {
        super(activity);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void showRealNameAuthLayout() {
        TZHttpManager.getInstance().sdkLog(tzContext, LogAction.SHOW_NAME_AUTHENTICATION_VIEW, "");
        new RealNameAuthLayout(tzContext, this).init();
    }

    public void showAddictionRemindLayout(JSONObject data) {
        new AddictionRemindLayout(tzContext, this, data).init();
    }
}
