/*
 * Runs the SMS-code login step for a phone number taken from the login dialog's bundle. The user
 * types six digits into a hidden EditText, and each digit is shown in its own box. initView
 * inflates the layout into the dialog, wires the views and resumes any pending resend countdown
 * stored under "limit_second". DigitCountInputFilter and the delete-key listener both edit the
 * shared vcode string; on the sixth digit the filter asks the presenter to log in and clears the
 * entry. The presenter callbacks either start a 60-second resend timer or hand the login response
 * to LoginManager and close the dialog. Before leaving for the password or customer-service
 * screens, onClick writes the remaining seconds back into the bundle.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.channel.ralvenor.module.login.presenter.PhoneSmsPresenter;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSMSLoginLayout extends BaseLayout {

    // 视图
    private View phoneSMSLoginView;

    // 控件
    private ImageView iv_back; //返回
    private TextView phone_tv; //手机号

    private TextView ts_tv; //提示文本
    private TextView get_vcode_tv; //获取验证码

    private LinearLayout vcode_ly;  //验证码输入框容器
    private EditText vcode_edt;  //验证码输入框
    private TextView tv_pwd_login; //密码登录
    private TextView kefu_tv; //客服

    /**
     * Holds at most one running timer, because startTimer cancels the old one before it creates a
     * new one.
     */
    private CountDownTimer mycount;
    /**
     * Static, so every instance shares it; MyCount.onTick overwrites it with the whole seconds
     * left.
     */
    private static long cd_time;

    //验证码输入框
    private TextView[] vcodeTextViews; // 创建一个TextView数组来代表每一个数字输入框
    /**
     * Digits entered so far, from 0 to 6 characters; this string, not the EditText text, is what
     * the boxes show and what is sent for login.
     */
    private String vcode="";
    // 展示页面依赖的Dialog
    private final LoginDialog mLoginDialog;
    private PhoneSmsPresenter mPresenter;

    public PhoneSMSLoginLayout(Context ctx, LoginDialog loginDialog) {
        super(ctx);
        this.mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        // View
        if (phoneSMSLoginView == null) {
            // The view is inflated only once and is reused when initView runs again.
            phoneSMSLoginView = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_login_phone_sms_view", "layout", mCtx), null);
        }

        mLoginDialog.setContentView(phoneSMSLoginView);

        // Controller
        iv_back = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        phone_tv = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("phone_tv", "id", mCtx));

        ts_tv = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("ts_tv", "id", mCtx));
        get_vcode_tv = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("get_vcode_tv", "id", mCtx));

        vcode_edt = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_edt", "id", mCtx));
        vcode_ly = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_ly", "id", mCtx));

        tv_pwd_login=phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("tv_pwd_login","id", mCtx));
        kefu_tv=phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("kefu_tv","id", mCtx));

        // Box i shows vcode.charAt(i), so the array order must match the vcode_num0..5 order in
        // the layout.
        vcodeTextViews = new TextView[6];
        vcodeTextViews[0] = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_num0", "id",mCtx));
        vcodeTextViews[1] = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_num1", "id",mCtx));
        vcodeTextViews[2] = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_num2", "id",mCtx));
        vcodeTextViews[3] = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_num3", "id",mCtx));
        vcodeTextViews[4] = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_num4", "id",mCtx));
        vcodeTextViews[5] = phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("vcode_num5", "id",mCtx));

        // The filter takes over text entry: it adds the typed digits to vcode and keeps them out
        // of the EditText.
        vcode_edt.setFilters(new InputFilter[]{new DigitCountInputFilter()});
        vcode_edt.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Highlights the first box as the place for the next digit.
        updateTextViewAtIndex(0);

        // Click
        iv_back.setOnClickListener(this);
        get_vcode_tv.setOnClickListener(this);
        tv_pwd_login.setOnClickListener(this);
        kefu_tv.setOnClickListener(this);
        vcode_ly.setOnClickListener(this);

        vcode_edt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Because the filter keeps the EditText empty, delete has to trim vcode itself:
                // with "123", box 2 is cleared, vcode becomes "12" and box 2 is highlighted.
                // Returning false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(vcode.length()>0) {
                        vcodeTextViews[vcode.length()-1].setText("");
                        vcode=vcode.substring(0,vcode.length()-1);
                        updateTextViewAtIndex(vcode.length());
                    }
                    return false;
                }

                return false;
            }
        });

        // With no bundle, the phone label stays blank and both the hint and the get-code button
        // keep their layout visibility.
        if (mLoginDialog.getBundle() != null) {
            if (mLoginDialog.getBundle().containsKey("phoneNum")) {
                String phoneNum = mLoginDialog.getBundle().getString("phoneNum");
                if (!TextUtils.isEmpty(phoneNum)) phone_tv.setText(SDKUtils.maskNumbers(phoneNum));
            }

            // A positive stored value resumes the countdown from there, for example 42 gives a
            // 42000 ms timer; zero or a missing key shows the get-code button instead.
            if(mLoginDialog.getBundle().containsKey("limit_second") && mLoginDialog.getBundle().getLong("limit_second")>0){
                ts_tv.setVisibility(View.VISIBLE);
                get_vcode_tv.setVisibility(View.GONE);
                startTimer(mLoginDialog.getBundle().getLong("limit_second"), ts_tv, get_vcode_tv);
            }else{
                ts_tv.setVisibility(View.GONE);
                get_vcode_tv.setVisibility(View.VISIBLE);
            }
        }

        // xfq_kf 客服开关：0关闭
        if (Global.getInstance().getXfq_kf() == 0) {
            phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("line_v","id",mCtx)).setVisibility(View.GONE);
            phoneSMSLoginView.findViewById(LayoutUtil.getIdByName("kefu_lin","id",mCtx)).setVisibility(View.GONE);
        }
    }

    // 开启倒计时
    private void startTimer(long cdTime, TextView tsTv, TextView getCodeTv) {
        tsTv.setVisibility(View.VISIBLE);
        getCodeTv.setVisibility(View.GONE);
        // 开启定时器 每1000ms 回调一次
        try {
            // Cancelling first stops two timers from writing the same hint text and visibility.
            if (mycount != null) {
                mycount.cancel();
                mycount = null;
            }
            // cdTime is in seconds; it is turned into milliseconds, and the timer ticks once a
            // second.
            mycount = new MyCount(cdTime * 1000, 1000, tsTv, getCodeTv);
            mycount.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initPresenter() {
        mPresenter = new PhoneSmsPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            mLoginDialog.showLoginHomeLayout();
        }
         else if (view == get_vcode_tv) {
            // The phone number comes only from the bundle; if it is empty, a toast appears and no
            // code is requested.
            String phone = mLoginDialog.getBundle().getString("phoneNum");
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(mLoginDialog.getContext(),"请输入11位手机号[1002]", true);
                return;
            }
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 15,phone);
            mPresenter.getVCode(phone);
         }
        else if(view == tv_pwd_login){
             String ts_tv_text=ts_tv.getText().toString();
             TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 911,ts_tv_text);
             // The hint shows text such as "37s"; the last character is dropped to get 37, which
             // is stored so the password screen can keep counting down.
             mLoginDialog.getBundle().putLong("limit_second",Long.parseLong(ts_tv_text.substring(0,ts_tv_text.length()-1)));
             mLoginDialog.showPhonePWDLoginView();
        }
        else if(view==kefu_tv){
            String ts_tv_text=ts_tv.getText().toString();
            mLoginDialog.getBundle().putLong("limit_second",Long.parseLong(ts_tv_text.substring(0,ts_tv_text.length()-1)));
            // Stores the ordinal of this layout so the customer-service screen knows which layout
            // to return to.
            mLoginDialog.getBundle().putInt("layout_before_cd", CustomerServiceLayout.LayoutBeforeCS.PhoneSMSLoginLayout.ordinal());
            mLoginDialog.showKfLayout();
         }
        else if(view==vcode_ly){
            // Tapping the box row focuses the hidden EditText and opens the soft keyboard so
            // digits can be typed.
            vcode_edt.requestFocus();
            InputMethodManager imm = (InputMethodManager) mLoginDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(vcode_edt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onPresentError(int task, String errMsg) {
        // Only login failures get the extra 832 report; every error, including a failed code
        // request, goes to handleLoginFail.
        if (task == PhoneSmsPresenter.Task.PHONE_SMS_LOGIN.ordinal()) {
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 832,errMsg);
        }
        LoginManager.getInstance().handleLoginFail(mLoginDialog.getContext(), errMsg);
    }

    @Override
    public void onPresentSuccess(int task, ResponseData responseData) {
        if (task == PhoneSmsPresenter.Task.GET_VCODE.ordinal()) {
            // The timer starts only on status 200; any other status shows the server's message and
            // leaves the get-code button as it was.
            if (responseData.getStatus() == 200) {
                TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 16,responseData.getData());
                ToastUtils.showToast(mLoginDialog.getContext(), "已发送验证码", false);
                startTimer(60,ts_tv,get_vcode_tv);
            }
            else {
                ToastUtils.showToast(mLoginDialog.getContext(), responseData.getMsg(), true);
                TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 17,responseData.getMsg());
            }
        } else if (task == PhoneSmsPresenter.Task.PHONE_SMS_LOGIN.ordinal()) {
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 831,responseData.getData());
            try {
                // A parse failure only skips the new-user report; the login still continues below.
                JSONObject jsonObject = new JSONObject(responseData.getData());
                int is_new = jsonObject.optInt("is_new");
                // 新注册用户额外上报
                if (is_new == 1) {
                    TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 947,responseData.getData());
                }
            } catch (JSONException e) {
            }
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(),responseData.getData());
            mLoginDialog.dismiss();
        }
    }

    /**
     * Returning "" keeps the EditText from storing what was typed, so vcode is the only record.
     * Input with any non-digit adds nothing. Example: vcode "1234" and a paste of "5678" give
     * "12345678", which is cut to "123456" and starts the login.
     */
    class DigitCountInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                String firstSixDigits = "";

                // 是数字类型才拼接字符串
                if(source.toString().matches("\\d+")){
                    // A pasted digit run longer than six is cut to its first six before it is
                    // added.
                    if(source.toString().length()>5){
                        firstSixDigits=source.toString().substring(0,6);
                    }else{
                        firstSixDigits=source.toString();
                    }
                }

                // 已满6位时不再拼接
                if(vcode.length()>5){
                    return vcode;
                }

                vcode=vcode+firstSixDigits;
                if(vcode.length()>6){
                    vcode=vcode.substring(0,6);
                }
                LogUtils.w("firstSixDigits === "+vcode);
                if(vcode.length()>0 && vcode.matches("\\d+")) {
                    for(int i=0; i<vcode.length(); i++) {
                        vcodeTextViews[i].setText(String.valueOf(vcode.charAt(i)));
                    }
                }

                // After six digits, login is requested with the bundle's phone number. The
                // keyboard, EditText, vcode and all boxes are then reset, so a new code can be
                // typed if the login fails.
                if(vcode.length()>5 && vcode.matches("\\d+")){
                    String phone = mLoginDialog.getBundle().getString("phoneNum");
                    TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 830,phone);
                    mPresenter.phoneSmsLogin(phone, vcode);

                    InputMethodManager imm = (InputMethodManager) mLoginDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vcode_edt.getWindowToken(), 0);
                    vcode_edt.setText("");
                    vcode="";
                    for(int i=0; i<vcodeTextViews.length; i++) {
                        vcodeTextViews[i].setText("");
                    }
                }
                // Highlights the next empty box; after a reset that is box 0.
                updateTextViewAtIndex(vcode.length());

                return "";
            } catch (Exception e) {
                LogUtils.e("DigitCountInputFilter filter error: " + e.getMessage());
                e.printStackTrace();
            }

            return "";
        }
    }

    // 更新可见的输入框TextView的背景
    private void updateTextViewAtIndex(int index) {
        // An index of 6 or more highlights no box, so all six boxes keep the normal background
        // once the code is full.
        try {
            for (int i = 0; i < vcodeTextViews.length; i++) {
                if(i==index){
                    vcodeTextViews[index].setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_m_edit_sl_bold","drawable",mCtx));
                }else{
                    vcodeTextViews[i].setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_m_edit_bg","drawable",mCtx));
                }
            }
        } catch (Exception e) {
            LogUtils.e("updateTextViewAtIndex error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /* 定义一个倒计时的内部类 */
    static class MyCount extends CountDownTimer {
        TextView ts_tv,get_vcode_tv;

        /**
         * Keeps its own references to the two views so the static timer can update them without
         * the outer layout.
         */
        public MyCount(long millisInFuture, long countDownInterval, TextView tsTv, TextView getCodeTv) {
            super(millisInFuture, countDownInterval);
            ts_tv=tsTv;
            get_vcode_tv=getCodeTv;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Integer division rounds down, so 59999 ms left shows "59s".
                ts_tv.setText(millisUntilFinished / 1000 + "s");
                cd_time = millisUntilFinished / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Hides the countdown and shows the get-code button again so the user can request a
            // new code.
            ts_tv.setVisibility(View.GONE);
            get_vcode_tv.setVisibility(View.VISIBLE);
        }
    }

}
