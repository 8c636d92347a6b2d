/*
 * Builds a CameraApiHandler by filling its fields from the host's context, messenger and k_2, plus
 * an empty listener set and an ImageListener on the same messenger, then registers it through
 * setUp; detach calls setUp on the messenger with null in its place.
 */
package camera;

import java.util.HashSet;

import host.HostContext;
import io.flutter.embedding.engine.renderer.k_2;
import messaging.ImageListener;
import messaging.Messenger;

/** The start: the host engine attaches the camera API to its messenger and detaches it again. */
public final class CameraPlugin {
    public static CameraApiHandler attach(HostContext context, Messenger messenger, k_2 textures) {
        CameraApiHandler handler = new CameraApiHandler();
        handler.contextProvider = context;
        handler.messengerProvider = messenger;
        handler.connectivityTimer = textures;
        handler.listeners = new HashSet<>();
        handler.videoListener = new ImageListener(messenger);
        CameraApiHandler.setUp(messenger, handler);
        return handler;
    }

    public static void detach(Messenger messenger) {
        CameraApiHandler.setUp(messenger, null);
    }
}
