/*
 * Tracks activity lifecycle states through a content provider so that code can ask which activity
 * is on top or whether the app is in the foreground. When the singleton is built with the
 * DONT_USE_ACTIVITY_TASK flag on and the provider declared in the host package, registerLifeCycle
 * installs callbacks that insert one row per lifecycle event, and the static queries read those
 * rows back. The static mInit flag is shared by every method: it stays false until getInstance
 * builds the helper, and any provider error turns it off, after which most queries fall back to
 * BaseUtil. getInstance must therefore run before the static checks can use the provider.
 */
package com.galtenor.lbsdk.life;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.galtenor.lbsdk.LBSdkHelper;
import com.galtenor.lbsdk.base.BaseUtil;
import com.galtenor.lbsdk.base.ConfigUtil;
import com.galtenor.lbsdk.exception.SdkRuntimeException;
import com.galtenor.lbsdk.log.LogUtil;

import java.io.File;

/*主进程的所有activity状态*/
public class LifeCycleHelper {

    private static final String TAG = "LifeCycle";

    /**
     * Status codes run from 1 to 6 in lifecycle order, so comparisons against PAUSE or STOP select
     * ranges; for example, status < PAUSE means created, started or resumed (1 to 3).
     */
    public static final int CREATE = 1;
    public static final int START = CREATE + 1;
    public static final int RESUME = START + 1;
    public static final int PAUSE = RESUME + 1;
    public static final int STOP = PAUSE + 1;
    public static final int DESTROY = STOP + 1;

    /**
     * Path segments appended to the provider authority to choose which table a query, insert or
     * delete targets.
     */
    public static final String MODULE_FIRST = "first";
    public static final String MODULE_ITEM = "item";
    public static final String MODULE_LBMAIN = "lbmain";

    /**
     * Both URIs are set only in the constructor, and only when mInit is true; the LBMain checks
     * read mContentUriLBMain directly instead of regenerating it.
     */
    private static Uri mContentUri;
    private static Uri mContentUriLBMain;
    private ContentResolver mResolver;
    /**
     * Shared switch for provider use. Every catch block clears it and nothing sets it back to true
     * after the constructor, so one failure moves the process to the BaseUtil fallbacks for good.
     */
    private static boolean mInit;

    /**
     * Static, so a second call cannot register a second set of callbacks on the Application.
     */
    private static boolean mHasRegistered = false;

    private Context mContext;
    /**
     * Lazily created singleton; see getInstance.
     */
    private static LifeCycleHelper instance;

    /**
     * Class name that hasLifeCycleProvider looks for in the host package's provider list.
     */
    public static final String PROVIDER_NAME = "com.galtenor.lbsdk.life.LifeCycleContentProvider";

    private LifeCycleHelper(Context ctx) {
        mContext = ctx;
        // Provider tracking is used only when this config flag is true and the provider is
        // declared; otherwise mInit stays false.
        boolean dontUseActivityTask = ConfigUtil.getBoolean(ctx, "DONT_USE_ACTIVITY_TASK", false);
        mInit = dontUseActivityTask && hasLifeCycleProvider(LBSdkHelper.getHostPackageInfo(ctx));
        if (mInit) {
            mResolver = ctx.getContentResolver();
            // generateContentUri may clear mInit and return null if the authority lookup fails, so
            // mInit can be false again after these two calls.
            mContentUri = generateContentUri(ctx, MODULE_ITEM);
            mContentUriLBMain = generateContentUri(ctx, MODULE_LBMAIN);
        }
    }

    /**
     * Sends a delete to the item table with the pid as the only selection argument and leaves it
     * to the provider to remove that process's records. Does nothing while mInit is false.
     */
    public static void clearActivityStack(Context ctx, int pid) {
        if (mInit) {
            try {
                ctx.getContentResolver().delete(generateContentUri(ctx, MODULE_ITEM), "", new String[]{String.valueOf(pid)});
            } catch (Exception e) {
                mInit = false;
            }
        }
    }

    private static Uri generateContentUri(Context ctx, String name) {
        Uri uri = null;
        try {
            uri = Uri.withAppendedPath(Uri.parse("content://" + getAuthority(ctx)), name);
        } catch (Exception e) {
            Logger.log(TAG, "no provider");
            mInit = false;
        }
        return uri;
    }

    /**
     * Cached authority; once resolved it is reused for every later URI.
     */
    private static String sAuthority;

