/*
 * Builds the anti-addiction reminder content inside a RealNameDialog. initView inflates the
 * layout, installs it as the dialog's content, fills the message from the JSON and decides whether
 * the close icon shows. Clicks come back to onClick, which either only dismisses the dialog or
 * dismisses it and logs out.
 */
package com.ralvenor.common.juhesdk.module.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.common.juhesdk.module.login.RealNameDialog;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONObject;

/**
 *  功能： 防沉迷提醒弹窗
 *  参数为 status  msg  game_time_limit
 *  status 为1且 game_time_limit > 0 时弹窗可关闭, 否则只显示退出登录按钮
 * */
public class AddictionRemindLayout extends BaseLayout {
    private ImageView close; //关闭弹窗

    private TextView remind;
    private Button btn; //退出登陆按钮
    private RealNameDialog mRealNameDialog;

    //防沉迷参数(status msg game_time_limit)
    private JSONObject jsonData;

    /**
     * The dialog must not be null, because initView installs the inflated view as its content; the
     * JSON may be null.
     */
    public AddictionRemindLayout(Context ctx, RealNameDialog realNameDialog,JSONObject jsonObject) {
        super(ctx);
        this.mRealNameDialog = realNameDialog;
        this.jsonData = jsonObject;
    }

    @Override
    protected void initView() {
        // Views are looked up by resource name through LayoutUtil, so these layout and id names
        // must exist in the packaged resources.
        View rootView = LayoutInflater.from(mCtx).inflate(
                LayoutUtil.getIdByName("tzjh_addiction_remind_view", "layout", mCtx), null);
        mRealNameDialog.setContentView(rootView);
        close = rootView.findViewById(LayoutUtil.getIdByName("iv_close", "id", mCtx));
        remind = rootView.findViewById(LayoutUtil.getIdByName("remind_tv", "id", mCtx));
        btn = rootView.findViewById(LayoutUtil.getIdByName("logout_bt", "id", mCtx));

        // Listeners are attached before the null check, so both controls still respond when no
        // data was passed.
        close.setOnClickListener(this);
        btn.setOnClickListener(this);

        // With no data, the message text and the close icon's visibility stay as the layout file
        // defines them.
        if (jsonData == null) return;
        // Missing keys fall back to 0 or an empty string. For example, status 1 with no
        // game_time_limit gives 0, which hides the close icon and leaves only logout.
        long game_time_limit = jsonData.optLong("game_time_limit",0);
        String msg = jsonData.optString("msg","");
        int status = jsonData.optInt("status",0);
        // An empty msg keeps the layout's default text rather than blanking it.
        if (!TextUtils.isEmpty(msg)) {
            remind.setText(msg);
        }
        if (status == 1 && game_time_limit>0) { //可关闭
            close.setVisibility(View.VISIBLE);
        }else {
            close.setVisibility(View.GONE);
        }
    }

    /**
     * This layout issues no requests, so presenter setup and the result callbacks are left empty.
     */
    @Override
    protected void initPresenter() {

    }

    @Override
    public void onPresentError(int requestCode,String message) {

    }

    @Override
    public void onPresentSuccess(int requestCode,ResponseData responseData) {

    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the stored views.
        if (v == close) {
            mRealNameDialog.dismiss();//关闭弹窗
        }else if (v == btn) {
            mRealNameDialog.dismiss();
            GameSdk.getInstance().logout(mRealNameDialog.getOwnerActivity());
            // Only when the cached app id equals "888" does logout lead straight into a new login
            // with the same owner activity.
            if (GlobalParamCache.getInstance().getAppId(mRealNameDialog.getContext()).equals("888")) {
                GameSdk.getInstance().login(mRealNameDialog.getOwnerActivity());
            }
        }
    }

}
