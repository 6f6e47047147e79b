/*
 * Static registry of activities kept in insertion order, so the last one added counts as the top.
 * Callers add and remove activities themselves; removeAllActivity finishes each one and empties
 * the list.
 */
package cn.dalvovia.smartgj.util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {
    private static List<Activity> activityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {

        Logger.e("add", "add" + activity);

        activityList.add(activity);

    }
    public static void removeActivity(Activity activity) {

        activityList.remove(activity);

    }

    //获取栈顶的activity
    public static Activity getTopActivity(){
      // Gives null on an empty list instead of an index error.
      return   activityList.isEmpty()?null:activityList.get(activityList.size()-1);
    }

    //移除全部的activity
    public static void removeAllActivity() {

        Log.e("size", "" + activityList.size());

        for (int i = 0; i < activityList.size(); i++) {

            Log.e("removeactivity", "" + String.valueOf(activityList.get(i)));

            if (activityList.get(i) != null) {

                Activity activity = activityList.get(i);

                activity.finish();

            }

        }
        // Cleared only after the loop, so the indices stay valid while each activity is finished.
        activityList.clear();
    }

}
