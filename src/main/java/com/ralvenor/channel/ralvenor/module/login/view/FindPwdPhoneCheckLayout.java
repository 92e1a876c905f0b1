/*
 * Drives the phone-verification step of password recovery inside the login dialog. It inflates its
 * view into the dialog, shows the masked phone number taken from the dialog bundle, and passes
 * user actions to a FindPwdPresenter. The send-code button asks the presenter for an SMS code for
 * the bundled account, and the next button submits the phone and code for checking. Presenter
 * results come back through onPresentError and onPresentSuccess, which tell tasks apart by their
 * enum ordinal. A successful check writes the phone number and the server's sms_session into the
 * shared bundle and switches the dialog to the reset-password layout.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.presenter.FindPwdPresenter;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 手机找回密码布局
 */
public class FindPwdPhoneCheckLayout extends BaseLayout {
    /**
     * Owner dialog; this layout replaces its content view and uses its bundle to pass values
     * between recovery steps.
     */
    private final LoginDialog mLoginDialog;
    private FindPwdPresenter presenter;
    private ImageView iv_back,clean_img;
    private TextView phone_tv;
    private EditText edit_phone,edit_vcode;
    private Button btn_sms,next_bt;
    /**
     * Running send-code countdown, kept so that starting a new countdown can cancel the old one.
     */
    private CountDownTimer mycount;
    /**
     * Phone number from the last send-code or next click; onPresentSuccess stores it in the
     * bundle, so it must hold the number that was submitted for checking.
     */
    private String phone;
    public FindPwdPhoneCheckLayout(Context mCtx, LoginDialog loginDialog) {
        super(mCtx);
        this.mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_find_pwd_check_phone_view","layout", mCtx),null);
        // The inflated view becomes the dialog's whole content, replacing the step shown before.
        mLoginDialog.setContentView(view);
        iv_back = view.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        phone_tv = view.findViewById(LayoutUtil.getIdByName("phone_tv", "id", mCtx));
        edit_phone = view.findViewById(LayoutUtil.getIdByName("edit_phone", "id", mCtx));
        edit_vcode = view.findViewById(LayoutUtil.getIdByName("edit_vcode", "id", mCtx));
        btn_sms = view.findViewById(LayoutUtil.getIdByName("btn_sms", "id", mCtx));
        next_bt = view.findViewById(LayoutUtil.getIdByName("next_bt", "id", mCtx));
        clean_img = view.findViewById(LayoutUtil.getIdByName("clean_img", "id", mCtx));
        //UI设置
        String phoneNumMask = mLoginDialog.getBundle().getString("phoneMaskNum");
        // phoneMaskNum is put in the bundle by an earlier step; if it is absent, string
        // concatenation shows the word null in the message.
        phone_tv.setText("为了您的账号安全，请完成手机号"+phoneNumMask+ "验证");

        //设置监听
        iv_back.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        next_bt.setOnClickListener(this);
        clean_img.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new FindPwdPresenter();
        presenter.attachView(this);
    }
    @Override
    public void onClick(View view) {
        // 返回
        if(view==iv_back){
            mLoginDialog.showAccountCheckBindLayout();
            return;
        }
        // 发送验证码按钮
        if(view==btn_sms){
            // Stored in the field before validation, so the same value is sent with the code
            // request.
            phone = edit_phone.getText().toString().trim();
            if(TextUtils.isEmpty(phone)){
                ToastUtils.showToast(mLoginDialog.getContext(),"请输入11位手机号[1002]",true);
                return;
            }
            //发送验证码
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),939,phone);
            String username = mLoginDialog.getBundle().getString("account");
            presenter.getVCode(username,phone);
            return;
        }
        // 下一步按钮
        if(view==next_bt){
            // The combined check comes first so that one message covers two blank fields; the
            // later checks then each report only the single missing field.
            if(TextUtils.isEmpty(edit_phone.getText().toString().trim()) && TextUtils.isEmpty(edit_vcode.getText().toString().trim())){
                ToastUtils.showToast(mLoginDialog.getContext(),"请输入手机号和验证码[1007]",true);
                return;
            }
            if(TextUtils.isEmpty(edit_phone.getText().toString().trim())){
                ToastUtils.showToast(mLoginDialog.getContext(),"请输入11位手机号[1002]",true);
                return;
            }
            if(TextUtils.isEmpty(edit_vcode.getText().toString().trim())){
                ToastUtils.showToast(mLoginDialog.getContext(),"请输入验证码[1008]",true);
                return;
            }
            // Overwrites the phone captured by the send-code click, so the number written to the
            // bundle on success is the one checked, even if it was edited after the code was
            // requested.
            phone = edit_phone.getText().toString().trim();
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),936,phone);
            presenter.findPwdPhoneCheck(phone, edit_vcode.getText().toString().trim());
            return;
        }
        if(view==clean_img){
            edit_phone.setText("");
            return;
        }
    }

    @Override
    public void onPresentError(int task, String msg) {
        // Tasks arrive as ints and are compared by enum ordinal; any other task is ignored.
        if(task== FindPwdPresenter.Task.GET_VCODE.ordinal()){
            ToastUtils.showToast(mLoginDialog.getContext(),msg,true);
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),941,msg);
            return;
        }
        if(task== FindPwdPresenter.Task.ACCOUNT_PHONE_CHECK.ordinal()){
            ToastUtils.showToast(mLoginDialog.getContext(),msg,true);
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),938,msg);
            return;
        }
    }

    @Override
    public void onPresentSuccess(int task, ResponseData data) {
        if(task== FindPwdPresenter.Task.GET_VCODE.ordinal()){
            ToastUtils.showToast(mLoginDialog.getContext(),"已发送验证码",false);
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),940,data!=null?data.getData():"");
            // The 60-second lockout starts only after the server confirms the code was sent, so a
            // failed request leaves the button clickable.
            startTimer(60, btn_sms);
            return;
        }
        if(task== FindPwdPresenter.Task.ACCOUNT_PHONE_CHECK.ordinal()){
            //本地记录信息

            try {
                // The reset step needs sms_session from this JSON response; without a non-empty
                // value the dialog stays on this screen with no message, and a parse failure is
                // only printed.
                JSONObject obj = new JSONObject(data.getData());
                String smsSession = obj.optString("sms_session");
                if(!TextUtils.isEmpty(smsSession)){
                    TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),937,data.getData());
                    mLoginDialog.getBundle().putString("phoneNum",phone);
                    mLoginDialog.getBundle().putString("sms_session",smsSession);
                    mLoginDialog.showResetPwdLayout();
                    ToastUtils.showToast(mLoginDialog.getContext(),"验证成功，请输入新密码",false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }
    private void startTimer(long times,Button btn) {
        try {
            // Cancelling the previous timer keeps two countdowns from writing to the same button;
            // cancel does not run onFinish, and the new timer disables the button again anyway.
            if(mycount!=null){
                mycount.cancel();
                mycount=null;
            }
            // Seconds become milliseconds with one-second ticks: 60 gives 60000 ms.
            mycount =  new MyCount(times*1000,1000,btn);
            mycount.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Static, so the timer holds only the button and not the layout; it disables the button as
     * soon as it is created and re-enables it when time runs out.
     */
    static class MyCount extends CountDownTimer {
        Button btnSms;
        public MyCount(long millisInFuture, long countDownInterval,Button btn) {
            super(millisInFuture, countDownInterval);
            btnSms=btn;
            btnSms.setEnabled(false);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Integer division truncates: 59400 ms left shows 59s.
                btnSms.setText(millisUntilFinished / 1000+"s");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onFinish() {
            // Restores the original label and allows sending again.
            btnSms.setText("发送验证码");
            btnSms.setEnabled(true);
        }
    }
}
