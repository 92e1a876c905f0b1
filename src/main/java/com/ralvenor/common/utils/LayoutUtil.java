/*
 * Looks up app resources by their name at runtime and inflates layouts from them, so callers can
 * use strings in place of compiled resource constants. getIdByName does each lookup; the string
 * helpers and the name-based inflate overloads get an id through it and then fetch or inflate. A
 * missing resource comes back as id 0: the string helpers turn that into an empty string, while
 * inflate passes the 0 on to the inflater.
 */
package com.ralvenor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class LayoutUtil {

    /**
     * Searches the given package rather than the caller's own. Returns 0 both when the name is not
     * found and when the lookup throws; only the throwing case is logged.
     */
    public static int getIdByName(String res, String type, String packageName, Context context) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(res, type, packageName);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(" TYPE:" + type + ",RES:" + res + " NOT FOUND!");
        }

        return id;
    }

    /**
     * Same lookup, but scoped to the context's own package, which is the form the other helpers
     * here use.
     */
    public static int getIdByName(String res, String type, Context context) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(res, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.w(" TYPE:" + type + ",RES:" + res + " NOT FOUND!");
        }

        return id;
    }

    /**
     * Checks for id 0 before calling getString, so a missing name yields "" with a warning instead
     * of an exception.
     */
    public static String getStringByName(String name, Context context) {
        try {
            int resId = LayoutUtil.getIdByName(name, "string", context);
            if (resId == 0) {
                LogUtils.w("getStringByName: String resource '" + name + "' not found, returning empty string");
                return "";
            }
            return context.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("getStringByName error: " + e.getMessage());
            return "";
        }
    }

    /**
     * formatArgs are applied as in String.format, e.g. a resource "Hi %1$s" with "Ann" gives "Hi
     * Ann". A formatting failure is caught and also yields "".
     */
    public static String getStringByName(String name, Context context, Object... formatArgs) {
        try {
            int resId = LayoutUtil.getIdByName(name, "string", context);
            if (resId == 0) {
                LogUtils.w("getStringByName: String resource '" + name + "' not found, returning empty string");
                return "";
            }
            return context.getString(resId, formatArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("getStringByName error: " + e.getMessage());
            return "";
        }
    }

    /**
     * Inflates with no parent, so the root element's layout_ attributes take effect only once the
     * caller attaches the view to a parent.
     */
    public static View inflate(Activity a, int resources) {
        return a.getLayoutInflater().inflate(resources, null);
    }

    public static View inflate(Activity a, String id) {
        int layoutId = getIdByName(id, "layout", a);
        return inflate(a, layoutId);
    }

    /**
     * Casts the Context to Activity, so the caller must pass an Activity or the cast throws
     * ClassCastException.
     */
    public static View inflate(Context a, int id) {
        return inflate((Activity) a, id);
    }

    public static View inflate(Context a, String id) {
        return inflate((Activity) a, id);
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
