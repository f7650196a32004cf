/*
 * Has the shape of OutputStream.write: count bytes of buffer, starting at offset.
 */
package unnamed;

import java.io.IOException;

/**
 * Where bytes are written to, such as an output stream's write.
 */
public interface ByteSink {
    void write(byte[] buffer, int offset, int count) throws IOException;
}
