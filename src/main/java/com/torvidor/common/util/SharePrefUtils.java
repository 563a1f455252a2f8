/*
 * Wraps Android SharedPreferences in static helpers that write, read, remove and clear values,
 * using the file named by DEF_PREF_NAME when no file is given. Each short overload forwards to a
 * twin that takes a file name, opens that file, makes one edit and passes the editor to the shared
 * compat helper, so every call is its own commit. Typed helpers cover int, boolean, float, long,
 * String and string sets, and the generic put and get pick one from the runtime type of the value
 * or the default. A null argument usually ends a call early rather than throwing.
 */
package com.torvidor.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.SharedPreferencesCompat;

import java.util.Set;

/**
 * 描述：项目名称下默认SharedPreferences文件为：
 * 默认文件名：torvidor_data.xml
 *
 * 获取SharedPreference：getSharedPref()
 * 所有写入均通过 apply() 提交：它先将更改提交到内存，再在后台线程中写入硬盘。
 */

public class SharePrefUtils {

    /**
     * Passed unchanged as the file name to getSharedPreferences by every default-file overload, so
     * changing it points all of them at another file and leaves existing data in the old one.
     */
    public static final String DEF_PREF_NAME = "torvidor_data.xml";

    /**
     * One compat helper shared by all writers; every edit in this class ends by handing its editor
     * here rather than committing it directly.
     */
    private static final SharedPreferencesCompat.EditorCompat EDITOR_COMPAT = SharedPreferencesCompat.EditorCompat
            .getInstance();

    /**
     * A null prefName falls back to the default file; the editor comes back uncommitted, so a
     * caller batching changes must pass it to apply(editor) or the changes are not saved.
     */
    public static SharedPreferences.Editor getEditor(Context context, String prefName){
        return getSharedPref(context,prefName == null ? DEF_PREF_NAME:prefName).edit();
    }

    /**
     * Returns null for a null context instead of throwing, so callers must check the result; a
     * null prefName means the default file.
     */
    public static SharedPreferences getSharedPref(Context context, String prefName){
        if(context == null){
            return null;
        }

        return context.getSharedPreferences(prefName == null ? DEF_PREF_NAME:prefName, Context.MODE_PRIVATE);
    }

    /**
     * 提交 editor 中的更改
     */
    public static void apply(SharedPreferences.Editor editor) {

        // Use this after several changes made through getEditor, so they are committed once
        // instead of once per put call.
        EDITOR_COMPAT.apply(editor);
    }

    /******************** 存储 ******************************** **************/

    /**
     * 向 DEF_PREF_NAME 中添加数据
     */
    public static void put(Context context, String key, Object object){
        put(context,DEF_PREF_NAME,key,object);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void put(Context context,String prefName, String key, Object object){
        // Nothing is written when any argument is null, so putting a null value does not delete
        // the key; use remove for that.
        if(context == null || prefName == null || key == null || object == null){
            return;
        }
        // Types other than the listed wrappers fall to the last branch, so put(ctx, "k", 3.5)
        // stores the Double as the String "3.5", which must then be read with getString.
        if (object instanceof Integer) {
            putInt(context,prefName,key,(Integer) object);
        }else if(object instanceof Boolean){
            putBoolean(context,prefName,key,(Boolean) object);
        }else if(object instanceof  Float){
            putFloat(context,prefName,key,(Float) object);
        }else if(object instanceof Long){
            putLong(context,prefName,key,(Long) object);
        } else if(object instanceof Set){
            // The cast is unchecked and the elements are not inspected, so the caller must supply
            // a set of Strings only.
            putStringSet(context,prefName,key, (Set<String>) object);
        }else{//默认为string类型
            putString(context, prefName, key, String.valueOf(object));
        }
    }

    /**
     * 向 DEF_PREF_NAME 中添加数据
     */
    public static void putInt(Context context, String key, int value) {
        putInt(context,DEF_PREF_NAME,key,value);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void putInt(Context context,String prefName, String key, int value) {
        if(context == null || key == null || prefName == null){
            return;
        }
        // Each typed writer opens its own editor and applies it once, so N separate put calls
        // cause N separate commits.
        SharedPreferences.Editor editor = getEditor(context,prefName);
        editor.putInt(key, value);
        EDITOR_COMPAT.apply(editor);
    }

    /**
     * * 向 DEF_PREF_NAME 中添加数据
     */
    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context,DEF_PREF_NAME,key,value);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        if(context == null || key == null || prefName == null){
            return;
        }
        SharedPreferences.Editor editor = getEditor(context,prefName);
        editor.putBoolean(key, value);
        EDITOR_COMPAT.apply(editor);
    }

