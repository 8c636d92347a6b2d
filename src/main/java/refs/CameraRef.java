/*
 * Has two forms: one built from a CameraManager holds a camera's name and characteristics, and the
 * other holds a messenger and a channel name for sending events.
 */
package refs;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.Arrays;

import cameraapi.Codec;
import messaging.Messenger;

/** A camera: by name, its characteristics; by id, the channel on which its events go to the host. */
public final class CameraRef {
    public String name;
    public CameraCharacteristics characteristics;
    private Messenger messenger;

    public CameraRef(String name, CameraManager manager) throws CameraAccessException {
        this.name = name;
        this.characteristics = manager.getCameraCharacteristics(name);
    }

    public CameraRef(Messenger messenger, String id) {
        this.messenger = messenger;
        // Example: id "0" gives the channel "camera/0"; only this form can send, since the other
        // leaves messenger null.
        this.name = "camera/" + id;
    }

    /** Sends the event's name and data on this camera's channel. */
    public void send(String event, Object data) {
        // The message is the two-element list [event, data].
        messenger.send(name, Codec.INSTANCE.encode(Arrays.asList(event, data)), null);
    }
}
