/*
 * Drives the final step of password recovery. It inflates the reset-password view into the login
 * dialog, takes the new password twice with a show/hide toggle for each field, and submits it
 * through a FindPwdPresenter. The account, phone number and sms_session it sends are read from the
 * dialog bundle, where the phone-check step stores them after a successful verification. The
 * pwdHide and pwdNewHide flags hold each field's masking state; the click handler and, on VIVO
 * devices, a text watcher both apply masking from them. Any presenter error is shown and logged,
 * and any success sends the dialog back to the account login layout.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.presenter.FindPwdPresenter;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.channel.ralvenor.utils.EditTextInputFilter;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

/**
 * description 重置密码布局
 */
public class FindPwdResetPwdLayout extends BaseLayout {
    private final LoginDialog mLoginDialog;
    private FindPwdPresenter presenter;
    private ImageView iv_back,pwd_hide,pwd_hide_new;
    private EditText edit_pwd,edit_pwd_new;
    private Button confirm_bt;
    /**
     * True while the first field's text is masked; each toggle click reads it, applies the
     * opposite state, then flips it.
     */
    private boolean pwdHide = true;
    private boolean pwdNewHide = true;
    public FindPwdResetPwdLayout(Context mCtx, LoginDialog loginDialog) {
        super(mCtx);
        this.mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_reset_pwd_view","layout", mCtx),null);
        mLoginDialog.setContentView(view);
        iv_back = view.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        edit_pwd = view.findViewById(LayoutUtil.getIdByName("edit_pwd", "id", mCtx));
        edit_pwd_new = view.findViewById(LayoutUtil.getIdByName("edit_pwd_new", "id", mCtx));
        pwd_hide = view.findViewById(LayoutUtil.getIdByName("pwd_hide", "id", mCtx));
        pwd_hide_new = view.findViewById(LayoutUtil.getIdByName("pwd_hide_new", "id", mCtx));
        confirm_bt = view.findViewById(LayoutUtil.getIdByName("confirm_bt", "id", mCtx));

        //密码过滤
        EditTextInputFilter.inputFilter16(edit_pwd);
        EditTextInputFilter.inputFilter16(edit_pwd_new);
        String phoneBrand = DeviceUtils.getBrand();
        // This branch runs only when the reported brand equals VIVO in any letter case; an empty
        // or null brand skips it.
        if(!TextUtils.isEmpty(phoneBrand) && phoneBrand.equalsIgnoreCase("VIVO")){
            EditTextInputFilter.inputFilterVivo16(edit_pwd);
            // With the plain text input class, masking in this branch comes only from the
            // transformation method, which the watcher reapplies after every edit.
            edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_pwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reapplies the mask that matches the current pwdHide flag, then moves the
                    // cursor to the end so typing continues after the last character.
                    setEditStatus(edit_pwd,pwdHide);
                    edit_pwd.setSelection(edit_pwd.getText().toString().length());
                }
            });

            EditTextInputFilter.inputFilterVivo16(edit_pwd_new);
            edit_pwd_new.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_pwd_new.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same handling as the first field, driven by pwdNewHide for the confirmation
                    // field.
                    setEditStatus(edit_pwd_new,pwdNewHide);
                    edit_pwd_new.setSelection(edit_pwd_new.getText().toString().length());
                }
            });
        }
        //设置监听
        iv_back.setOnClickListener(this);
        pwd_hide.setOnClickListener(this);
        pwd_hide_new.setOnClickListener(this);
        confirm_bt.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new FindPwdPresenter();
        presenter.attachView(this);
    }
    @Override
    public void onClick(View view) {
        //返回
        if(view==iv_back){
            // Back returns the dialog to the phone-check step.
            mLoginDialog.showFindPwdPhoneCheckLayout();
            return;
        }
        //密码
        if(view==pwd_hide){
            // Order matters here: showPassword acts on the old flag value, and only then does the
            // flag flip. From the start, pwdHide is true, so the first click shows the text and
            // leaves pwdHide false, and the next click masks it again.
            showPassword(edit_pwd,pwd_hide,pwdHide);
            pwdHide = !pwdHide;
            return;
        }
        if(view==pwd_hide_new){
            showPassword(edit_pwd_new,pwd_hide_new,pwdNewHide);
            pwdNewHide = !pwdNewHide;
            return;
        }
        //确认按钮
        if(view==confirm_bt){
            String pwd = edit_pwd.getText().toString().trim();
            String pwdNew = edit_pwd_new.getText().toString().trim();

            // Checks run in this order: empty password, empty confirmation, mismatch. The first
            // one that fails shows its toast and stops the submit.
            if(TextUtils.isEmpty(pwd)){
                ToastUtils.showToast(mLoginDialog.getContext(),"请输入6-16位密码[1005]",true);
                return;
            }
            if(TextUtils.isEmpty(pwdNew)){
                ToastUtils.showToast(mLoginDialog.getContext(),"请再次输入6-16位密码[1009]",true);
                return;
            }
            // Both values are trimmed, so leading or trailing spaces do not cause a mismatch, and
            // the trimmed password is what gets sent.
            if(!pwd.equals(pwdNew)){
                ToastUtils.showToast(mLoginDialog.getContext(),"两次输入的密码不一致[1010]",true);
                return;
            }
            //调用接口
            String name = mLoginDialog.getBundle().getString("account");
            String sms_session = mLoginDialog.getBundle().getString("sms_session");
            String phone = mLoginDialog.getBundle().getString("phoneNum");
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),943,name);
            presenter.resetPwd(name,phone,sms_session,pwd);
        }
    }

    @Override
    public void onPresentError(int task, String msg) {
        // No task check here: every presenter error is shown and logged the same way.
        ToastUtils.showToast(mLoginDialog.getContext(),msg,true);
        TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),945,msg);
    }

    @Override
    public void onPresentSuccess(int task, ResponseData data) {
        ToastUtils.showToast(mLoginDialog.getContext(),"重置密码成功，请重新登录",false);
        TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),944,data!=null?data.getData():"");
        // After a reset, the user signs in again with the new password on the account login
        // layout.
        mLoginDialog.showAccountLoginLayout();
    }

    /**
     * isHide is the state before the click: true unmasks the text and sets the show icon, false
     * masks it and sets the hide icon; the cursor is then placed at the end of the text.
     */
    public void showPassword(EditText editText,ImageView imageView,boolean isHide) {
        if(isHide){//显示密码 HideReturnsTransformationMethod
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_show", "drawable", mCtx));
        }else{//隐藏密码
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
        }
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * 设置编辑状态
     */
    public void setEditStatus(EditText editText,boolean isHide){
        // Unlike showPassword, isHide here is the wanted state: true masks and false shows, and no
        // icon is changed.
        if(isHide){
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
        }else{
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
        }
    }
}
