package net.pellato.android.duxue.common.widget.QRCodeTools;

/**
 * Where the scan request came from; the scanner is only started from the app itself.
 */
public enum IntentSource {
    NONE
}
