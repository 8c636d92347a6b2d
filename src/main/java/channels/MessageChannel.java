/*
 * Connects a named messenger channel to an ApiHandler: each incoming message is decoded with the
 * codec and passed to the handler, and its answer is encoded into the reply.
 */
package channels;

import callbacks.ResultCallback;
import cameraapi.ApiError;
import cameraapi.ApiHandler;
import cameraapi.Codec;
import messaging.Messenger;

/** A named channel on the host's messenger whose messages an ApiHandler answers; an error is answered as the ApiError itself. */
public final class MessageChannel {
    private final Messenger messenger;
    private final String name;
    private final Codec codec;

    /** taskQueue is the queue the messages would run on; null runs them on the messenger's thread. */
    public MessageChannel(Messenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMessageHandler(ApiHandler handler) {
        // A null handler clears the channel; otherwise success and error both encode into the same
        // reply, so an error reply stands out only by decoding to an ApiError.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> handler.onMessage(codec.decode(message), new ResultCallback() {
            @Override
            public void success(Object result) {
                reply.reply(codec.encode(result));
            }

            @Override
            public void error(ApiError error) {
                reply.reply(codec.encode(error));
            }
        }));
    }
}
