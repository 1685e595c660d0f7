/*
 * Owns the single Camera object for the scanner, with every state change made under the manager's
 * lock. openDriver and startPreview must come before any frame is asked for: requestPreviewFrame
 * arms a one-shot callback, and that next frame goes to the decode handler, if one is set, and to
 * the asking handler. Both handlers are cleared after one frame and on stopPreview, so each frame
 * needs a fresh request. The framing rectangle comes from the display size and is scaled into
 * preview coordinates to crop frames for zxing.
 */
package hd;

import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Drives the camera for the scanner: open/close, preview, torch, and hands preview frames on:
 * one frame to the decode handler (obj = data, arg1/arg2 = preview width/height) each time it is
 * set, and a notice to the handler that asked for a frame.
 */
public final class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    private Camera camera;
    /**
     * Read once when the camera opens; its width and height are what the decode handler receives
     * as arg1 and arg2.
     */
    private Camera.Size previewSize;
    private boolean previewing;
    private Rect framingRect;
    private Handler decodeHandler;
    private int decodeMessage;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (decodeHandler != null && previewSize != null) {
                decodeHandler.obtainMessage(decodeMessage, previewSize.width, previewSize.height, data).sendToTarget();
                // Cleared so that each setDecodeHandler call yields only one frame.
                decodeHandler = null;
            }
            if (previewHandler != null) {
                previewHandler.sendEmptyMessage(previewMessage);
                previewHandler = null;
            }
        }
    };

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /** opens the camera once; later calls only attach the surface */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() returns null when there is no back-facing camera, which is turned into
            // an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            previewSize = camera.getParameters().getPreviewSize();
        }
        // The surface is set on every call, so calling again with a new holder works without
        // releasing the camera.
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, which also clears both handlers.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is removed before stopping, so no late frame reaches a
            // handler.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // The handlers are cleared even when not previewing, so a later start never feeds a stale
        // handler.
        decodeHandler = null;
        previewHandler = null;
    }

    public synchronized void setDecodeHandler(Handler handler, int what) {
        decodeHandler = handler;
        decodeMessage = what;
    }

    public synchronized void requestPreviewFrame(Handler handler, int what) {
        // Ignored unless previewing, in which case the asking handler never hears anything.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void startTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void stopTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private synchronized void setFlashMode(String mode) {
        if (camera != null) {
            // The parameters are read, changed and written back, because the Camera API applies
            // changes only through setParameters.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** the square on screen the code is to be held in: 5/8 of the shorter side, centred */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // Computed once and then cached; e.g. a 1080x1920 display gives size 675 and Rect(202,
            // 622, 877, 1297).
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /** the framing rectangle in the coordinates of a width x height preview frame */
    public Rect getFramingRectInPreview(int width, int height) {
        Rect rect = new Rect(getFramingRect());
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Each edge is scaled by preview size over screen size; e.g. a 1280x720 frame maps the
        // rectangle above to left 239, top 233, right 1039, bottom 486.
        rect.left = rect.left * width / metrics.widthPixels;
        rect.right = rect.right * width / metrics.widthPixels;
        rect.top = rect.top * height / metrics.heightPixels;
        rect.bottom = rect.bottom * height / metrics.heightPixels;
        return rect;
    }

    /** the luminance of an NV21 preview frame within the framing rectangle */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        // The final false means the crop is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
