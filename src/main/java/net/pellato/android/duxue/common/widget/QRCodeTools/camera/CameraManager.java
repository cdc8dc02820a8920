package net.pellato.android.duxue.common.widget.QRCodeTools.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * STAND-IN for the scanner's camera driver. The camera is a device and is not rebuilt here:
 * openDriver() opens no camera and starts no preview (under Robolectric there is none), so no
 * frames reach the decoder and torch and zoom have nothing to act on. QR codes are decoded for
 * real from a picked picture (decode.BitmapDecoder).
 */
public final class CameraManager {

    private boolean open;

    public CameraManager(Context context) {
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("No preview surface");
        }
        open = true;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void closeDriver() {
        open = false;
    }

    public synchronized void setTorch(boolean newSetting) {
    }

    public synchronized void zoomIn() {
    }

    public synchronized void zoomOut() {
    }
}
