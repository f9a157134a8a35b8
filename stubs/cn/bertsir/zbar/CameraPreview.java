// Stand-in for ZBar (cn.bertsir.zbar): the camera preview that decodes codes. There is no camera
// here: a test hands the text of a scanned code to the started preview with scanned(text).
package cn.bertsir.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreview extends FrameLayout {
    private static CameraPreview started;
    private ScanCallback scanCallback;
    private boolean flashOn = false;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanCallback(ScanCallback callback) {
        this.scanCallback = callback;
    }

    public void start() {
        started = this;
    }

    public void stop() {
        if (started == this) started = null;
    }

    /** Turns the torch on when it is off and off when it is on. */
    public void setFlash() {
        // Only the field flips and nothing is lit, unlike ZBar's preview, which switches the
        // camera's flash.
        flashOn = !flashOn;
    }

    /** Hands the text of a scanned code to the started preview's callback; false when none is started. */
    public static boolean scanned(String text) {
        CameraPreview preview = started;
        if (preview == null || preview.scanCallback == null) return false;
        preview.scanCallback.onScanResult(text);
        return true;
    }
}
