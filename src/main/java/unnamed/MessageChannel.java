/*
 * Joins a codec to a messenger under one name. setHandler registers the channel itself, and the
 * messenger passes raw bytes to receive. receive decodes them, calls the handler and encodes the
 * answer the handler gives for the reply consumer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * A named channel of a messenger: decodes each message for its handler and encodes the answer,
 * success as [value], error as [code, message, details], and notImplemented as no reply body.
 */
public final class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final Codec codec;
    public final int flags;
    public MessageHandler handler;

    public MessageChannel(Messenger messenger, String name, Codec codec, int flags) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.flags = flags;
    }

    /** Registers this channel with the messenger, or clears it there when handler is null. */
    public void setHandler(MessageHandler handler) {
        this.handler = handler;
        // The channel is registered rather than the handler, so bytes always pass through receive
        // and its codec.
        messenger.setMessageHandler(name, handler == null ? null : this);
    }

    public void receive(ByteBuffer message, Consumer<ByteBuffer> reply) {
        handler.onMessage(codec.decode(message), new MethodResult() {
            @Override
            public void success(Object result) {
                // The one-element list keeps a null result apart from the empty reply of
                // notImplemented; success(7) encodes [7].
                reply.accept(codec.encode(Arrays.asList(result)));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.accept(codec.encode(Arrays.asList(code, message, details)));
            }

            @Override
            public void notImplemented() {
                reply.accept(null);
            }
        });
    }
}
