package cn.dalvovia.smartgj.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

    /**
     * True when a service of this app or another one is running whose class is name, given either
     * as the full class name or as the simple name (e.g. "GmoService").
     */
    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            if (className.equals(name) || className.endsWith("." + name)) {
                return true;
            }
        }
        return false;
    }
}
