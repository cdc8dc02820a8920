/*
 * Runs on the main looper and routes two message ids to QRCodeActivity: restart_preview clears the
 * overlay through drawViewfinder(), and decode_succeeded passes the Result in message.obj to
 * handleDecode() with a null bitmap and 1.0f. The constructor clears the overlay once itself.
 * quitSynchronously() ends the handler by clearing the running flag, closing the camera driver and
 * dropping both message ids still queued.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.renvenia.russula.R;

import java.util.Collection;
import java.util.Map;

import net.pellato.android.duxue.common.widget.QRCodeTools.camera.CameraManager;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;

/**
 * Main-thread side of the scanner: hands a decoded result to the activity (decode_succeeded)
 * and restarts scanning (restart_preview). The camera stand-in delivers no preview frames, so
 * results come from QRCodeActivity itself.
 */
public final class CaptureActivityHandler extends Handler {

    private final QRCodeActivity activity;
    private final CameraManager cameraManager;
    private boolean running = true;

    public CaptureActivityHandler(QRCodeActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet,
                                  CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        // After quitSynchronously() any message that still arrives, including ones posted later,
        // is dropped here instead of reaching the activity.
        if (!running) {
            return;
        }
        if (message.what == R.id.restart_preview) {
            activity.drawViewfinder();
        } else if (message.what == R.id.decode_succeeded) {
            // message.obj must hold a Result; any other object fails the cast.
            activity.handleDecode((Result) message.obj, null, 1.0f);
        }
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.closeDriver();
        removeMessages(R.id.restart_preview);
        removeMessages(R.id.decode_succeeded);
    }
}
