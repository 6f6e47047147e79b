/*
 * Handler subclass whose handleMessage override ignores every message it receives.
 */
package cn.dalvovia.smartgj.util;

import android.os.Handler;
import android.os.Message;

public class DecodeHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
    }
}
