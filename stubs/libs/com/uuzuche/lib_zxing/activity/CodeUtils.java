/*
 * Stands in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing, no registry serves it): the result keys and
 * values that a scan screen puts in its result Intent, the scan callback, and the torch switch of the camera
 * that CaptureFragment has open.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;

public class CodeUtils {

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    /**
     * Turns the torch of the open scan camera on or off; does nothing when no CaptureFragment has a camera
     * open.
     */
    public static void isLightEnable(boolean isEnable) {
        Camera camera = CaptureFragment.sCamera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(isEnable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
