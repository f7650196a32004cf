/*
 * Has the shape of InputStream.read: buffer, offset and count in, bytes read out.
 */
package unnamed;

import java.io.IOException;

/**
 * Where bytes are read from, such as an input stream's read.
 */
public interface ByteSource {
    int read(byte[] buffer, int offset, int count) throws IOException;
}
