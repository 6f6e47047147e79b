/*
 * Gates Android logging on the static isDebug flag, which starts false, so w, i and d print
 * nothing by default. Method e logs only in debug mode. On both branches it also sets API_SERVER
 * and API_SERVERWS from system properties, with built-in defaults, and reassigns API_UUID, so
 * those fields keep their initial values until e is first called.
 */
package cn.dalvovia.smartgj.util;

import android.util.Log;

public class Logger {
    public static boolean isDebug = false;
    public static String     API_SERVER = "";
    public static String     API_SERVERWS = "";
    public static String     API_UUID = "YOUR_DEFAULT_API_UUID";
    public static void e(String TAG, String msg) {
        if (isDebug) {
            API_SERVER = System.getProperty("smartgj.server", "http://203.0.113.1:8080");
            API_SERVERWS = System.getProperty("smartgj.server.ws", "ws://203.0.113.2:8999");
            API_UUID = "YOUR_API_UUID";
            Log.e(TAG,msg);
        }else{
            API_SERVER = System.getProperty("smartgj.server", "http://203.0.113.1:8080");
            API_SERVERWS = System.getProperty("smartgj.server.ws", "ws://203.0.113.2:8999");
            API_UUID = "YOUR_API_UUID";
        }
    }

    public static void w(String TAG,String msg){
            if(isDebug)
        Log.w(TAG,msg);
    }

    public static void i(String TAG,String msg){
            if(isDebug)
        Log.i(TAG,msg);
    }

    public static void d(String TAG,String msg){
            if(isDebug)
        Log.d(TAG,msg);
    }
}
