/*
 * Each API class gets one in its constructor; the codec is final and shared.
 */
package unnamed;

/**
 * Holds the codec that an API's channels use.
 */
public final class ApiRegistrar {
    public final Codec codec;

    public ApiRegistrar(Codec codec) {
        this.codec = codec;
    }

    public Codec getCodec() {
        return codec;
    }
}
