/*
 * Stands in for the phone's camera (android.hardware.Camera) that these machines lack: a Robolectric shadow,
 * on ShadowCamera, whose preview shows a QR code of the text a run gives. While previewing, a preview callback
 * (one-shot, plain or with buffer) gets an NV21 frame of the preview size holding that QR code when it is set,
 * when the preview starts and when the text changes; with no text shown no frame is sent.
 * Input: FakeCamera.showQr(text), FakeCamera.clear(). Output: FakeCamera.torchOn().
 */
package cn.dalvovia.smartgj.stub;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {

    private static String sText;
    private static final List<FakeCamera> PREVIEWING = new ArrayList<>();
    private static Application sRun;

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback callback;
    private boolean oneShot;

    /** Puts a QR code of text in front of the camera. */
    public static void showQr(String text) {
        sameRun();
        sText = text;
        for (FakeCamera fake : new ArrayList<>(PREVIEWING)) {
            fake.frameSoon();
        }
    }

    /** Leaves nothing in front of the camera. */
    public static void clear() {
        sameRun();
        sText = null;
    }

    /** Whether a previewing camera has its torch on. */
    public static boolean torchOn() {
        sameRun();
        for (FakeCamera fake : PREVIEWING) {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(fake.camera.getParameters().getFlashMode())) {
                return true;
            }
        }
        return false;
    }

    /** Each run (each test has its own Application) starts with nothing in front of the camera. */
    private static void sameRun() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            sText = null;
            PREVIEWING.clear();
        }
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        sameRun();
        PREVIEWING.add(this);
        frameSoon();
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        PREVIEWING.remove(this);
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        PREVIEWING.remove(this);
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        arm(cb, false);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        arm(cb, true);
    }

    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        arm(cb, false);
    }

    private void arm(Camera.PreviewCallback cb, boolean once) {
        callback = cb;
        oneShot = once;
        frameSoon();
    }

    private void frameSoon() {
        if (sText != null && callback != null && PREVIEWING.contains(this)) {
            new Handler(Looper.getMainLooper()).post(this::frame);
        }
    }

    private void frame() {
        Camera.PreviewCallback cb = callback;
        if (sText == null || cb == null || !PREVIEWING.contains(this)) {
            return;
        }
        if (oneShot) {
            callback = null;
            super.setOneShotPreviewCallback(null);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        cb.onPreviewFrame(nv21(sText, size.width, size.height), camera);
    }

    /** A white NV21 frame with the QR code of text black in its middle, half the shorter side wide. */
    static byte[] nv21(String text, int width, int height) {
        int side = Math.min(width, height) / 2;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
