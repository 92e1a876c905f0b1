/*
 * Static helpers for an Android SDK layer, with no shared state. Asset-file helpers chain
 * together: getSDKURL and getAssetsConfig go through readProperties on an .ini asset, and
 * getPermissionConfig goes through getAssetsJson. The signature helpers chain from package lookup
 * to an MD5 digest to lowercase hex. Environment checks read the online and overseas flags from
 * the GameConfig singleton, which must be set up before getSDKURL or getIsDebug is called. The
 * remaining methods are independent conversions for JSON, strings, time, screen units and view
 * animation.
 */
package com.ralvenor.channel.ralvenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ralvenor.channel.ralvenor.base.config.GameConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description SDK 通用工具方法
 */
public class SDKUtils {


    /**
     * 将map 转换成JSONObject
     */
    public static JSONObject mapToJson(HashMap<String, String> map){
        // A null or empty map yields null rather than an empty JSONObject, so callers must check
        // for null. A failed put only skips that entry; the loop goes on with the next key.
        if ( map != null && !map.isEmpty() ) {
            Iterator<String> it = map.keySet().iterator();
            JSONObject jsonObject = new JSONObject();
            while (it.hasNext()){
                try {
                    String key = it.next();
                    String val = map.get(key);
                    jsonObject.put( key,val );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
        return null;
    }

    /**
     * Every value is stored through toString(), so numbers, booleans and nested objects or arrays
     * come back as their text form. If parsing fails, the stack trace is printed and the map is
     * returned as filled so far, usually empty.
     */
    public static HashMap<String, String> jsonToHashMap(String json){
        HashMap<String,String> maps = new HashMap<String, String>();
        try
        {
            // 获取所有的Key
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.get(key).toString();
                maps.put(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(maps);
        return maps;
    }


    /**
     * 读取assets下的配置文件
     */
    public static Properties readProperties(Context context, String url ){
        // try-with-resources closes the asset stream on both paths. A missing or unreadable asset
        // returns null instead of throwing.
        try (InputStream inStream = context.getResources().getAssets().open(url)) {
            Properties pro = new Properties();
            pro.load(inStream);
            return pro;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 是否是竖屏
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * unicode 转字符串 服务端传过来的字符串为Unicode编码，需要再次转换才能显示出来
     * <p>
     * 完全匹配才能替换内容
     */
    public static String encodingtoStr(String str) {
        String newStr = str;
        // Group 1 is the whole escape, a backslash, 'u' and four hex digits. Group 2 is only the
        // digits, which are parsed as base 16.
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(2), 16);
            newStr = newStr.replace( matcher.group(1) ,ch+"");
        }
        return newStr;
    }

    /**
     * 判断手机网络是否可用
     *
     * @param context 上下文
     */
    public static boolean isNetworkAvailable(Context context) {
        // When no ConnectivityManager is returned, or there is no active network, the device is
        // reported as offline.
        Context appContext = context.getApplicationContext();
        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // 为空则认为无网络
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // 获取网络连接管理的对象
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 读取Assets下的内容，根据Key转化成String
     *
     * @param context
     * @param url
     * @param key
     * @return
     */
    public static String getAssetsConfig(Context context, String url, String key) {
        // An unreadable file gives an empty string, but a missing key gives null from getProperty,
        // so callers can see either value.
        Properties pro = readProperties(context, url);
        if (pro == null) {
            return "";
        } else {
            return pro.getProperty(key);
        }
    }


    /**
     * 抖动动画
     */
    public static void shakeView(View view) {
        // Moves from -15 to +15 pixels along x only. With 2 repeats in REVERSE mode the view makes
        // three 50 ms passes, about 150 ms in all, and the animation is not kept after it ends.
        Animation animation = new TranslateAnimation(-15f, 15f, 0f, 0f);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }


    /**
     * 读取assets下的json文件,生成一个jsonString
     *
     * @param context
     * @param url
     * @return
     */
    public static String getAssetsJson(Context context, String url) {
        StringBuilder sj = new StringBuilder();
        AssetManager am = context.getAssets();
        // readLine drops line terminators, so the lines are joined with no newline between them.
        // That keeps JSON valid but merges the lines of any other text.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(url)))) {
            String line = "";
            while ((line = br.readLine()) != null) {
                sj.append(line);
            }
        } catch (IOException e) {
            // Any read failure, including a missing asset, returns an empty string. Callers cannot
            // tell an empty file from a failed read.
            sj.delete(0, sj.length());
            return "";
        } catch (Throwable e) {
            return "";
        }
        return sj.toString().trim();  //去除空格
    }


    /**
     * 是否是刘海屏手机
     */
    public static boolean hasNotchInScreen(Activity activity) {
        // DisplayCutout exists only from API 28 (P), so older devices always report no cutout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the decor view is attached to a window. Calling this
        // too early in the activity lifecycle returns false even on cutout devices.
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout != null) {
            List<Rect> rects = displayCutout.getBoundingRects();
            if (rects == null || rects.size() == 0) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 根据包名判断 app 是否安装
     *
     * @param packageName 包名
     * @return {@code true}: 已安装<br>{@code false}: 未安装
     */
    public static boolean isInstallApp(Context context, final String packageName) {
        // Installation is judged by whether a launch intent exists. An installed package with no
        // launcher activity is therefore reported as not installed.
        return !isSpace(packageName) && getLaunchAppIntent(context,packageName) != null;
    }

    /**
     * 根据包名获取意图
     *
     * @param packageName 包名
     * @return Intent
     */
    public static Intent getLaunchAppIntent(Context context, final String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
    /**
     * Return whether the string is null or white space.
     *
     * @param s The string.
     * @return {@code true}: yes<br> {@code false}: no
     */
    private static boolean isSpace(final String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * return the MD5 hex string of the first signature of this app
     *
     * @param context
     * @return
     */
    public static String getRawSignatureStr(Context context) {
        try {
            // If getRawSignature returns null or an empty array, indexing sigs[0] throws. The
            // catch below then turns that into a null result, as it does for a missing MD5 digest.
            Signature[] sigs = getRawSignature(context,
                    context.getPackageName());
            Signature sig = sigs[0];
            // Only the first signature is hashed, giving 32 lowercase hex characters from the
            // 16-byte MD5 digest.
            return getSignValidString(sig.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get the Signature of PackageName to the PKG
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static Signature[] getRawSignature(Context context, String pkgName) {
        // An empty or null name returns null without querying PackageManager, and so does an
        // unknown package.
        if (pkgName == null || pkgName.length() == 0) {
            return null;
        }
        PackageInfo pis;
        try {
            pis = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            if (pis != null) {
                return pis.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取签名指
     *
     * @param sign
     * @return
     * @throws NoSuchAlgorithmException
     */
    private static String getSignValidString(byte[] sign)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(sign);
        return toHexString(md.digest());
    }

    private static String toHexString(byte[] block) {
        if (block == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(block.length * 2);
        String hex;
        for (int i = 0; i < block.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255. For example, byte -1 becomes
            // 255, which is "ff".
            hex = Integer.toString(block[i] & 0xFF, 16);
            // Single-digit values are left-padded so each byte takes exactly two characters. For
            // example, 10 becomes "0a", not "a".
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            buf.append(hex);
        }
        return buf.toString();
    }



    /**
     * 获取SDK请求服务器地址
     *
     * @param context
     * @return
     */
    public static String getSDKURL(Context context) {
        boolean isOnline = GameConfig.getInstance().isOnline();
        boolean isHW = GameConfig.getInstance().isOverseas();
        // Online selects the production keys and offline selects the test keys. The overseas flag
        // then picks the _hw variant of either, giving four possible keys in one asset file.
        if (isOnline) {
            return getAssetsConfig(context, "tzsdk/SDKURL_config.ini", isHW ? "sdk_url_hw" : "sdk_url");
        } else {
            return getAssetsConfig(context, "tzsdk/SDKURL_config.ini", isHW ? "sdk_url_test_hw" : "sdk_url_test");
        }
    }


    /**
     * 判断 字符串是否是 数字 返回 true 是数字类型 ， false 不是数字类型
     *
     * @param inputStr
     * @return
     */
    public static boolean checkStrIsNum(String inputStr) {
        // Accepts an optional leading minus, digits, and an optional fraction with at least one
        // digit. So "-12.5" matches, but "12.", ".5" and "+3" do not. A null argument makes
        // matcher() throw NullPointerException.
        Pattern compile = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        boolean matches = compile.matcher(inputStr).matches();
        if (matches) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前项目的 targetSdkVersion
     *
     * @param context
     * @return
     */
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 是否为调试模式（非正式环境）
     *
     * @param context
     * @return
     */
    public static boolean getIsDebug(Context context) {
        // The context is not used; the result is simply the inverse of GameConfig's online flag.
        boolean isDebug = false;
        if (GameConfig.getInstance().isOnline()) {
            isDebug = false;
        } else {
            isDebug = true;
        }
        return isDebug;
    }


    /**
     * 获取权限授权配置内容
     *
     * @param context
     */
    public static String getPermissionConfig(Context context) {
        return SDKUtils.getAssetsJson(context, "tzsdk/info/permission_config.json");
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds non-negative results to the nearest integer. For
        // example, 32 px at scaledDensity 3 gives 10.67 + 0.5, which becomes 11.
        return (int) (pxValue / fontScale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28 px.
        // Negative inputs truncate toward zero instead of rounding.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String randomChar(int length) {
        String val = "";
        Random random = new Random();
        // 参数length，表示生成几位随机字符串
        for (int i = 0; i < length; i++) {
            // 取得大写字母还是小写字母
            int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
            // choice is the ASCII code of 'A' (65) or 'a' (97). Adding 0..25 stays inside one
            // case, so 65 + 2 gives 'C'. A length of zero or less returns an empty string.
            val += (char) (choice + random.nextInt(26));
        }
        return val;
    }

    /**
     * 判断是否含有中文
     */
    public static boolean stringHasChinese(String str){
        // find() is used, so a single character in the given range anywhere in the string is
        // enough. A null argument makes the matcher throw.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if(m.find()){
            return true;
        }
        return false;
    }

    /**
     * 格式化时间
     * @param time
     * @return
     */
    public static String friendlyTime(long time) {
        // time is in epoch milliseconds. Both sides are cut to whole seconds before subtracting,
        // so a result of 90 gives "1分钟前" and 7200 gives "2小时前".
        long mistiming = (System.currentTimeMillis()/1000 - time/1000);
        if (mistiming >= 0 && mistiming < 60) {            // 分钟以内
            return "1分内";
        } else if (mistiming >= 60 && mistiming < 60 * 60) { // 小时以内
            return mistiming / 60 + "分钟前";
        } else if (mistiming >= 60 * 60 && mistiming <= 86400) {      //24小时以内
            return mistiming / 60 / 60 + "小时前";
        } else if (mistiming >= 86400) {           //大于24小时 就显示xxx天前
            return mistiming / 60 / 60 / 24 + "天前";
        }
        // Reached only when mistiming is negative, that is, for a time in the future.
        return null;
    }

    /**
     * 把 手机号码中间的数字 变成 *号（保留前3位和后4位）
     * @param str
     * @return
     */
    public static String maskNumbers(String str) {
        // A null argument throws here. For inputs that pass, the first 3 and last 4 digits are
        // always kept.
        if (str.length() < 10 || !str.matches("\\d+")) {
            // 如果输入的字符串小于 10 个字符或不只包含数字，则不进行脱敏处理，直接返回原始字符串
            return str;
        }
        StringBuilder maskedStr = new StringBuilder(str);
        // For an 11-digit number, indices 3 to 6 are replaced, so "13812345678" becomes
        // "138****5678". A 10-digit input gets three asterisks.
        for (int i = 3; i < str.length() - 4; i++) {
            maskedStr.setCharAt(i, '*');
        }
        return maskedStr.toString();
    }
}
