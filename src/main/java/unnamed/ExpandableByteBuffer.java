/*
 * Exposes ByteArrayOutputStream's protected buf. The array is replaced when writes outgrow it, so
 * fetch it again after writing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A byte array stream whose internal array can be read without a copy.
 */
public final class ExpandableByteBuffer extends ByteArrayOutputStream {
    public ExpandableByteBuffer(int size) {
        super(size);
    }

    /** The internal array; only its first size() bytes are written. */
    public byte[] getBuffer() {
        return buf;
    }
}
