/*
 * Widens an encoder's accepted sizes: a size in extraSizes passes isSizeSupported even when the
 * wrapped encoder would refuse it.
 */
package unnamed;

import android.util.Range;
import android.util.Size;

import java.util.HashSet;
import java.util.Set;

/**
 * Encoder info that also supports the sizes in extraSizes; everything else asks the wrapped info.
 */
public final class EncoderInfoWrapper implements EncoderInfo {
    public final EncoderInfo encoderInfo;
    /**
     * Filled by callers; Size compares by width and height, so a new Size(1920, 1080) matches a
     * stored one with those values.
     */
    public final Set<Size> extraSizes = new HashSet<>();

    public EncoderInfoWrapper(EncoderInfo encoderInfo) {
        this.encoderInfo = encoderInfo;
    }

    @Override
    public boolean isSizeSupported(int width, int height) {
        return extraSizes.contains(new Size(width, height)) || encoderInfo.isSizeSupported(width, height);
    }

    @Override
    public Range<Integer> getSupportedWidths() {
        // The ranges come straight from the wrapped info and are not widened to cover extraSizes.
        return encoderInfo.getSupportedWidths();
    }

    @Override
    public Range<Integer> getSupportedHeights() {
        return encoderInfo.getSupportedHeights();
    }
}
