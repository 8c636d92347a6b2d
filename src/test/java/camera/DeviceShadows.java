/*
 * Replaces two Robolectric shadows for the tests that name them in @Config, so recording can be
 * stopped and frames can be produced on the host.
 */
package camera;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

/** Host code for the tests, where Robolectric falls short of a device. */
public class DeviceShadows {
    /** Robolectric's capture session throws from abortCaptures(). */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected void abortCaptures() {
        }
    }

    /** Robolectric's images have no planes: these have none to give. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class SurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // A fresh empty array on each call, so a frame built from such an image carries no
            // plane data; the test therefore checks only its first three entries.
            return new Image.Plane[0];
        }
    }
}
