/*
 * Turns channel values into bytes and back; every value starts with a one-byte tag. The tag is
 * followed by a fixed-width number, a four-byte length and raw bytes, or a four-byte count and
 * that many nested values. encode writes the value recursively into a growing stream. decode reads
 * from the buffer's current position and moves it forward.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Type-tagged binary form of null, Boolean, Integer, Long, Double, String (UTF-8), byte[], List
 * and Map. Sizes and numbers are big-endian.
 */
public final class DefaultCodec implements Codec {
    @Override
    public ByteBuffer encode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, value);
        // Wraps the stream's copied bytes at position 0, ready to read.
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public Object decode(ByteBuffer message) {
        // A null buffer, which MessageChannel sends for notImplemented, decodes to null.
        return message == null ? null : read(message);
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            // Null and the two booleans need only their tag byte, with no payload.
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            // Integer 5 becomes five bytes: tag 3, then 00 00 00 05.
            writeTagged(out, 3, ByteBuffer.allocate(4).putInt((Integer) value).array());
        } else if (value instanceof Long) {
            writeTagged(out, 4, ByteBuffer.allocate(8).putLong((Long) value).array());
        } else if (value instanceof Double) {
            writeTagged(out, 5, ByteBuffer.allocate(8).putDouble((Double) value).array());
        } else if (value instanceof String) {
            writeSized(out, 6, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            writeSized(out, 7, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            // A list stores its element count, not its byte length, so the decoder must read each
            // element to find where the list ends. For example, [1, null] is tag 8, count 2, then
            // tag 3 with 00 00 00 01, then tag 0.
            writeTagged(out, 8, ByteBuffer.allocate(4).putInt(list.size()).array());
            for (Object item : list) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            writeTagged(out, 9, ByteBuffer.allocate(4).putInt(map.size()).array());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else {
            // Other types, such as Float or Short, are rejected rather than converted.
            throw new IllegalArgumentException("Unsupported value: " + value.getClass());
        }
    }

    private static void writeTagged(ByteArrayOutputStream out, int tag, byte[] bytes) {
        out.write(tag);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeSized(ByteArrayOutputStream out, int tag, byte[] bytes) {
        // The length is the byte count, not the character count; é alone has a length of 2 in
        // UTF-8.
        writeTagged(out, tag, ByteBuffer.allocate(4).putInt(bytes.length).array());
        out.write(bytes, 0, bytes.length);
    }

    private static Object read(ByteBuffer in) {
        // Each case reads exactly its own payload after the tag, leaving the buffer at the next
        // value.
        int tag = in.get();
        switch (tag) {
        case 0:
            return null;
        case 1:
            return true;
        case 2:
            return false;
        case 3:
            return in.getInt();
        case 4:
            return in.getLong();
        case 5:
            return in.getDouble();
        case 6:
            return new String(readBytes(in), StandardCharsets.UTF_8);
        case 7:
            return readBytes(in);
        case 8: {
            int size = in.getInt();
            List<Object> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(read(in));
            }
            return list;
        }
        case 9: {
            int size = in.getInt();
            // Keeps the encoded entry order; a repeated key keeps its last value.
            Map<Object, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before its value.
                map.put(read(in), read(in));
            }
            return map;
        }
        default:
            throw new IllegalArgumentException("Unknown type tag: " + tag);
        }
    }

    private static byte[] readBytes(ByteBuffer in) {
        // A negative length from corrupt input makes the allocation throw, and a length past the
        // remaining bytes makes get throw.
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return bytes;
    }
}
