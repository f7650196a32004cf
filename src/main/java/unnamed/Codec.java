/*
 * MessageChannel uses one codec for the incoming message and for the reply.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Turns channel values into bytes and back.
 */
public interface Codec {
    ByteBuffer encode(Object value);

    Object decode(ByteBuffer message);
}
