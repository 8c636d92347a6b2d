/*
 * Adds a continuous auto focus mode to capture requests as a Consumer that Camera stores among its
 * features and runs on each request it builds. Camera builds it with recording false, so its
 * requests get the picture mode.
 */
package autofocus;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import refs.CameraRef;

/** Continuous auto focus, for video while recording and for pictures otherwise, where the camera lists the mode. */
public final class AutoFocusFeature implements Consumer<CaptureRequest.Builder> {
    private final CameraRef camera;
    private final int mode;

    public AutoFocusFeature(CameraRef camera, boolean recording) {
        this.camera = camera;
        this.mode = recording ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    }

    @Override
    public void accept(CaptureRequest.Builder request) {
        // A camera that reports no AF modes yields null, and the request then keeps whatever AF
        // mode its template set.
        int[] modes = camera.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes != null && IntStream.of(modes).anyMatch(listed -> listed == mode)) {
            request.set(CaptureRequest.CONTROL_AF_MODE, mode);
        }
    }
}
