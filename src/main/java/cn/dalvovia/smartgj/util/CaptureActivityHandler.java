/*
 * Handler subclass that adds no members, so it behaves as a plain Handler.
 */
package cn.dalvovia.smartgj.util;

import android.os.Handler;

public class CaptureActivityHandler extends Handler {
}
