/*
 * Stands in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, no registry serves it): a support
 * Fragment showing the back camera's preview (android.hardware.Camera on a SurfaceView) and decoding preview
 * frames with zxing core until one holds a code. The view is built in code.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The camera a CaptureFragment has open, for CodeUtils.isLightEnable; null while none is open.
     */
    static Camera sCamera;

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallBack callBack;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private boolean resumed;
    private boolean decoded;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view in this stub is only the camera preview, unlike lib_zxing's CaptureFragment,
        // which inflates a layout that draws a viewfinder frame over the preview.
        SurfaceView surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        decodeThread = new HandlerThread("zxing-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        closeCamera();
        decodeThread.quit();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (resumed && camera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }

    /**
     * Opens the back camera in portrait, starts the preview and asks for the first frame. The init callback
     * gets null on success and the exception on failure.
     */
    private void openCamera() {
        Camera opened = null;
        try {
            opened = Camera.open();
            if (opened == null) {
                throw new RuntimeException("No back-facing camera");
            }
            opened.setDisplayOrientation(90);
            Camera.Parameters parameters = opened.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                opened.setParameters(parameters);
            }
            opened.setPreviewDisplay(surfaceHolder);
            opened.startPreview();
        } catch (Exception e) {
            if (opened != null) {
                opened.release();
            }
            if (callBack != null) {
                callBack.callBack(e);
            }
            return;
        }
        camera = opened;
        sCamera = opened;
        camera.setOneShotPreviewCallback(this);
        if (callBack != null) {
            callBack.callBack(null);
        }
    }

    private void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        sCamera = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (data == null || decoded) {
            return;
        }
        final Camera.Size size = frameCamera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height);
            }
        });
    }

    /**
     * Decodes the luminance (Y) plane of one NV21 frame, turned a quarter clockwise to match the portrait
     * preview. No code in the frame asks for the next frame; a decoding error reports onAnalyzeFailed.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        try {
            final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            final Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!decoded && analyzeCallback != null) {
                        decoded = true;
                        analyzeCallback.onAnalyzeSuccess(bitmap, result.getText());
                    }
                }
            });
        } catch (NotFoundException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (camera != null) {
                        camera.setOneShotPreviewCallback(CaptureFragment.this);
                    }
                }
            });
        } catch (RuntimeException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!decoded && analyzeCallback != null) {
                        decoded = true;
                        analyzeCallback.onAnalyzeFailed();
                    }
                }
            });
        } finally {
            reader.reset();
        }
    }

    public interface CameraInitCallBack {
        void callBack(Exception e);
    }
}
