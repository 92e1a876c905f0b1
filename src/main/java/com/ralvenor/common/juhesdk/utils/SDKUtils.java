/*
 * Static helpers used across the SDK: map and JSON conversion, reading properties and text from
 * the app's assets, network and screen checks, the MD5 of the app's signing certificate, px/sp/dp
 * conversion, and small string tools for random text, Chinese detection, relative time and phone
 * masking. The asset readers return an empty string or null on failure instead of throwing.
 * getSDKURL, getIsDebug and getPermissionConfig build on them, using the online and overseas flags
 * from GlobalParamCache. The signature path runs getRawSignatureStr, then getRawSignature,
 * getSignValidString and toHexString.
 */
package com.ralvenor.common.juhesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvenor.common.juhesdk.GlobalParamCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {

    // map转json
    public static JSONObject mapToJson(HashMap<String, String> data) {
        // Returns null, not an empty object, for a null or empty map, so callers must check for
        // null.
        if (data == null || data.isEmpty()) {
            return null;
        }

        Iterator<String> it = data.keySet().iterator();
        JSONObject json = new JSONObject();
        while (it.hasNext()) {
            // A failed put is printed and skipped, and the remaining keys are still copied.
            try {
                String key = it.next();
                String value = data.get(key);
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    // json转map
    public static HashMap<String, String> jsonToHashMap(String json) {
        // On invalid JSON the exception is caught and the map is returned empty, or partly filled
        // if the failure comes mid-way.
        HashMap<String, String> data = new HashMap<String, String>();
        // 将json字符串转换成jsonObject
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // 遍历jsonObject数据，添加到Map对象
            Iterator<String> it = jsonObject.keys();

            while (it.hasNext()) {
                // 获得key
                String key = it.next();
                // Values go through toString, so numbers, booleans and nested objects or arrays
                // are stored as their JSON text.
                String value = jsonObject.get(key).toString();
                data.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prints the resulting map to standard output on every call.
        System.out.println(data);
        return data;
    }

    public static Properties readProperties(Context context, String fileName) {
        // try-with-resources closes the asset stream. A missing file or read error yields null
        // rather than an exception.
        try (InputStream inputStream = context.getResources().getAssets().open(fileName)) {
            Properties prop = new Properties();
            prop.load(inputStream);
            return prop;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 是否是竖屏
     *
     * @return
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * unicode转字符串
     *
     * @param uniStr
     * @return
     */
    public static String encodingtoStr(String uniStr) {
        String decodeStr = uniStr;
        // Group 1 captures the whole backslash-u escape and group 2 its four hex digits. Each
        // match is turned into the char with that code, and every identical escape in the string
        // is replaced at once.
        String regex = "(\\\\u(\\p{XDigit}{4}))";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(uniStr);
        while (matcher.find()) {
            char unicodeChar = (char) Integer.parseInt(matcher.group(2), 16);
            decodeStr = decodeStr.replace(matcher.group(1), unicodeChar + "");
        }
        return decodeStr;
    }

    /**
     * False when the service is missing or there is no active network; otherwise the active
     * network's own availability flag decides.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            } else {
                return networkInfo.isAvailable();
            }
        }
    }


    /**
     * 读取assets下指定配置文件中的配置项
     * @param key
     * @return
     */
    public static String getAssetsConfig(Context context, String pathName, String key){
        Properties properties = SDKUtils.readProperties(context, pathName);
        if(properties == null){
            // A missing or unreadable file gives an empty string, but a key absent from a readable
            // file gives null from getProperty.
            return "";
        }

        return properties.getProperty(key);
    }

    public static String getAssetsJson(Context context, String fileUrl){
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileUrl)))) {
            String line;
            // Lines are joined with no separator, so line breaks are dropped before the final
            // trim.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // Any failure while opening or reading discards partial content and returns an empty
            // string.
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        }catch (Throwable e){
            return "";
        }
        return stringBuilder.toString().trim();
    }

    /**
     * 获取应用的启动Intent
     * @return 指定包名的启动Intent
     */
    public static Intent getLaunchAppIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // PackageManager returns null when the package has no launcher activity or is not
        // installed.
        Intent launchAppIntent = packageManager.getLaunchIntentForPackage(packageName);
        return launchAppIntent;
    }
    /**
     * 判断字符串是否为null或全为空白字符
     *
     * @param s 待校验字符串
     * @return {@code true}: null或全空白字符<br> {@code false}: 不为null且不全空白字符
     */
    private static boolean isSpace(final String s) {
        // True for null, for an empty string and for strings made only of whitespace characters.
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

    public static String getRawSignatureStr(Context context) {

        try {
            Signature[] signArr = getRawSignature(context, context.getPackageName());
            // Only the first certificate is hashed. If getRawSignature returns null or an empty
            // array, the access throws, the catch prints it, and the method returns null.
            Signature sign = signArr[0];

            return getSignValidString(sign.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * <p>Title: getRawSignature</p>
     * <p>Description: 获取apk包的信息：签名</p>
     * @param context
     * @param packageName
     * @return
     */
    public static  Signature[] getRawSignature(Context context, String packageName) {
        // Returns null for a null or empty name and for a package the PackageManager cannot find.
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.signatures;
    }

    /**
     * <p>Title: getSignValidString</p>
     * <p>Description: 获取MD5签名</p>
     * @param paramArrayOfByte
     * @return
     * @throws NoSuchAlgorithmException
     */
    private static String getSignValidString(byte[] paramArrayOfByte) throws NoSuchAlgorithmException {
        // Hashes the raw certificate bytes; toHexString turns the 16-byte digest into 32 lowercase
        // hex characters.
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        localMessageDigest.update(paramArrayOfByte);
        return toHexString(localMessageDigest.digest());
    }

    private static String toHexString(byte[] paramArrayOfByte) {
        if (paramArrayOfByte == null) {
            return null;
        }
        StringBuilder localStringBuilder = new StringBuilder(2 * paramArrayOfByte.length);
        // The loop has no condition of its own and ends only through the return once every byte is
        // written.
        for (int i = 0; ; i++) {
            if (i >= paramArrayOfByte.length) {
                return localStringBuilder.toString();
            }
            // Masking with 0xFF maps a signed byte into 0..255, and single digits get a leading
            // zero. For example, byte -1 becomes 255 and then "ff", and byte 10 becomes "a" and
            // then "0a".
            String str = Integer.toString(0xFF & paramArrayOfByte[i], 16);
            if (str.length() == 1)
                str = "0" + str;
            localStringBuilder.append(str);
        }
    }

    /**
     * 获取SDKURL
     * @param context
     * @return
     */
    public static String getSDKURL(Context context){
        // Picks one of four keys in the same ini file: sdk_url or sdk_url_hw when online, and
        // sdk_url_test or sdk_url_test_hw otherwise, with the _hw forms used when overseas.
        boolean isOverseas = GlobalParamCache.getInstance().isOverseas(context);
        if (GlobalParamCache.getInstance().isOnline(context)) {
            return getAssetsConfig(context, "tzsdk/SDKURL_config.ini", isOverseas ? "sdk_url_hw" : "sdk_url");
        }
        return getAssetsConfig(context, "tzsdk/SDKURL_config.ini", isOverseas ? "sdk_url_test_hw" : "sdk_url_test");
    }

    public static boolean checkStrIsNum(String str){
        // Accepts an optional minus sign, digits and an optional fraction. "-3.5" and "42" match,
        // while "+1", ".5" and "1." do not.
        Pattern pt = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        Matcher isNum = pt.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 获取targetsdk版本
     * @param context
     * @return
     */
    public static int getTargetSdkVersion(Context context){
        return context.getApplicationInfo().targetSdkVersion;
    }

    // 是否处于调试状态
    public static boolean getIsDebug(Context context){
        // Debug is simply the inverse of GlobalParamCache's online flag.
        return !GlobalParamCache.getInstance().isOnline(context);
    }

    /**
     * 获取权限配置
     * @param context
     * @return
     */
    public static String getPermissionConfig(Context context){
        return getAssetsJson(context, "tzsdk/info/permission_config.json");
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     *
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncation rounds positive values to the nearest int. For example,
        // 31px at scaledDensity 2.0 gives 15.5 + 0.5, which is 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dipValue
     * @param context
     * @return
     */
    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 生成随机字符串
     * @return
     */
    public static String randomChar(int length){
        String value = "";
        Random rand = new Random();
        for (int i = 0; i < length; i++) {
            // A coin flip picks base 65 or 97, and adding 0..25 then gives one letter in A–Z or
            // a–z. A length of zero or less returns an empty string.
            value += (char) ((rand.nextInt(2) % 2 == 0 ? 65 : 97) + rand
                    .nextInt(26));
        }
        return value;
    }

    /**
     * 判断字符串是否包含中文
     * @param str
     * @return
     */

    public static boolean stringHasChinese(String str){
        // Matches any single character in the CJK unified ideograph range U+4E00 to U+9FA5, so one
        // such character anywhere is enough.
        String regex="[\u4e00-\u9fa5]";//查看中文字符
        Pattern pat = Pattern.compile(regex);
        Matcher matcher = pat.matcher(str);
        if (matcher.find()){
            return true;
        }
        return false;
    }
    /**
     * 时间转换，格式化
     * @param time
     * @return
     */
    public static String friendlyTime( long time){
        //计算与当前时间相差的秒数
        long ct=(System.currentTimeMillis()/1000)-(time/1000);
        //开始计算 根据获取的ct的值来进行time事件格式化
        if(ct>=0&&ct<60){
            // The time argument is in milliseconds and is compared to now in whole seconds.
            // Anything under 60 seconds old reads as within one minute.
            return 1+"分内";
        } else if(ct>=60&&ct<3600){
            return ct/60+"分钟前";
        }else if(ct>=3600&&ct<=86400){
            // The upper bound is inclusive, so exactly 86400 seconds yields 24 hours rather than 1
            // day. Likewise 7200 seconds yields 2 hours.
            return ct/3600+"小时前";
        }else if(ct>=86400){
            return ct/86400+"天前";}
        else {
            // Only a time in the future, giving a negative difference, reaches this branch and
            // returns null.
            return null;
        }

    }

    /**
     * 对纯数字手机号进行脱敏处理
     * @param mobile
     * @return
     */
    public static String maskNumbers(String mobile) {
        // 确保输入是数字且长度合理
        if (mobile.length() >= 10 && mobile.matches("\\d+")) {
            // Keeps the first three and last four digits. For example, "12345678901" becomes
            // "123****8901", with positions 3 to 6 starred.
            StringBuilder builder = new StringBuilder(mobile);
            // 从第四位开始替换为星号，直到末尾四位前结束
            for (int i = 3; i < mobile.length() - 4; i++) {
                builder.setCharAt(i, '*');
            }
            return builder.toString();
        } else {
            // Strings shorter than 10 characters or containing non-digits are returned unchanged.
            return mobile;
        }
    }
}