    /**
     * 获取自定义ContentProvider的authority
     */
    private static synchronized String getAuthority(Context context) {
        // PackageManager is consulted only until a lookup succeeds. The synchronized method keeps
        // concurrent first calls from racing on the cache.
        if (sAuthority != null) {
            return sAuthority;
        }
        try {
            final ComponentName providerComponent = new ComponentName(context.getPackageName(),
                    LifeCycleContentProvider.class.getName());
            final ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(
                    providerComponent, PackageManager.MATCH_DEFAULT_ONLY);
            sAuthority = providerInfo.authority;
            return sAuthority;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure, including a provider that is not found, becomes
            // SdkRuntimeException, which generateContentUri catches.
            throw new SdkRuntimeException("LifeCycleProvider should be defined in your AndroidManifest.xml");
        }
    }

    /**
     * Walks all item rows and keeps the name of the last row whose status is PAUSE or lower, so a
     * paused activity still counts. For example, rows A with status 3 and then B with status 5
     * give A; if no row qualifies it returns null. Unlike getTopActivity, it queries even when
     * mInit is false.
     */
    public static String getForegroundTopActivity(Context ctx) {
        String res = null;
        try {
            Cursor cursor = ctx.getContentResolver().query(generateContentUri(ctx, MODULE_ITEM), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ActivityRecord record = new ActivityRecord();
                    record.hashCode = cursor.getInt(0);
                    record.pid = cursor.getInt(1);
                    record.name = cursor.getString(2);
                    record.status = cursor.getInt(3);
                    // Rows with STOP or DESTROY leave res unchanged, so an earlier qualifying name
                    // survives.
                    if (record.status <= PAUSE) {
                        res = record.name;
                    }
                    Logger.log(TAG, "getForegroundTopActivity: " + res + " status:" + record.status);
                }
                cursor.close();
            }
        } catch (Exception e) {
            mInit = false;
        }
        return res;
    }

    /**
     * Double-checked lazy creation. The context from the first call is the one kept; later
     * arguments are ignored.
     */
    public static LifeCycleHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (LifeCycleHelper.class) {
                if (instance == null) {
                    instance = new LifeCycleHelper(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the name of the last row in the item table whatever its status, so it may name a
     * stopped or destroyed activity. When tracking is off or the query fails, it asks BaseUtil
     * instead.
     */
    public static String getTopActivity(Context ctx) {
        if (mInit) {
            try {
                Cursor cursor = ctx.getContentResolver().query(generateContentUri(ctx, MODULE_ITEM), null, null, null, null);
                String res = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ActivityRecord record = new ActivityRecord();
                        record.hashCode = cursor.getInt(0);
                        record.pid = cursor.getInt(1);
                        record.name = cursor.getString(2);
                        record.status = cursor.getInt(3);
                        res = record.name;
                    }
                    cursor.close();
                }
                return res;
            } catch (Exception e) {
                mInit = false;
                return BaseUtil.getTopActivityName(ctx);
            }
        } else {
            return BaseUtil.getTopActivityName(ctx);
        }
    }

    /**
     * True only when the package info lists a provider whose name equals PROVIDER_NAME exactly;
     * null info or an empty provider list gives false.
     */
    private boolean hasLifeCycleProvider(PackageInfo info) {
        if (info != null && info.providers != null && info.providers.length != 0) {
            for (ProviderInfo p : info.providers) {
                if (PROVIDER_NAME.equals(p.name)) {
                    Logger.log(TAG, "has LifeCycleProvider");
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Reads column 2 of the last LBMain row as the assist status and returns true only for values
     * 1 to 3. An empty cursor leaves -1, which gives false. The fallback checks whether the top
     * activity name contains the assist activity class.
     */
    public static boolean isAssistOnTop(Context ctx) {
        if (mInit) {
            try {
                Cursor cursor = ctx.getContentResolver().query(mContentUriLBMain, null, null, null, null);
                int a = -1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        a = cursor.getInt(2);
                    }
                    cursor.close();
                }
                Logger.log(TAG, "isAssistOnTop: a:" + a);
                return a > 0 && a < PAUSE;
            } catch (Exception e) {
                mInit = false;
                String name = BaseUtil.getTopActivityName(ctx);
                return name != null && name.contains("com.galtenor.open.AssistActivity");
            }
        } else {
            String name = BaseUtil.getTopActivityName(ctx);
            return name != null && name.contains("com.galtenor.open.AssistActivity");
        }
    }

    /**
     * Reads column 0 of the last row from the first table and reports whether it equals CREATE. An
     * empty or failed query leaves 0 and gives false. It does not check mInit.
     */
    public static boolean isFirstActivityCreate(Context ctx) {
        int res = 0;
        try {
            Cursor cursor = ctx.getContentResolver().query(generateContentUri(ctx, MODULE_FIRST), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    res = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            mInit = false;
        }
        return res == CREATE;
    }

    /**
     * The provider tables are used only when mInit is true; otherwise BaseUtil.isAppForeground
     * decides.
     */
    public static boolean isForeground(Context ctx) {
        if (mInit) {
            return !isFirstActivityCreate(ctx) || getForegroundTopActivity(ctx) != null;//还未创建第一个activity时直接返回true，否则判断栈中是否有前台activity
        } else {
            return BaseUtil.isAppForeground(ctx);
        }
    }

    public static boolean isLBMainOnTop(Context ctx) {
        return isLBMainOnTop(ctx, false);
    }

    /**
     * Reads three status columns from the last LBMain row: 0 is next chapter, 1 is prompt and 2 is
     * assist. With compliance false a screen counts at status 1 to 3; with compliance true the
     * bound rises to STOP, so a paused screen (4) also counts. For example, p = 4 gives false by
     * default and true with compliance.
     */
    public static boolean isLBMainOnTop(Context ctx, boolean compliance) {
        if (mInit) {
            try {
                Cursor cursor = ctx.getContentResolver().query(mContentUriLBMain, null, null, null, null);
                int nc = -1;
                int p = -1;
                int a = -1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        nc = cursor.getInt(0);
                        p = cursor.getInt(1);
                        a = cursor.getInt(2);
                    }
                    cursor.close();
                }
                Logger.log(TAG, "isLBMainOnTop: nc:" + nc + " p:" + p + " a:" + a);

                return (nc > 0 && nc < (compliance ? STOP : PAUSE)) ||     //nextchapter top
                        (p > 0 && p < (compliance ? STOP : PAUSE)) ||       //prompt top
                        (a > 0 && a < (compliance ? STOP : PAUSE));       //assist top
            } catch (Exception e) {
                mInit = false;
                String name = BaseUtil.getTopActivityName(ctx);
                // The name fallback checks only the next chapter and prompt class names, by
                // substring, and leaves out the assist screen that the provider path includes.
                return name != null && (name.contains("com.galtenor.open.NextChapter") ||
                        name.contains("com.galtenor.open.NextChapterNew") ||
                        name.contains("com.galtenor.open.PromptActivity") ||
                        name.contains("com.galtenor.open.NewPromptActivity"));
            }
        } else {
            String name = BaseUtil.getTopActivityName(ctx);
            return name != null && (name.contains("com.galtenor.open.NextChapter") ||
                    name.contains("com.galtenor.open.NextChapterNew") ||
                    name.contains("com.galtenor.open.PromptActivity") ||
                    name.contains("com.galtenor.open.NewPromptActivity"));
        }
    }


    /**
     * Like isLBMainOnTop without compliance, but reads only column 0: true for statuses 1 to 3,
     * and false for an empty cursor.
     */
    public static boolean isNextChapterOnTop(Context ctx) {
        if (mInit) {
            try {
                Cursor cursor = ctx.getContentResolver().query(mContentUriLBMain, null, null, null, null);
                int nc = -1;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        nc = cursor.getInt(0);
                    }
                    cursor.close();
                }
                Logger.log(TAG, "isNextChapterOnTop: nc:" + nc);
                return nc > 0 && nc < PAUSE;
            } catch (Exception e) {
                mInit = false;
                String name = BaseUtil.getTopActivityName(ctx);
                return name != null && (name.contains("com.galtenor.open.NextChapter") ||
                        name.contains("com.galtenor.open.NextChapterNew"));
            }
        } else {
            String name = BaseUtil.getTopActivityName(ctx);
            return name != null && (name.contains("com.galtenor.open.NextChapter") ||
                    name.contains("com.galtenor.open.NextChapterNew"));
        }

    }

    /**
     * Reads column 1 of the last LBMain row: true for statuses 1 to 3, false when no row leaves p
     * at -1.
     */
    public static boolean isPromptOnTop(Context ctx) {
        if (mInit) {
            try {
                int p = -1;
                Cursor cursor = ctx.getContentResolver().query(mContentUriLBMain, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        p = cursor.getInt(1);
                    }
                    cursor.close();
                }
                Logger.log(TAG, "isPromptOnTop: p:" + p);
                return p > 0 && p < PAUSE;
            } catch (Exception e) {
                mInit = false;
                String name = BaseUtil.getTopActivityName(ctx);
                return name != null && (name.contains("com.galtenor.open.PromptActivity") ||
                        name.contains("com.galtenor.open.NewPromptActivity"));
            }
        } else {
            String name = BaseUtil.getTopActivityName(ctx);
            return name != null && (name.contains("com.galtenor.open.PromptActivity") ||
                    name.contains("com.galtenor.open.NewPromptActivity"));
        }
    }

    /**
     * With the provider, true when any item row has status PAUSE or lower; otherwise
     * BaseUtil.isAppOnTop decides.
     */
    public static boolean isTopActivity(Context ctx) {
        if (mInit) {
            return getForegroundTopActivity(ctx) != null;
        } else {
            return BaseUtil.isAppOnTop(ctx);
        }
    }

    /**
     * Turns provider tracking off when a file named disable_life_cycle exists in the parent of the
     * cache directory, and never turns it back on. If this runs after registerLifeCycle, the
     * callbacks stay installed but setActivityStatus stops writing.
     */
    public void checkDisableLifeCycle() {
        if (mInit) {
            String path = mContext.getCacheDir().getParent();
            File file = new File(path, "disable_life_cycle");
            mInit = !file.exists();
        }
    }

    /**
     * Installs the callbacks at most once per process, and only while tracking is enabled. Each
     * event builds a record of the activity's hash code, the current pid, its class name and the
     * matching status, then hands it to setActivityStatus.
     */
    public void registerLifeCycle(final Application app) {
        if (!mInit) {
            return;
        }
        if (!mHasRegistered) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Every callback follows this same pattern; only the status constant differs.
                    String name = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hashCode = activity.hashCode();
                    ActivityRecord ac = new ActivityRecord(hashCode, pid, name, CREATE);
                    setActivityStatus(ac);
                    Logger.log(TAG, "onActivityCreated: " + ac);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hashCode = activity.hashCode();
                    ActivityRecord ac = new ActivityRecord(hashCode, pid, name, START);
                    setActivityStatus(ac);
                    Logger.log(TAG, "onActivityStarted: " + ac);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hashCode = activity.hashCode();
                    ActivityRecord ac = new ActivityRecord(hashCode, pid, name, RESUME);
                    setActivityStatus(ac);
                    Logger.log(TAG, "onActivityResumed: " + ac);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hashCode = activity.hashCode();
                    ActivityRecord ac = new ActivityRecord(hashCode, pid, name, PAUSE);
                    setActivityStatus(ac);
                    Logger.log(TAG, "onActivityPaused: " + ac);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hashCode = activity.hashCode();
                    ActivityRecord ac = new ActivityRecord(hashCode, pid, name, STOP);
                    setActivityStatus(ac);
                    Logger.log(TAG, "onActivityStopped: " + ac);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    String name = activity.getComponentName().getClassName();
                    int pid = Process.myPid();
                    int hashCode = activity.hashCode();
                    ActivityRecord ac = new ActivityRecord(hashCode, pid, name, DESTROY);
                    setActivityStatus(ac);
                    Logger.log(TAG, "onActivityDestroyed: " + ac);
                }
            });
            mHasRegistered = true;
        } else {
            Logger.log(TAG, "has Registered");
        }
    }

    /**
     * Inserts one row with columns hashcode, pid, name and status into the item table; how rows
     * for the same activity are merged is up to the provider. Any failure disables provider use
     * for the rest of the process.
     */
    public void setActivityStatus(ActivityRecord ac) {
        if (mInit) {
            try {
                ContentValues values = new ContentValues();
                values.put("hashcode", ac.hashCode);
                values.put("pid", ac.pid);
                values.put("name", ac.name);
                values.put("status", ac.status);
                mResolver.insert(mContentUri, values);
            } catch (Exception e) {
                e.printStackTrace();
                mInit = false;
            }
        }

    }

    /**
     * Thin forwarder that passes the caller's tag and message to LogUtil.
     */
    public static class Logger {

        public static void log(String tag, String msg) {
            LogUtil.log(tag, msg);
        }
    }

}
