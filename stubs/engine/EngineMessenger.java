/*
 * Unlike Flutter's messenger, which passes sent messages to Dart, send() here calls this side's
 * own handler directly.
 */
package engine;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import messaging.Messenger;

/** Stand-in for the host engine's messenger: hands each message, in-process, to the handler under its channel name; with none, answers null. */
public final class EngineMessenger implements Messenger {
    public final Map<String, MessageHandler> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, ByteBuffer message, Reply reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply != null ? reply : answer -> { });
        } else if (reply != null) {
            reply.reply(null);
        }
    }
}
