/*
 * Copies each frame of the camera's image reader into a list and sends it to the sink between
 * onListen and onCancel, which set and clear the reader's listener.
 */
package actions;

import android.media.Image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cameraapi.Camera;
import messaging.ImageListener;

/** The image stream's handler: forwards each frame of the camera's image reader once the host listens. */
public final class CameraAction {
    private final Camera camera;

    public CameraAction(Camera camera, int kind) {
        this.camera = camera;
    }

    /** Each frame goes out as its width, height, format and the bytes of each plane. */
    public void onListen(ImageListener sink) {
        camera.imageReader.setOnImageAvailableListener(reader -> {
            // Closing the image returns its buffer to the reader, which Camera opens with room for
            // two images, so acquireNextImage can keep taking new frames.
            try (Image image = reader.acquireNextImage()) {
                List<Object> frame = new ArrayList<>(Arrays.asList(image.getWidth(), image.getHeight(), image.getFormat()));
                for (Image.Plane plane : image.getPlanes()) {
                    // Sizing by remaining() and then doing a relative get copies the plane's bytes
                    // from its current position to its limit.
                    byte[] bytes = new byte[plane.getBuffer().remaining()];
                    plane.getBuffer().get(bytes);
                    frame.add(bytes);
                }
                sink.send(frame);
            }
        }, null);
    }

    public void onCancel() {
        camera.imageReader.setOnImageAvailableListener(null, null);
    }
}
