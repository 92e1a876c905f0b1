/*
 * Builds the floating ball's menu as a full-screen translucent dialog. It shows the logged-in
 * account, a grid of entries picked from switches in Global, and an account-switch button. The
 * caller must run initView before show: initView inflates the layout, fills the grid through
 * createMenu and sets the content view. setLeftXY or setRightXY then place the window. list_menu
 * is written by createMenu and read by the grid's click listener, so a grid position maps straight
 * onto a menu entry. Each show, start and regained focus reapplies the same system UI visibility
 * flags.
 */
package com.ralvenor.channel.ralvenor.module.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenor.channel.ralvenor.GameSdk;
import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.base.http.BaseHttpUtils;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.floatview.entity.FloatMenuBean;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FloatMenuView extends Dialog {

    private Context tzContext;
    public static final int OPEN_USER_CENTER_REQUEST_CODE = 10010;
    /**
     * Type keys stored on each FloatMenuBean. The grid listener switches on these exact strings,
     * so a new entry needs both a constant here and a case there.
     */
    private static final String USER_CENTER = "user_center"; // 用户中心
    private static final String GIFT = "gift"; // 礼包
    private static final String CONSULT = "consult"; // 资讯
    private static final String KE_FU = "kefu"; // 客服
    /**
     * Flags reapplied by show, onStart, the visibility listener and onWindowFocusChanged, so
     * changing this value changes all four at once.
     */
    private final int uiFlag19 = 5894;
    private int width = 0;
    /**
     * Null until initView calls createMenu, and replaced by each later call. The click listener
     * indexes it by grid position.
     */
    private List<FloatMenuBean> list_menu;

    /**
     * requestFeature must come before any content is set. That holds because setContentView only
     * happens later, in initView.
     */
    public FloatMenuView(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // getOwnerActivity is used later to start the web page, log out, log in and open customer
        // service, so it must be the activity passed here.
        setOwnerActivity(activity);
        tzContext = activity;
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.requestFeature(Window.FEATURE_NO_TITLE);//去掉标题
        // On API 28 and above the window may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //兼容刘海屏手机
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void show() {
        final Window window = getWindow();
        if (window != null) {
            // The window is made non-focusable while it is shown and the flags are applied, so
            // showing it does not take input focus.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(uiFlag19);
        }
        super.show();
        if (window != null) {
            // Focus is allowed again after showing, otherwise the grid and switch button could not
            // be used.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(uiFlag19);
        // Whenever the system changes UI visibility, for example after the bars are revealed, the
        // listener puts the same flags back.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(uiFlag19);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied only when focus returns. Losing focus leaves the flags as they are.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(uiFlag19);
        }
    }

    public void initView() {
        // Layout and ids are looked up by name at runtime through LayoutUtil, so these resource
        // names must exist in the app's resources.
        View root = LayoutInflater.from(getContext()).inflate(LayoutUtil.getIdByName("tzsdk_float_menu_view", "layout", getContext()), null);
        GridView grid_menu = root.findViewById(LayoutUtil.getIdByName("grid_state", "id", getContext()));
        ImageView type_img = root.findViewById(LayoutUtil.getIdByName("type_img", "id", getContext()));
        TextView account_tv = root.findViewById(LayoutUtil.getIdByName("account_tv", "id", getContext()));
        LinearLayout ly_switch = root.findViewById(LayoutUtil.getIdByName("ly_switch", "id", getContext()));
        // When phone_bind is 1 the masked phone is shown. Otherwise the name is shown, cut to 16
        // characters plus "...": a 20-character name shows its first 16 characters and the
        // ellipsis. Missing user info leaves the text empty.
        JSONObject userInfo = SDKDataConfig.getUserInfo(getContext());
        if (userInfo != null) {
            String name = userInfo.optString("name");
            String phone = userInfo.optString("phone");
            int phone_bind = userInfo.optInt("phone_bind");
            if (phone_bind == 1) {
                account_tv.setText(SDKUtils.maskNumbers(phone));
            } else {
                if (name.length() <= 16) {
                    account_tv.setText(name);
                } else {
                    account_tv.setText(name.substring(0, 16) + "...");
                }
            }
        } else {
            account_tv.setText("");
        }
        width = root.getWidth();
        // createMenu both returns the adapter data and assigns list_menu, so the listener below
        // sees the same list the grid displays.
        grid_menu.setAdapter(new FloatMenuAdapter(getContext(), createMenu()));
        setContentView(root);
        // The registration SDK id picks the header icon. Only 2 gives the phone icon; 0, 1 and any
        // other value give the user icon.
        switch (Global.getInstance().getRegSdkId()) {
            case 1:
            case 0:
                type_img.setImageDrawable(getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzsdk_user_icon_img", "drawable", getContext())));
                break;
            case 2:
                type_img.setImageDrawable(getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzsdk_phone_icon_img", "drawable", getContext())));
                break;
            default:
                type_img.setImageDrawable(getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzsdk_user_icon_img", "drawable", getContext())));
                break;
        }
        grid_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Position i indexes list_menu directly, which is valid because the adapter was
                // built from that same list.
                String type = list_menu.get(i).getType();
                switch (type) {
                    case USER_CENTER: // 用户中心
                        LogUtils.d("点击用户中心,当前线程：" + Thread.currentThread());
                        // Each entry reports its own numeric event code through sdkLog before
                        // acting.
                        TZHttpManager.getInstance().sdkLog(getContext(), 94, "");
                        // buildFloatUrl can throw IOException. In that case the error is only
                        // logged and no page opens.
                        try {
                            Intent intent = new Intent(getOwnerActivity(), WebViewActivity.class);
                            intent.putExtra("m_url", BaseHttpUtils.buildFloatUrl(getContext(), Global.getInstance().getUserCenter()));
                            getOwnerActivity().startActivity(intent);
                        } catch (IOException e) {
                            LogUtils.e(e.getMessage());
                        }
                        break;
                    case GIFT: // 礼包
                        // Gift and news entries only show a "coming soon" toast and report their
                        // code.
                        Toast.makeText(getContext(), "开发中，敬请期待~", Toast.LENGTH_SHORT).show();
                        TZHttpManager.getInstance().sdkLog(getContext(), 97, "");
                        break;
                    case CONSULT: // 资讯
                        Toast.makeText(getContext(), "开发中，敬请期待~", Toast.LENGTH_SHORT).show();
                        TZHttpManager.getInstance().sdkLog(getContext(), 96, "");
                        break;
                    case KE_FU: // 客服
                        TZHttpManager.getInstance().sdkLog(getContext(), 95, "");
                        LoginManager.getInstance().showCustomerService(getOwnerActivity());
                        break;
                }
            }
        });
        ly_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is dismissed before logout. Login restarts here only when no role is
                // logged in and the app id equals "888"; otherwise nothing further happens in this
                // handler.
                dismiss();
                GameSdk.getTzInstance().logout(getOwnerActivity());
                String tzAppId = AppUtils.getTzAppid(getOwnerActivity());
                LogUtils.d("FloatMenuView switch account, tzAppId: " + tzAppId);
                if (Global.getInstance().isRoleLogin() == false
                        && !TextUtils.isEmpty(tzAppId)
                        && tzAppId.equals("888")) {
                    GameSdk.getTzInstance().login(getOwnerActivity());
                }
            }
        });
    }

    /**
     * Entries are added in a fixed order: user center, customer service, news, gift. User center
     * needs a non-empty URL and the others need a switch value of exactly 1. With every switch off
     * the list is empty and the grid shows nothing.
     */
    private List<FloatMenuBean> createMenu() {
        list_menu = new ArrayList<>();
        if (!TextUtils.isEmpty(Global.getInstance().getUserCenter())) {
            FloatMenuBean bean_uc = new FloatMenuBean();
            bean_uc.setImgId(LayoutUtil.getIdByName("tzsdk_float_menu_uc_icon", "drawable", getContext()));
            bean_uc.setType(USER_CENTER);
            bean_uc.setTitleTxt("用户中心");
            list_menu.add(bean_uc);
        }

        if (Global.getInstance().getXfq_kf() == 1) {
            FloatMenuBean bean_kf = new FloatMenuBean();
            bean_kf.setImgId(LayoutUtil.getIdByName("tzsdk_float_menu_kefu_icon", "drawable", getContext()));
            bean_kf.setType(KE_FU);
            bean_kf.setTitleTxt("客服");
            list_menu.add(bean_kf);
        }

        if (Global.getInstance().getXfq_zx() == 1) {
            FloatMenuBean bean_zx = new FloatMenuBean();
            bean_zx.setImgId(LayoutUtil.getIdByName("tzsdk_float_menu_info_icon", "drawable", getContext()));
            bean_zx.setType(CONSULT);
            bean_zx.setTitleTxt("资讯");
            list_menu.add(bean_zx);
        }

        if (Global.getInstance().getXfq_lb() == 1) {
            FloatMenuBean bean_lb = new FloatMenuBean();
            bean_lb.setImgId(LayoutUtil.getIdByName("tzsdk_float_menu_gift_icon", "drawable", getContext()));
            bean_lb.setType(GIFT);
            bean_lb.setTitleTxt("礼包");
            list_menu.add(bean_lb);
        }
        return list_menu;
    }

    /**
     * 设置dialog显示的位置
     *
     * @param x 浮标x轴坐标
     * @param y 浮标y轴坐标
     */
    public void setLeftXY(int x, int y) {
        // Anchors the window at the top-left with wrap-content size and shifts it 10 px right of
        // x. For example, x=40 and y=300 put its left edge at 50 and its top at 300.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = x + 10;
        lp.y = y;
        window.setAttributes(lp);
    }

    /**
     * With RIGHT gravity, lp.x counts inward from the right edge, so x + 10 moves the window
     * further left. For example, x=0 leaves a 10 px gap at the right.
     */
    public void setRightXY(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = x + 10;
        lp.y = y;
        window.setAttributes(lp);
    }

}