    /**
     * * 向 DEF_PREF_NAME 中添加数据
     */
    public static void putFloat(Context context, String key, float value) {
        putFloat(context,DEF_PREF_NAME,key,value);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void putFloat(Context context, String prefName, String key, float value) {
        if(context == null || key == null || prefName == null){
            return;
        }
        SharedPreferences.Editor editor = getEditor(context,prefName);
        editor.putFloat(key, value);
        EDITOR_COMPAT.apply(editor);
    }

    /**
     * * 向 DEF_PREF_NAME 中添加数据
     */
    public static void putLong(Context context, String key, long value) {
        putLong(context,DEF_PREF_NAME,key,value);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void putLong(Context context, String prefName, String key, long value) {
        if(context == null || key == null || prefName == null){
            return;
        }
        SharedPreferences.Editor editor = getEditor(context,prefName);
        editor.putLong(key, value);
        EDITOR_COMPAT.apply(editor);
    }

    /**
     * * 向 DEF_PREF_NAME 中添加数据
     */
    public static void putString(Context context, String key, String value) {
        // Only the context is checked here; a null key or value is caught by the four-argument
        // overload, which then writes nothing.
        if(context == null){
            return;
        }
        putString(context, DEF_PREF_NAME, key, value);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void putString(Context context, String prefName, String key, String value) {
        // Unlike the number writers, a null value is also rejected, so a key cannot be cleared by
        // writing null.
        if(context == null || key == null || prefName == null || value == null){
            return;
        }
        SharedPreferences.Editor editor = getEditor(context,prefName);
        editor.putString(key, value);
        EDITOR_COMPAT.apply(editor);
    }

    /**
     * * 向 DEF_PREF_NAME 中添加数据
     */
    public static void putStringSet(Context context, String key, @Nullable Set<String> value) {
        putStringSet(context,DEF_PREF_NAME,key,value);
    }

    /**
     *  向指定文件中添加数据
     */
    public static void putStringSet(Context context, String prefName, String key, @Nullable Set<String> value) {
        if(context == null || key == null || prefName == null || value == null){
            return;
        }
        // Opens the file directly instead of through getEditor; the result is the same because
        // prefName has already been checked for null.
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, value);
        EDITOR_COMPAT.apply(editor);
    }

    /******************** 读取 ******************************** **************/

    /**
     *  从 DEF_PREF_NAME 中读取数据
     */
    @NonNull
    public static <T> T get(Context context,String key,@NonNull T defValue){
        // A null context returns null here, not defValue.
        if(context == null){
            return null;
        }
        return get(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     *  从指定文件中读取数据，类型不支持时返回 defValue
     */
    @NonNull
    public static <T> T get(Context context, String prefName, String key, @NonNull T defValue) {
        // A null context, key or file name gives null rather than defValue.
        if (context == null || key == null || prefName == null) {
            return null;
        }

        // The getter is chosen by defValue's runtime class, so the default must match the type the
        // key was written with: get(ctx, "count", 0) reads through getInt and boxes the int, while
        // get(ctx, "count", 0L) reads through getLong.
        if (defValue instanceof String) {
            return (T) getString(context, prefName, key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return (T) Integer.valueOf(getInt(context, prefName, key, (Integer) defValue));
        } else if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(getBoolean(context, prefName, key, (Boolean) defValue));
        } else if (defValue instanceof Float) {
            return (T) Float.valueOf(getFloat(context, prefName, key, (Float) defValue));
        } else if (defValue instanceof Long) {
            return (T) Long.valueOf(getLong(context, prefName, key, (Long) defValue));
        }else if(defValue instanceof Set){
            return (T)getStringSet(context,prefName,key,( Set<String>)defValue);
        }
        // Reached for unsupported default types such as Double and for a null defValue, which
        // therefore comes back as null without reading the file.
        return defValue;
    }

    /**
     *  从 DEF_PREF_NAME 中拿数据
     */
    public static String getString(Context context, String key, String defValue) {
        if(context == null){
            return null;
        }
        return getString(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     *  从指定文件中读取数据
     */
    public static String getString(Context context, String prefName, String key, String defValue) {
        // Only the context is checked; prefName and key are passed to the platform as given.
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);//将要读取的文件名
        return sp.getString(key, defValue);
    }

    /**
     *  从 DEF_PREF_NAME 中拿数据
     */
    public static int getInt(Context context, String key, int defValue) {
        if(context == null){
            // A null context gives 0 whatever the default is, so getInt(null, "k", 5) returns 0,
            // not 5.
            return 0;
        }
       return getInt(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     * 从指定文件中读取数据
     */
    public static int getInt(Context context, String prefName, String key, int defValue) {
        // Starts at 0 so the null-context path returns 0; otherwise the platform returns defValue
        // when the key is absent.
        int value = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);//将要读取的文件名
            // Reading a key that was stored under another type makes the platform throw
            // ClassCastException rather than return defValue.
            value = sp.getInt(key, defValue);
        }
        return value;
    }

    /**
     *  从 DEF_PREF_NAME 中拿数据
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if(context == null){
            return false;
        }
        return getBoolean(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     * 从指定文件中读取数据
     */
    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        boolean value = false;
        // Also returns false for a null key or file name, which most other readers here do not
        // check.
        if (context != null && key != null && prefName != null) {
            SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);//将要读取的文件名
            value = sp.getBoolean(key, defValue);
        }
        return value;
    }

    /**
     *  从 DEF_PREF_NAME 中拿数据
     */
    public static float getFloat(Context context, String key, float defValue) {
        if(context == null){
            return 0f;
        }
        return getFloat(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     *  从指定文件中读取数据
     */
    public static float getFloat(Context context, String prefName, String key, float defValue) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);//将要读取的文件名
        return sp.getFloat(key, defValue);
    }

    /**
     *  从 DEF_PREF_NAME 中拿数据
     */
    public static long getLong(Context context, String key, long defValue) {
        if(context == null){
            return 0L;
        }
        return getLong(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     *  从指定文件中读取数据
     */
    public static long getLong(Context context, String prefName, String key, long defValue) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);//将要读取的文件名
        return sp.getLong(key, defValue);
    }

    /**
     *  从 DEF_PREF_NAME 中拿数据
     */
    @Nullable
    public static Set<String> getStringSet(Context context, String key, @Nullable Set<String> defValue) {
        if(context == null){
            return null;
        }
        return getStringSet(context,DEF_PREF_NAME,key,defValue);
    }

    /**
     *  从指定文件中读取数据
     */
    @Nullable
    public static Set<String> getStringSet(Context context, String prefName, String key, @Nullable Set<String> defValue) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);//将要读取的文件名
        // A missing key gives back defValue itself, which may be null as the annotation allows.
        return sp.getStringSet(key, defValue);
    }

    /**
     * 从 DEF_PREF_NAME 中移除一个key值
     */
    public static void remove(Context context, String key) {
        if(context == null){
            return;
        }
        remove(context,DEF_PREF_NAME,key);
    }

    /**
     * 从指定文件中移除一个key值
     */
    public static void remove(Context context, String prefName, String key) {
        // Only a null context is skipped; the removal is committed through the same compat helper
        // as the writes.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            EDITOR_COMPAT.apply(editor);
        }
    }

    /**
     * 清除 DEF_PREF_NAME 文件中的数据
     */
    public static void clear(Context context) {
        if(context == null){
            return;
        }
        clear(context,DEF_PREF_NAME);
    }

    /**
     * 清除prefName文件中的数据
     */
    public static void clear(@NonNull Context context, @NonNull String prefName) {
        if (context == null) {
            return;
        }
        // Opened with MODE_MULTI_PROCESS instead of the MODE_PRIVATE used elsewhere, so the
        // platform rechecks the file on disk when opening it; clear then empties every key in that
        // file.
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        EDITOR_COMPAT.apply(editor);
    }
}
