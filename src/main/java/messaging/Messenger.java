/*
 * CameraPlugin, MessageChannel, ImageListener and CameraRef all talk to the host through this
 * interface, registering handlers on channel names and sending encoded messages.
 */
package messaging;

import java.nio.ByteBuffer;

/** The host's messenger: named channels that carry bytes between the host and the camera API. */
public interface Messenger {
    /** A null handler clears the channel. */
    void setMessageHandler(String channel, MessageHandler handler);

    void send(String channel, ByteBuffer message, Reply reply);

    /** Answers the messages of a channel. */
    interface MessageHandler {
        void onMessage(ByteBuffer message, Reply reply);
    }

    /** Takes the answer to a message. */
    interface Reply {
        void reply(ByteBuffer reply);
    }
}
