/*
 * Presents the bytes from offset to the end as the whole media, so a player's position 0 is
 * data[offset].
 */
package unnamed;

import android.media.MediaDataSource;

/**
 * Serves media from a byte array, starting at offset.
 */
public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] data;
    public final int offset;

    public ByteArrayMediaDataSource(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    @Override
    public int readAt(long position, byte[] buffer, int bufferOffset, int size) {
        // With 100 bytes, offset 10, position 85 and size 20: start is 95 and count is min(20, 5)
        // = 5. A start of 100 or more returns -1 for end of data.
        long start = offset + position;
        if (start >= data.length)
            return -1;
        int count = (int) Math.min(size, data.length - start);
        System.arraycopy(data, (int) start, buffer, bufferOffset, count);
        return count;
    }

    @Override
    public long getSize() {
        return data.length - offset;
    }

    @Override
    public void close() {
    }
}
