/*
 * Acts as the sink that CameraAction sends frames to, and routes the host's start and stop
 * requests on its channel to that CameraAction.
 */
package messaging;

import actions.CameraAction;
import cameraapi.Codec;

/**
 * The image stream: the host's "listen" and "cancel" on CHANNEL start and stop it through the
 * handler, and the frames go back to the host on CHANNEL + "/frames".
 */
public final class ImageListener implements Listener {
    public static final String CHANNEL = "camera/imageStream";
    private final Messenger messenger;

    public ImageListener(Messenger messenger) {
        this.messenger = messenger;
    }

    public void setHandler(CameraAction handler) {
        messenger.setMessageHandler(CHANNEL, (message, reply) -> {
            // Anything that decodes to something other than "listen", null included, cancels;
            // either way the host gets an encoded null reply.
            if ("listen".equals(Codec.INSTANCE.decode(message))) {
                handler.onListen(this);
            } else {
                handler.onCancel();
            }
            reply.reply(Codec.INSTANCE.encode(null));
        });
    }

    public void send(Object frame) {
        // Frames go out on "camera/imageStream/frames" with no reply expected.
        messenger.send(CHANNEL + "/frames", Codec.INSTANCE.encode(frame), null);
    }
}
