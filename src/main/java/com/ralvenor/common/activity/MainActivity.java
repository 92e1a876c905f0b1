/*
 * Drives a test screen for the game platform singleton: it initialises the platform with a
 * listener, forwards each lifecycle and result callback to it, and offers login, logout and pay
 * buttons. The init result sets isInitSuccess, which gates the login button, and a successful
 * login stores the returned user_id, which pay later puts into the order JSON and the signed text.
 * Pay builds the order fields, signs selected ones with an MD5 hex digest and hands the JSON
 * string to the platform. The back key shows the platform's exit dialog when it has one, else a
 * local confirm dialog.
 */
package com.ralvenor.common.activity;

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

import com.ralvenor.common.R;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    private Button btnLogin;
    private Button btnCfg, btnEnter, btnFound, btnPay, btnLoadNewPlugin, btnUp;
    public Button btnkf;
    public Button btnLogOut;
    private EditText pay_edt;

    /**
     * Stays false until the init listener reports code 1, so a login tap before that callback
     * arrives is refused with a toast.
     */
    private boolean isInitSuccess = false;

    /**
     * Null until a successful login callback stores the user_id; pay reads it both for open_id and
     * for the signed text.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        TZGamePlatform.getInstance().onCreate(this, savedInstanceState);
        //sdk初始化
        TZGamePlatform.getInstance().init(this, null, new TZGameGlobalListener() {
            @Override
            public void onInitResult(int code, String result) {
                // Code 1 is the only value treated as success; any other code clears the flag, so
                // a later failed init also blocks login.
                if (code == 1) {
                    isInitSuccess = true;
                    LogUtils.d("天纵SDK初始化成功");
                } else {
                    isInitSuccess = false;
                    LogUtils.d("天纵SDK初始化失败");
                }

            }

            @Override
            public void onLoginResult(int code, String result) {
                // Non-1 codes are ignored here, leaving any earlier userId in place.
                if (code == 1) {
                    Toast.makeText(MainActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
                    JSONObject loginJson = null;
                    try {
                        // A result that is not valid JSON throws, and the rethrow as
                        // RuntimeException ends the app; missing keys instead give empty strings
                        // through optString.
                        loginJson = new JSONObject(result);
                        String userId = loginJson.optString("user_id");
                        String token = loginJson.optString("token");
                        // The local userId shadows the field, hence the qualified assignment.
                        MainActivity.this.userId = userId;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onPayResult(int code, String reason) {
            }

            @Override
            public void onLogOut() {
                //登出后重新登录
                TZGamePlatform.getInstance().login(MainActivity.this);
            }

            @Override
            public void doExitGame() {
            }
        });

        initView();
    }

    /**
     * Binds the three buttons to this activity as click listener, so onClick tells them apart by
     * reference.
     */
    private void initView() {
        btnLogin = findViewById(R.id.btn_login);
        btnPay = findViewById(R.id.btn_pay);
        btnLogOut = findViewById(R.id.btn_log_out);
        pay_edt = findViewById(R.id.edit_text);

        btnLogin.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        // From here on each lifecycle and result callback calls super first, then forwards the
        // same arguments to the platform singleton.
        super.onStart();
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
        TZGamePlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TZGamePlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //退出前，判断SDK是否提供退出界面
                if (TZGamePlatform.getInstance().hasExitGameDialog()) {
                    TZGamePlatform.getInstance().showExitGameDialog(this);
                } else {

                    // Fallback confirm dialog: the cancel button does nothing beyond the default
                    // close, and confirm dismisses the dialog and finishes the activity.
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("是否退出游戏？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MainActivity.this.finish();
                                }
                            })
                            .create()
                            .show();
                }
                break;
        }


        // Always returns false, so the key is not reported as handled even when a dialog was
        // shown.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the stored button references picks the action.
        if (v == btnLogin) {
            if(!isInitSuccess){
                Toast.makeText(MainActivity.this,"初始化失败", Toast.LENGTH_SHORT).show();
                return;
            }
            TZGamePlatform.getInstance().login(this);
        } else if (v == btnLogOut) {
            TZGamePlatform.getInstance().logout(this);
        } else if (v == btnPay) {
            // An empty or non-numeric entry throws NumberFormatException here, outside the JSON
            // and digest catch below.
            int price = Integer.parseInt(pay_edt.getText().toString());
            // The order id is the current time in milliseconds as a decimal string, so two taps in
            // the same millisecond would share an id.
            String order = "" + System.currentTimeMillis();
            JSONObject json = new JSONObject();

            try {
                json.put("open_id", userId);
                json.put("order_id", order);
                json.put("price", price);
                json.put("goods_id", 1231);
                json.put("goods_desc", "买电池送空调");
                json.put("goods_name", "8号电池");
                json.put("buy_num", 1);
                json.put("level", 123);
                json.put("role_id", 19283);
                json.put("role_name", "测试角色");
                json.put("server_id", 34435);
                json.put("server_name", "test");
                json.put("fv", "1000");
                json.put("onlineSecond", "1827838");

                // Signed text lists buy_num, goods_id, open_id, order_id, price, role_id and
                // server_id in alphabetical key order as key=value joined by &, then appends the
                // trailing key string with no separator; e.g. price 6 gives
                // ...&price=6&role_id=19283&server_id=34435 followed directly by that string.
                String text = "buy_num=1&goods_id=1231&open_id=" + userId + "&order_id=" + order + "&price=" + price + "&role_id=19283&server_id=34435" + "YOUR_APP_KEY";
                // getBytes uses the platform default charset; the 16-byte MD5 digest becomes 32
                // lowercase hex characters.
                String sign = toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes()));
                json.put("sign", sign);

                Log.i("ralvenorPlatform", "支付签名结果：" + sign);
                TZGamePlatform.getInstance().pay(this, json.toString());
            } catch (JSONException | NoSuchAlgorithmException e) {

            }
        }
    }

    /**
     * Turns each byte into two lowercase hex digits; & 0xff maps negative bytes to 0..255, so byte
     * -1 becomes 255 and "ff", while byte 10 gives "a", padded to "0a". Null input returns null
     * and an empty array gives an empty string.
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toString(bytes[i] & 0xff, 16);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            builder.append(hex);
        }

        return builder.toString();
    }
}
