package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the Flutter engine's messenger, which is not rebuilt here: keeps one channel per
 * name, and send hands a message to it as the Dart side would.
 */
public final class EngineMessenger implements Messenger {
    public final Map<String, MessageChannel> channels = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, MessageChannel handler) {
        if (handler == null)
            channels.remove(channel);
        else
            channels.put(channel, handler);
    }

    /** Delivers message on channel; with no channel of that name the reply is null. */
    public void send(String channel, ByteBuffer message, Consumer<ByteBuffer> reply) {
        MessageChannel handler = channels.get(channel);
        if (handler == null)
            reply.accept(null);
        else
            handler.receive(message, reply);
    }
}
