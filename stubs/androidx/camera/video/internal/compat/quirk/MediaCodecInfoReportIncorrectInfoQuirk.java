package androidx.camera.video.internal.compat.quirk;

/**
 * Stand-in for CameraX's quirk of the same name, which no registry here serves: only its class is
 * used, as a key of QuirkRegistry.deviceQuirks.
 */
public final class MediaCodecInfoReportIncorrectInfoQuirk {
}
