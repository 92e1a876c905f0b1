/*
 * Static helpers the SDK code shares: time and phone-number formatting, conversion between JSON
 * and maps, reading asset files, network and orientation checks, app signature hashing, and unit
 * conversion. Asset reads all go through readProperties or getAssetsJson. getAssetsConfig,
 * getSDKURL and getConfigValue build on those two, and on failure they return "" instead of
 * throwing. getSDKURL and getIsDebug read flags from SDKDataConfig, and getSDKURL uses them to
 * pick which URL key to read from a bundled ini file. Most methods swallow exceptions and return
 * null, "" or false.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvenor.common.base.config.SDKDataConfig;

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


    /**
     * Divides both timestamps down to whole seconds before subtracting. The bands are: under 60 s
     * gives "1分内", under an hour gives minutes, and up to and including one day gives hours, so
     * exactly 86400 s gives "24小时前". Anything longer gives days, e.g. 90000 s gives "1天前". A time
     * in the future makes the difference negative, matches no band, and the method returns null.
     */
    public static String friendlyTime(long time) {
        // 当前时间
        long now = System.currentTimeMillis();

        // 计算当前时间与指定时间的差值（秒）
        long diffInSeconds = (now / 1000) - (time / 1000);

        // 判断时间差属于哪个范围，并返回相应的友好表述
        if (diffInSeconds >= 0 && diffInSeconds < 60) {
            return "1分内"; // 1分内
        } else if (diffInSeconds >= 60 && diffInSeconds < 3600) {
            return (diffInSeconds / 60) + "分钟前"; // 几分钟前
        } else if (diffInSeconds >= 3600 && diffInSeconds <= 24 * 3600) {
            return (diffInSeconds / 3600) + "小时前"; // 几小时前
        } else if (diffInSeconds >= 24 * 3600) {
            return (diffInSeconds / (24 * 3600)) + "天前"; // 几天前
        }
        // Reached only when diffInSeconds is negative.
        return null;
    }

    /**
     * 手机号码脱敏
     *
     * 功能说明：该方法用于对手机号码进行脱敏处理，将其中间部分替换为星号(*)，
     * 以保护用户的隐私。脱敏规则：保留前三位和后四位数字，中间部分用星号替代。
     *
     * 处理逻辑：
     * 1. 判断输入的手机号字符串是否有效（长度不小于10且只包含数字）。
     * 2. 使用 StringBuilder 将传入的字符串转换为可变字符串。
     * 3. 遍历需要替换的范围，使用 setCharAt 方法将其替换为 '*'。
     * 4. 返回处理后的字符串。
     *
     * @param num 需要进行脱敏处理的手机号字符串
     * @return 脱敏后的手机号字符串
     */
    public static String maskNumbers(String num) {
        // 检查字符串是否有效
        if (num.length() >= 10 && num.matches("\\d+")) {
            // 使用 StringBuilder 进行字符替换
            StringBuilder result = new StringBuilder(num);

            // 替换中间部分为 '*'
            for (int i = 3; i < num.length() - 4; i++) { // 保留前3位和后4位
                // Example: "0123456789" has ten digits, so indices 3 to 5 are replaced and the
                // result is "012***6789".
                result.setCharAt(i, '*'); // 替换为 '*'
            }
            return result.toString();
        } else {
            // Strings shorter than 10 characters, or with any non-digit, such as a leading "+",
            // are returned unchanged.
            return num; // 返回原始字符串
        }
    }

    /**
     * Returns null, not an empty object, for both null and empty maps, so callers must check for
     * null.
     */
    public static JSONObject mapToJson(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        //解析map
        Iterator<String> it = map.keySet().iterator();
        JSONObject json = new JSONObject();
        while (it.hasNext()) {
            String key = it.next();
            try {
                // A failing put only skips that key; the remaining entries are still copied.
                json.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static HashMap<String, String> jsonToHashMap(String str) {
        HashMap<String, String> jsonData = new HashMap<>();
        try {
            // 将json字符串转换成jsonObject
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> it = jsonObject.keys();
            // 遍历jsonObject数据，添加到Map对象
            while (it.hasNext()) {
                String key = it.next();
                // Each value is stored with toString, so a nested object or array is kept as its
                // JSON text and a number becomes e.g. "3".
                String value = jsonObject.get(key).toString();
                jsonData.put(key, value);
            }
        } catch (Exception e) {
            // Invalid JSON fails in the constructor, before any key is read, so the caller gets an
            // empty map.
            e.printStackTrace();
        }
        System.out.println(jsonData);
        return jsonData;
    }

    /**
     * Returns null when the asset cannot be opened or read. The try-with-resources block closes
     * the stream on both paths.
     */
    public static Properties readProperties(Context context, String assetsName) {
        Properties properties = null;
        try (InputStream fs = context.getResources().getAssets().open(assetsName)) {
            properties = new Properties();
            properties.load(fs);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 转换UNICODE转中文的方法
     */
    public static String encodingtoStr(String unicodeStr) {
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(unicodeStr);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // String.replace swaps every copy of that escape at once; the matcher keeps scanning
            // the original input, so later matches of the same escape change nothing more.
            unicodeStr = unicodeStr.replace(matcher.group(1), ch + "");
        }
        return unicodeStr;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Asks the application context for the service, so the helper works whatever kind of
        // Context is passed in.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            //判断NetworkInfo对象是否为空
            if (networkInfo != null) {
                // No active network gives false, as does a missing ConnectivityManager.
                return networkInfo.isAvailable();
            }
            return false;
        }

    }

    /**
     * An unreadable asset gives "", but a key missing from a readable file gives null, since
     * Properties.getProperty returns null for absent keys.
     */
    public static String getAssetsConfig(Context context, String assetPath, String key) {
        Properties properties = SDKUtils.readProperties(context, assetPath);
        if (properties == null) {
            return "";
        }
        return properties.getProperty(key);
    }


    public static String getAssetsJson(Context context, String assetPath) {
        StringBuilder sb = new StringBuilder();
        //获取资源管理器
        AssetManager assets = context.getAssets();

        //通过管理器打开文件并读取
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assets.open(assetPath)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // Any IOException, even one raised partway through the file, returns "" rather than
            // partial content.
            sb.delete(0, sb.length());//清空sb
            return "";
        } catch (Throwable e) {
            return "";
        }
        return sb.toString().trim();
    }

    /**
     * PackageManager returns null when the package is not installed or has no launcher activity;
     * callers must check.
     */
    public static Intent getLaunchAppIntent(Context context,String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        return launchIntent;
    }

    /**
     * True for null, for "" and for strings made only of whitespace.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getRawSignatureStr(Context context) {
        try {
            // Uses only the first signature. A missing package or a hashing error ends in the
            // catch block and returns null.
            Signature[] r = getRawSignature(context, context.getPackageName());
            return getSignValidString(r[0].toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get the signature of application
     * @param context the context
     * @param packageName the package name of application
     * @return the signature of application
     */
    public static Signature[] getRawSignature(Context context, String packageName) {
        // An empty or null name returns null without asking PackageManager.
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pi != null) {
                return pi.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get the valid signature of application
     * @param paramArrayOfByte the signature byte array
     * @return the valid signature
     */
    private static String getSignValidString(byte[] paramArrayOfByte) throws NoSuchAlgorithmException {
        // Produces a 16-byte digest, which toHexString renders as 32 lowercase hex characters.
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        localMessageDigest.update(paramArrayOfByte);
        return toHexString(localMessageDigest.digest());
    }

    /**
     * change the byte array to string
     * @param paramArrayOfByte the signature byte array
     * @return the string signature
     */
    private static String toHexString(byte[] paramArrayOfByte) {
        if (paramArrayOfByte == null) {
            return null;
        }
        StringBuilder localStringBuilder = new StringBuilder(2 * paramArrayOfByte.length);
        for (int i = 0; ; i++) {
            if (i >= paramArrayOfByte.length) {
                return localStringBuilder.toString();
            }
            // Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes "ff". Single
            // digits are padded, so 0x0A becomes "0a".
            String str = Integer.toString(0xFF & paramArrayOfByte[i], 16);
            if (str.length() == 1) {
                str = "0" + str;
            }
            localStringBuilder.append(str);
        }
    }

    public static String getSDKURL(Context context) {
        String online = SDKDataConfig.getTzOnLine(context);
        // Only "1" counts as overseas; any other value, null included, selects the domestic keys.
        boolean isOverseas = "1".equals(SDKDataConfig.getTzIsOverseas(context));
        // The two flags pick one of four keys, e.g. online "1" with overseas "1" reads sdk_url_hw,
        // and online "0" with overseas "0" reads sdk_url_test.
        if (online.equals("1")) {
            //线上正式服
            return SDKUtils.getAssetsConfig(context, "tzsdk/SDKURL_config.ini", isOverseas ? "sdk_url_hw" : "sdk_url");
        } else {
            return SDKUtils.getAssetsConfig(context, "tzsdk/SDKURL_config.ini", isOverseas ? "sdk_url_test_hw" : "sdk_url_test");
        }
    }

    /**
     * 判断一个字符串是否是数字
     */
    public static boolean checkStrIsNum(String content) {
        // Allows an optional minus and an optional fraction with at least one digit: "-3.5" and
        // "42" match, ".5", "1." and "+1" do not.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        if (!pattern.matcher(content).matches()) {
            return false;
        }
        return true;
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer; the same
        // pattern is used in dp2px and px2dp.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = 0;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception exception) {
            // If the display metrics cannot be read, the pixel value is returned unconverted.
            return (int) pxValue;
        }
        // Example: 25 px at density 2.0 gives 12.5 + 0.5 = 13.0, so 13 dp.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 随机生成指定长度的字母串，每位随机为大写或小写字母。
     */
    public static String randomChar(int length) {
        String result = "";
        Random rand = new Random();
        for (int i = 0; i < length; i++) {
            // Picks the base for uppercase letters (65, 'A') or lowercase letters (97, 'a') with
            // equal odds, then adds 0 to 25. A length of zero or less returns "".
            int base = rand.nextInt(2) % 2 == 0 ? 65 : 97;
            result += (char) (base + rand.nextInt(26));
        }

        return result;

    }

    /**
     * 判断字符串是否包含中文
     */
    public static boolean stringHasChinese(String input) {
        // Matches one character in the basic CJK unified ideograph range; one match is enough to
        // return true.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(input);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static String getConfigValue(Context context, String fileName, String key) {
        String json = getAssetsJson(context, fileName);

        if (json.isEmpty()) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A dotted key walks nested objects, e.g. "a.b.c" descends into a, then b, then reads
            // c. A key without dots reads the top level directly.
            String[] keys = key.split("\\.");

            // 逐级获取JSON对象
            for (int i = 0; i < keys.length - 1; i++) {
                if (jsonObject.has(keys[i])) {
                    // If a path segment holds something other than an object, getJSONObject throws
                    // JSONException, which is caught and leads to "".
                    jsonObject = jsonObject.getJSONObject(keys[i]);
                } else {
                    return "";
                }
            }

            String lastKey = keys[keys.length - 1];
            if (jsonObject.has(lastKey)) {
                // getString converts non-string values, so a number such as 5 comes back as "5".
                return jsonObject.getString(lastKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 判断是否时debug包
     */
    public static boolean getIsDebug(Context context) {
        // Only an online flag of exactly "0" counts as debug; any other value is treated as a
        // release build.
        if (SDKDataConfig.getTzOnLine(context).equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否开启欢迎页
     */
    public static boolean getIsShowSplash(Context context) {
        // Reads the show_splash string resource by name; only the value "1" turns the splash on.
        String showSplash = context.getResources().getString(LayoutUtil.getIdByName("show_splash", "string", context));
        return showSplash.equals("1");
    }

    /**
     * 获取包的签名md5
     */
    public static String getAppSignatureMD5(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // 检查是否有签名信息
            if (signatures == null || signatures.length == 0) {
                return null;
            }

            // 获取第一个签名（通常只有一个）
            Signature signature = signatures[0];
            byte[] signatureBytes = signature.toByteArray();

            // 创建 MD5 摘要生成器
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatureBytes);
            byte[] md5Bytes = md.digest();

            // 将字节数组转换为十六进制字符串
            StringBuilder hexString = new StringBuilder();
            for (byte b : md5Bytes) {
                // Pads single hex digits with a leading zero, so the result is always 32
                // characters, matching toHexString.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0'); // 如果是一位，前面补 0
                }
                hexString.append(hex);
            }

            return hexString.toString(); // 返回十六进制字符串

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //获取目标Android版本
    public static int getTargetSdkVersion(Context context) {
        return  context.getApplicationInfo().targetSdkVersion;
    }


    public static String getPermissionConfig(Context context) {
        // Returns the file's raw JSON text, or "" if the asset is missing or unreadable.
        String permissionJson = SDKUtils.getAssetsJson(context, "tzsdk/info/permission_config.json");

        return permissionJson;
    }
}
