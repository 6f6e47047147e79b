/*
 * Pair of callbacks for a permission request's outcome; the denial callback receives a list of
 * strings.
 */
package cn.dalvovia.smartgj.util;

import java.util.List;

/**
 * 定义权限接口
 */
public interface PermissionListener {

        void onGranted();

        void onDenied(List<String> deniedPermission);
}
