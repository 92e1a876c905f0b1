/*
 * Shows the real-name verification screen inside a RealNameDialog and sends the typed name and ID
 * number to RealNameAuthPresenter. initView inflates the layout into the dialog, keeps the form
 * above the soft keyboard, and routes the close, switch-account and submit taps to onClick. The
 * submit tap validates both fields and calls the presenter, which must already exist from
 * initPresenter. The result comes back through onPresentError, which only toasts and logs, or
 * onPresentSuccess, which updates Global, may report the stored login result, dismisses the dialog
 * and starts the addiction task.
 */
package com.ralvenor.common.juhesdk.module.login.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.juhesdk.base.config.LogAction;
import com.ralvenor.common.juhesdk.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.juhesdk.module.login.AddictionManager;
import com.ralvenor.common.juhesdk.module.login.RealNameDialog;
import com.ralvenor.common.juhesdk.module.login.presenter.RealNameAuthPresenter;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthLayout extends BaseLayout {

    private ImageView close;
    private TextView tv_real_name_content;
    private EditText edit_name;
    private EditText edit_id_num;
    private LinearLayout li_switch;
    private Button btn_next;
    /**
     * Host dialog supplying the context, window, owner activity and bundle that every handler
     * below reads.
     */
    private RealNameDialog mRealNameDialog;
    private RealNameAuthPresenter realNameAuthPresenter;

    public RealNameAuthLayout(Context ctx, RealNameDialog realNameDialog) {
        super(ctx);
        this.mRealNameDialog = realNameDialog;
    }

    @Override
    protected void initView() {
        // The layout and every view id are resolved by name through LayoutUtil at runtime rather
        // than through R constants.
        View rootView = LayoutInflater.from(mCtx).inflate(
                LayoutUtil.getIdByName("tzjh_real_name_authentication_view", "layout", mCtx), null);
        // The inflated view becomes the dialog's content, so the keyboard listener below watches
        // the dialog's own window.
        mRealNameDialog.setContentView(rootView);
        Window window = mRealNameDialog.getWindow();
        // 监听键盘弹出事件
        if (window != null) {
            View decorView = window.getDecorView();
            // Runs on every layout pass of the dialog window, so the padding follows the keyboard
            // as it opens and closes.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getHeight();
                // Example: decor height 2000 and visible bottom 1300 give 700, which is over 100,
                // so 700 px of bottom padding lifts the form above the keyboard; once the keyboard
                // hides, the gap drops to 100 or less and the padding is cleared.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > 100) {
                    decorView.setPadding(0, 0, 0, keypadHeight);
                } else {
                    decorView.setPadding(0, 0, 0, 0);
                }
            });
        }
        close = rootView.findViewById(LayoutUtil.getIdByName("iv_clear", "id", mCtx));
        tv_real_name_content = rootView.findViewById(LayoutUtil.getIdByName("tv_real_name_content", "id", mCtx));
        edit_name = rootView.findViewById(LayoutUtil.getIdByName("edit_name", "id", mCtx));
        edit_id_num = rootView.findViewById(LayoutUtil.getIdByName("edit_id_num", "id", mCtx));
        li_switch = rootView.findViewById(LayoutUtil.getIdByName("li_switch", "id", mCtx));
        btn_next = rootView.findViewById(LayoutUtil.getIdByName("btn_next", "id", mCtx));

        tv_real_name_content.setText(Global.getInstance().getReal_auth_msg());
        // Only a flag of 1 makes the close icon visible here; any other value leaves the
        // visibility the layout declares.
        if (Global.getInstance().getPreventionAddiction() == 1) {
            close.setVisibility(View.VISIBLE);
        }
        // All three views share this layout as listener, and onClick tells them apart by
        // reference.
        close.setOnClickListener(this);
        li_switch.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        realNameAuthPresenter = new RealNameAuthPresenter();
        // Must run before the submit button is tapped, since onClick calls realNameAuth on this
        // field.
        realNameAuthPresenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            mRealNameDialog.dismiss();
        } else if (v == li_switch) {
            //切换账号时 退出登录 如果是888平台  跳转登陆界面
            TZHttpManager.getInstance().sdkLog(mRealNameDialog.getContext(), LogAction.NAME_AUTHENTICATION_VIEW_SWITCH, "");
            // Logout and dismiss happen for every app id; only app id "888" is sent straight back
            // into login.
            GameSdk.getInstance().logout(mRealNameDialog.getOwnerActivity());
            this.mRealNameDialog.dismiss();
            if (GlobalParamCache.getInstance().getAppId(mRealNameDialog.getContext()).equals("888")) {
                GameSdk.getInstance().login(mRealNameDialog.getOwnerActivity());
            }
        } else if (v == btn_next) {
            //请求实名认证接口
            String real_name = edit_name.getText().toString().trim();
            // Both values are trimmed, so whitespace-only input counts as empty; the combined
            // check comes first so two empty fields get one message.
            String id_num = edit_id_num.getText().toString().trim();
            if (TextUtils.isEmpty(real_name) && TextUtils.isEmpty(id_num)) {
                ToastUtils.showToast(mRealNameDialog.getContext(), "请先输入真实姓名和身份证号码", true);
                return;
            }
            if (TextUtils.isEmpty(real_name)) {
                ToastUtils.showToast(mRealNameDialog.getContext(), "请输入您的真实姓名", true);
                return;
            }
            if (TextUtils.isEmpty(id_num)) {
                ToastUtils.showToast(mRealNameDialog.getContext(), "请输入您的身份证号", true);
                return;
            }
            TZHttpManager.getInstance().sdkLog(mRealNameDialog.getContext(), LogAction.NAME_AUTHENTICATION, "");
            // The request's outcome arrives later through onPresentError or onPresentSuccess, not
            // as a return value.
            realNameAuthPresenter.realNameAuth(real_name, id_num);
        }
    }

    @Override
    public void onPresentError(int requestCode, String message) {
        // The dialog stays open on failure so the user can correct the input and submit again.
        ToastUtils.showToast(mRealNameDialog.getContext(), message, true);
        TZHttpManager.getInstance().sdkLog(mRealNameDialog.getContext(), LogAction.NAME_AUTHENTICATION_FAIL, message);
    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData responseData) {
        // Any JSONException, such as a missing "real_auth" key, skips all later steps, leaving
        // Global unchanged and the dialog open.
        try {
            //实名认证成功
            TZHttpManager.getInstance().sdkLog(mRealNameDialog.getContext(), LogAction.NAME_AUTHENTICATION_SUCCESS, responseData.getData());
            JSONObject jsonObject = new JSONObject(responseData.getData());
            // Missing limit or status values default to 0, which keeps the login-result call below
            // from firing.
            int game_time_limit = jsonObject.optInt("game_time_limit",0);
            int status = jsonObject.optInt("game_time_status",0);
            int real_auth = jsonObject.getInt("real_auth");
            Global.getInstance().setReal_auth(real_auth);
            Global.getInstance().setIsLogin(true);
            // Example: limit 60 with status 1 forwards the bundle's "login_result" JSON with code
            // 1; limit 0 or any status other than 1 skips it.
            if (game_time_limit>0 && status==1) {
                String json = mRealNameDialog.getBundle().getString("login_result");
                GameSdk.getInstance().getTZGameGlobalListener().onLoginResult(1,json);
            }
            ToastUtils.showToast(mRealNameDialog.getContext(), "实名认证成功", false);
            // The dialog is dismissed before the addiction task starts on its owner activity.
            mRealNameDialog.dismiss();

            AddictionManager.getInstance().startAddictionTask(mRealNameDialog.getOwnerActivity());

            GameSdk.getInstance().realNameSuccess();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
