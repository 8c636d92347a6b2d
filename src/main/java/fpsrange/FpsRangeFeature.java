/*
 * Picks, once at construction, the range with the highest upper rate and sets it as the
 * auto-exposure target on each request.
 */
package fpsrange;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import java.util.function.Consumer;

import refs.CameraRef;

/** The camera's listed frame rate range that reaches the highest rate. */
public final class FpsRangeFeature implements Consumer<CaptureRequest.Builder> {
    private Range<Integer> best;

    public FpsRangeFeature(CameraRef camera) {
        Range<Integer>[] ranges = camera.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        for (Range<Integer> range : ranges == null ? new Range[0] : ranges) {
            // The strict comparison keeps the first of tied ranges; [15,15], [7,30], [30,30] gives
            // [7,30]. With no list, best stays null and accept sets nothing.
            if (best == null || range.getUpper() > best.getUpper()) {
                best = range;
            }
        }
    }

    @Override
    public void accept(CaptureRequest.Builder request) {
        if (best != null) {
            request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, best);
        }
    }
}
