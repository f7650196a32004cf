/*
 * EncoderInfoWrapper wraps it, adding extra sizes but passing the ranges through unchanged.
 */
package unnamed;

import android.util.Range;

/**
 * What a video encoder reports of the sizes it takes. The camera side hands it in.
 */
public interface EncoderInfo {
    boolean isSizeSupported(int width, int height);

    Range<Integer> getSupportedWidths();

    Range<Integer> getSupportedHeights();
}
