/*
 * Runs a Looper on its own thread and decodes one frame per message with a zxing reader whose
 * hints are fixed at construction. The handler exists only once run() has started, so getHandler()
 * blocks on a latch until then; start() must come first, or the caller waits forever. Results go
 * to whichever screen handler is current when decoding ends.
 */
package hd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbedor.iReader.app.APP;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import z1.DecodeResult;

/**
 * Decodes preview frames on its own thread: message 7005 (obj = NV21 data, arg1/arg2 = width/height)
 * answers 7003 (obj = DecodeResult) or 7004 (nothing found) to the screen in front; 7006 ends the thread.
 */
public final class DecodeThread extends Thread {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    /** formats null: every format zxing reads */
    public DecodeThread(Vector<BarcodeFormat> formats, String characterSet) {
        super("DecodeThread");
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (formats != null && !formats.isEmpty()) {
            // An empty vector is treated like null.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored, and the handler may be returned as null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare(), so the handler binds to this thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7005) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == 7006) {
                    // Quitting the looper lets run() return, which ends the thread.
                    Looper.myLooper().quit();
                }
            }
        };
        // Released only after the handler is assigned; the latch also makes the field visible to
        // the waiting thread.
        handlerReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.getInstance().buildLuminanceSource(data, width, height)));
            // decodeWithState reuses the hints set in the constructor.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            // reset() runs in finally, so the reader's state is cleared after every frame, whether
            // a code was found or not.
            reader.reset();
        }
        Handler target = APP.getCurrHandler();
        if (target == null) {
            // With no screen in front, the result is dropped.
            return;
        }
        if (result != null) {
            Message.obtain(target, 7003, new DecodeResult(result.getText(), result.getBarcodeFormat())).sendToTarget();
        } else {
            Message.obtain(target, 7004).sendToTarget();
        }
    }
}
