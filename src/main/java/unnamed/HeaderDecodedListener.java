/*
 * ImageDecoder calls it after reading the header and before decoding the pixels, while the
 * allocator can still be chosen.
 */
package unnamed;

import android.graphics.ImageDecoder;

/**
 * Asks for the software allocator, so the pixels live on the heap and can be compressed and
 * recycled.
 */
public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
