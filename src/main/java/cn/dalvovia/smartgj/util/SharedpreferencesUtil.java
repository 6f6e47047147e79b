/*
 * Reads and writes single values in one private preferences file. Every call reopens the file by
 * name from the given context and overwrites the static handle before using it. Writes use commit,
 * which blocks until the data is stored.
 */
package cn.dalvovia.smartgj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedpreferencesUtil {
    private static SharedPreferences sharedPreferences;
    private static String name = "MySharedPreferences";

    //存对象
    public static void saveToSharedpre(String key, String value, Context context) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit returns a success flag, which is discarded here.
        editor.commit();
    }

    public static void saveToSharedInt(String key, int value, Context context) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    //取对象
    public static String getValueFromShared(String key, Context context) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Gives the literal "no" when the key is absent, so callers must test for that value and
        // not for null.
        return sharedPreferences.getString(key, "no");
    }

    public static int getValueFromInt(String key, Context context) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Gives -1 when the key is absent, which can't be told apart from a stored -1. A key saved
        // as a string throws ClassCastException here.
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * Same as getValueFromShared, except the caller supplies the default in defValue.
     */
    public static String getValueFromSharedMy(String key, Context context,String defValue) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,defValue);
    }
    public static boolean removeValueFromShared(String key, Context context) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // Reports whether commit wrote the removal to storage.
        return editor.commit();
    }


}
