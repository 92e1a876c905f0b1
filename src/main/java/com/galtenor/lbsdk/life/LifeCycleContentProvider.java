package com.galtenor.lbsdk.life;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主进程里的 activity 状态表，LifeCycleHelper 经 content://<authority>/… 读写：
 * item：按栈序 [hashcode, pid, name, status]，创建时压栈、resume 时移到栈顶、销毁时移除，delete 按 pid 清除；
 * first：第一个记下的状态（还没有 activity 时为 0）；
 * lbmain：乐变界面 NextChapter、Prompt、Assist 各自的状态（不在栈中为 0）
 */
public class LifeCycleContentProvider extends ContentProvider {

    private final List<ActivityRecord> stack = new ArrayList<>();
    private int first;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        if (LifeCycleHelper.MODULE_FIRST.equals(table)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"status"});
            cursor.addRow(new Object[]{first});
            return cursor;
        }
        if (LifeCycleHelper.MODULE_LBMAIN.equals(table)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"nextChapter", "prompt", "assist"});
            cursor.addRow(new Object[]{statusOf("com.galtenor.open.NextChapter"),
                    statusOf("com.galtenor.open.PromptActivity", "com.galtenor.open.NewPromptActivity"),
                    statusOf("com.galtenor.open.AssistActivity")});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"hashcode", "pid", "name", "status"});
        for (ActivityRecord r : stack) {
            cursor.addRow(new Object[]{r.hashCode, r.pid, r.name, r.status});
        }
        return cursor;
    }

    // 栈中最上面一个名字含其一的 activity 的状态
    private int statusOf(String... names) {
        int status = 0;
        for (ActivityRecord r : stack) {
            for (String n : names) {
                if (r.name.contains(n)) {
                    status = r.status;
                }
            }
        }
        return status;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ActivityRecord ac = new ActivityRecord(values.getAsInteger("hashcode"), values.getAsInteger("pid"),
                values.getAsString("name"), values.getAsInteger("status"));
        if (first == 0) {
            first = ac.status;
        }
        int i = 0;
        while (i < stack.size() && (stack.get(i).hashCode != ac.hashCode || stack.get(i).pid != ac.pid)) {
            i++;
        }
        if (i < stack.size() && ac.status != LifeCycleHelper.RESUME && ac.status != LifeCycleHelper.DESTROY) {
            stack.set(i, ac);
            return uri;
        }
        if (i < stack.size()) {
            stack.remove(i);
        }
        if (ac.status != LifeCycleHelper.DESTROY) {
            stack.add(ac);
        }
        return uri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<ActivityRecord> it = stack.iterator(); it.hasNext(); ) {
            if (String.valueOf(it.next().pid).equals(selectionArgs[0])) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
