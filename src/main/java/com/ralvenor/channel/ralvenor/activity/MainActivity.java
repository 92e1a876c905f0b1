/*
 * Hosts the game screen that drives TZGamePlatform. onCreate passes itself to the platform
 * singleton, initializes the platform with a listener, and then wires the buttons. The listener's
 * callbacks write isInitSuccess and userId. The shared click handler reads them to gate login and
 * payment and to fill role reports and payment requests. Each lifecycle callback, along with new
 * intents, activity results and permission results, is forwarded to the same singleton after
 * super. Payment builds a JSON request whose sign field is an MD5 hex digest of selected fields
 * plus a key. The back key leads to an exit confirmation that ends the process.
 */
package com.ralvenor.channel.ralvenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvenor.channel.ralvenor.R;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Set only by onInitResult: true when the platform reports code 1, false for any other code.
     * While it is false, login and pay show a toast and stop. Logout, role reports and events are
     * not gated by it.
     */
    private boolean isInitSuccess = false;

    private Button btnLogin, btnPay, createRoleBtn, roleGradeUpBtn, btnCfg, btnkf;

    public Button btnLogOut;

    private EditText pay_edt;
    /**
     * Filled from the user_id field of a successful login result and null until then. It is sent
     * as uid in role reports, and as open_id and inside the signature text for payments.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.fixAndroid8OrientationCrash(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The platform receives onCreate before init. init is given the listener through which
        // later init, login, logout and payment results arrive. The buttons are wired only after
        // both calls.
        TZGamePlatform.getInstance().onCreate(this, savedInstanceState);
        TZGamePlatform.getInstance().init(this, null, new TZGameGlobalListener() {
            @Override
            public void onInitResult(int code, String jsonDatas) {
                if (code == 1){
                    isInitSuccess = true;
                }else {
                    isInitSuccess = false;
                }
            }

            @Override
            public void onLoginResult(int code, String jsonDatas) {
                // Only code 1 is handled, so any other login code leaves userId unchanged.
                // optString returns an empty string for a missing key, so a success without
                // user_id stores an empty id.
                if (code == 1){
                    Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject json = new JSONObject(jsonDatas);
                        String userId = json.optString("user_id");
                        String token = json.optString("token");
                        MainActivity.this.userId = userId;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void doExitGame() {

            }

            @Override
            public void onLogOut() {
                // A logout reported by the platform immediately opens the login flow again.
                TZGamePlatform.getInstance().login(MainActivity.this);
            }

            @Override
            public void onPayResult(int code, String jsonDatas) {
            }
        });

        // initView must run after setContentView, because findViewById looks the buttons up in the
        // inflated activity_main layout.
        initView();
    }

    private void initView() {
        btnLogin = findViewById(R.id.btn_login);
        btnPay = findViewById(R.id.btn_pay);
        createRoleBtn = findViewById(R.id.create_role_btn);
        roleGradeUpBtn = findViewById(R.id.role_upgrade_btn);
        btnLogOut = findViewById(R.id.btn_log_out);
        pay_edt = findViewById(R.id.edit_text);
        btnCfg = findViewById(R.id.btn_cfg);
        btnkf = findViewById(R.id.btn_kfsd);

        // All seven buttons share this activity as their listener, and onClick tells them apart by
        // comparing the view with these fields by reference.
        btnLogin.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        createRoleBtn.setOnClickListener(this);
        roleGradeUpBtn.setOnClickListener(this);
        btnCfg.setOnClickListener(this);
        btnkf.setOnClickListener(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the immersive flags are reapplied when focus returns, for
        // example after a dialog closes.
        hideNavigationBarStatusBar(hasFocus);
    }

    /**
     * 隐藏底部虚拟导航栏
     */
    public void hideNavigationBarStatusBar(boolean hasFocus) {
        // Flags are only applied when focus is gained; losing focus leaves the current flags as
        // they are.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            // HIDE_NAVIGATION and FULLSCREEN hide the bars. The LAYOUT_ flags let content lie
            // under them so the layout does not shift. IMMERSIVE_STICKY makes bars revealed by a
            // swipe show only briefly.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then hands the same event to the platform
        // singleton, so the platform sees every stage of this activity.
        TZGamePlatform.getInstance().onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        TZGamePlatform.getInstance().onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TZGamePlatform.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TZGamePlatform.getInstance().onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        TZGamePlatform.getInstance().onStop(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        TZGamePlatform.getInstance().onDestroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TZGamePlatform.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results, like new intents and permission results, are passed to the platform
        // unchanged with all their arguments.
        TZGamePlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TZGamePlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. If the platform provides its own exit dialog, that
        // dialog is shown; otherwise a local confirmation dialog appears.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TZGamePlatform.getInstance().hasExitGameDialog()){
                TZGamePlatform.getInstance().showExitGameDialog(MainActivity.this);
            }else {
                new AlertDialog.Builder(this).setMessage("确认退出游戏吗？")
                        .setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("结束游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes the activity and then System.exit(0) ends the whole
                        // process. The negative button's handler is empty, so that choice only
                        // closes the dialog.
                        dialog.dismiss();
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                }).create().show();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity in a fixed chain; a view not listed here does nothing.
        if (view == btnLogin){
            // Login needs a successful init; without it only a toast is shown.
            if (!isInitSuccess){
                Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
                return;
            }
            TZGamePlatform.getInstance().login(MainActivity.this);
        }else if (view == btnLogOut){
            TZGamePlatform.getInstance().logout(MainActivity.this);
        }else if (view == createRoleBtn){
            // Role creation and role level-up build identical maps and differ only in the platform
            // method called. Value types are mixed: server_id and game_money are Integer, the two
            // time fields are Long, and role_level, vip_level and has_gold are strings.
            Map<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("uid", userId);
            hashMap.put("server_id", 310);
            hashMap.put("server_name", "测试服1");
            hashMap.put("role_id", "1225883");
            hashMap.put("role_name", "一台芳辉");
            hashMap.put("role_level", "3");
            hashMap.put("party_name", "");
            hashMap.put("game_name", "");
            hashMap.put("role_type", "战士");
            hashMap.put("vip_level", "13");
            hashMap.put("game_money", 999);
            hashMap.put("create_role_time", 1616136064L);
            hashMap.put("level_up_role_time", 1616136064L);
            hashMap.put("has_gold", "3000");
            TZGamePlatform.getInstance().createRole(hashMap);
        }else if (view == roleGradeUpBtn){
            Map<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("uid", userId);
            hashMap.put("server_id", 310);
            hashMap.put("server_name", "测试服1");
            hashMap.put("role_id", "1225883");
            hashMap.put("role_name", "一台芳辉");
            hashMap.put("role_level", "3");
            hashMap.put("party_name", "");
            hashMap.put("game_name", "");
            hashMap.put("role_type", "战士");
            hashMap.put("vip_level", "13");
            hashMap.put("game_money", 999);
            hashMap.put("create_role_time", 1616136064L);
            hashMap.put("level_up_role_time", 1616136064L);
            hashMap.put("has_gold", "3000");
            TZGamePlatform.getInstance().roleUpGrade(hashMap);
        }else if (view == btnPay){
            if (!isInitSuccess){
                Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
                return;
            }
            int price;
            try {
                // The amount must parse as a whole number. Empty text or input such as 6.5 throws
                // NumberFormatException and stops with a toast.
                price = Integer.parseInt(pay_edt.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // The order id is the current time in milliseconds as a decimal string. It is both
            // sent as order_id and included in the signed text.
            String orderId = System.currentTimeMillis() + "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("open_id", userId);
                jsonObject.put("order_id", orderId);
                jsonObject.put("price", price);
                jsonObject.put("goods_id", 1231);
                //商品描述
                jsonObject.put("goods_desc", "买电池送空调");
                //商品名称
                jsonObject.put("goods_name", "8号电池");
                //购买数量
                jsonObject.put("buy_num", 1);
                //用户等级
                jsonObject.put("level", 123);
                //角色ID
                jsonObject.put("role_id", 19283);

                jsonObject.put("role_name", "天纵一枝花");
                //区服
                jsonObject.put("server_id", 34435);
                //区服名称
                jsonObject.put("server_name", "test");
                jsonObject.put("fv", "1000");
                jsonObject.put("onlineSecond", "1827838");
                // md5 签名
                String signStr = "buy_num=" + 1 + "&goods_id=" + 1231 + "&open_id=" + userId +
                        "&order_id=" + orderId + "&price=" + price + "&role_id=" + 19283 +
                        "&server_id=" + 34435 + "YOUR_APP_KEY";
                // The signed text lists seven fields as key=value pairs, in alphabetical key
                // order, joined by &. The key text is appended directly after the last value with
                // no separator. For price 6, open_id u1 and order_id 123 it begins
                // buy_num=1&goods_id=1231&open_id=u1&order_id=123&price=6&role_id=19283&server_id=34435.
                // These numbers must match the ones put into the JSON above for the signature to
                // describe the payload.
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytes = md.digest(signStr.getBytes());
                // The 16-byte MD5 digest becomes a 32-character lowercase hex string, which is
                // stored as sign.
                String md5 = toHexString(bytes);
                jsonObject.put("sign", md5);
                Log.i("ralvenorPlatform", "支付签名结果：" + md5);
                // The whole object, sign included, goes to the platform as one JSON string. If
                // building it or getting the MD5 digest throws, pay is not called.
                TZGamePlatform.getInstance().pay(this, jsonObject.toString());
            } catch (JSONException | NoSuchAlgorithmException e) {
            }
        }else if (view == btnCfg){
            //唤起问卷
            TZGamePlatform.getInstance().tzEvent("{\"sdk_action\": \"openWJX\",\"sdk_params\": {\"target_id\": 562469720534473972,\"target_type\": 1,\"target_args\":\"\" }}");
        }else if (view == btnkf){
            //唤起客服使用
            TZGamePlatform.getInstance().tzEvent("{\n" +
                    "\t\"sdk_action\": \"openKeFu\",\n" +
                    "\t\"sdk_params\": {\n" +
                    "\t\t\"target_id\": 2,\n" +
                    "\t\t\"target_type\": 2,\n" +
                    "\t\t\"target_args\": \"\"\n" +
                    "\t}\n" +
                    "}");
        }
    }

    /**
     * Each byte is masked with 0xFF so it reads as 0 to 255; byte -1 gives ff. A single hex digit
     * gets a leading zero, so byte 10 gives 0a. Every byte therefore yields exactly two lowercase
     * hex characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String s = Integer.toHexString(b & 0xFF);
            if (s.length() == 1) {
                sb.append("0").append(s);
            } else {
                sb.append(s);
            }
        }
        return sb.toString();
    }

}
