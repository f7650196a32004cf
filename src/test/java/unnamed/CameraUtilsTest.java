/*
 * Exercises CameraUtils helpers under Robolectric. These cover sealing and opening data under a
 * keystore master key, byte and stream utilities, closing with suppressed errors and duration
 * text. They also cover device checks on faked Build values, encoder size wrapping and a use
 * case's configuration. setUp gives each test a fresh start by registering the keystore provider,
 * deleting the master key entry and clearing the static device quirk map.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Range;
import android.util.Size;

import androidx.camera.video.internal.compat.quirk.MediaCodecInfoReportIncorrectInfoQuirk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {
    private KeyStore keyStore;

    @Before
    public void setUp() throws Exception {
        // Registers the provider that serves the AndroidKeyStore type before that type is
        // requested.
        Security.addProvider(new AndroidKeyStore());
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Removing the entry means encryptData has to work with no master key present in each
        // test.
        keyStore.deleteEntry("cyphernet_master");
        QuirkRegistry.deviceQuirks.clear();
    }

    @Test
    public void encryptThenDecryptUnderTheMasterKey() throws Exception {
        byte[] plain = {1, 2, 3, 4};
        byte[] sealed = CameraUtils.encryptData(plain);
        // encryptData zeroes its input array after sealing it.
        assertArrayEquals(new byte[4], plain);
        // The 4-byte input grows by 12 + 16 = 28 bytes.
        assertEquals(12 + 4 + 16, sealed.length);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, CameraUtils.decryptData(sealed));

        byte[] changed = sealed.clone();
        // Flipping one bit of byte 14 must make decryption fail with KeyUnavailableException
        // instead of returning altered data.
        changed[14] ^= 1;
        assertThrows(KeyUnavailableException.class, () -> CameraUtils.decryptData(changed));
        keyStore.deleteEntry("cyphernet_master");
        // Without the master key entry, even the untouched data cannot be opened.
        assertThrows(KeyUnavailableException.class, () -> CameraUtils.decryptData(sealed));
    }

    @Test
    public void bytesAndStreams() throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 0x0A, (byte) 0xFF});
        // Starting at position 1 shows that only the remaining bytes are formatted and that the
        // position is left where it was.
        buffer.position(1);
        assertEquals("0A FF", CameraUtils.toHexString(buffer));
        assertEquals(1, buffer.position());

        byte[] data = new byte[20000];
        Arrays.fill(data, (byte) 9);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Exactly 20000 bytes are copied; asking for 20001 from the same data throws IOException
        // because the source runs out.
        CameraUtils.copyBytes(new ByteArrayInputStream(data)::read, out::write, 20000);
        assertArrayEquals(data, out.toByteArray());
        assertThrows(IOException.class, () -> CameraUtils.copyBytes(new ByteArrayInputStream(data)::read, out::write, 20001));
        out.reset();
        // copyStream copies until the end of the input, with no count.
        CameraUtils.copyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        // startsWith is false for a null prefix or for one longer than the data.
        assertTrue(CameraUtils.startsWith(new byte[] {1, 2}, new byte[] {1}));
        assertFalse(CameraUtils.startsWith(new byte[] {1, 2}, new byte[] {2}));
        assertFalse(CameraUtils.startsWith(new byte[] {1}, new byte[] {1, 2}));
        assertFalse(CameraUtils.startsWith(new byte[] {1}, null));

        // Int arrays are widened with their sign kept; a long array comes back as the same object,
        // and anything else gives null.
        assertArrayEquals(new long[] {-1, 2}, CameraUtils.toLongArray(new int[] {-1, 2}));
        long[] longs = {5};
        assertSame(longs, CameraUtils.toLongArray(longs));
        assertNull(CameraUtils.toLongArray("x"));

        // An empty range ending at the length passes; negative bounds throw
        // IndexOutOfBoundsException even when from exceeds to, and from after to alone throws
        // IllegalArgumentException.
        CameraUtils.checkFromToIndex(2, 2, 2);
        assertThrows(IndexOutOfBoundsException.class, () -> CameraUtils.checkFromToIndex(-1, -2, 5));
        assertThrows(IllegalArgumentException.class, () -> CameraUtils.checkFromToIndex(3, 2, 5));
    }

    @Test
    public void closing() {
        Closeable failing = () -> {
            throw new IOException("close");
        };
        IllegalStateException pending = new IllegalStateException();
        // The close failure is attached to the pending error as suppressed instead of being
        // thrown.
        CameraUtils.closeWithError(failing, pending);
        assertEquals("close", pending.getSuppressed()[0].getMessage());
        // With no pending error, the close failure itself is thrown.
        assertThrows(IOException.class, () -> CameraUtils.closeWithError(failing, null));

        // closeQuietly swallows the IOException but lets a runtime exception through.
        CameraUtils.closeQuietly(failing);
        assertThrows(IllegalStateException.class, () -> CameraUtils.closeQuietly(() -> {
            throw new IllegalStateException();
        }));
    }

    @Test
    public void formatsDuration() {
        // 3723004000 µs is 3723.004 s, or 01:02:03.004; 90000000000 µs is 90000 s, which shows
        // hours go past 24 without wrapping.
        assertEquals("01:02:03.004", CameraUtils.formatDuration(3723004000L));
        assertEquals("25:00:00.000", CameraUtils.formatDuration(90000000000L));
    }

    private static boolean onDevice(String brand, String model, String device, BooleanSupplier check) {
        // The manufacturer is set to an unrelated value, so each check has to match on brand,
        // model or device.
        ShadowBuild.setManufacturer("other");
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        ShadowBuild.setDevice(device);
        return check.getAsBoolean();
    }

    @Test
    public void deviceChecks() {
        assertTrue(onDevice("BLU", "Studio X10", "", CameraUtils::isBluDevice));
        assertTrue(onDevice("itel", "itel W6004", "", CameraUtils::isItelW6004));
        assertTrue(onDevice("motorola", "moto e13", "", CameraUtils::isMotoE13));
        assertTrue(onDevice("positivo", "Twist 2 Pro", "", CameraUtils::isPositivoTwist2Pro));
        assertTrue(onDevice("samsung", "SM-A536E", "", CameraUtils::isSamsungSMA536));
        assertTrue(onDevice("samsung", "", "gta8wifi", CameraUtils::isSamsungGta8));
        assertTrue(onDevice("vivo", "vivo 1805", "", CameraUtils::isVivo1805));
        // SM-A535 is not the expected model, and a vivo brand fails the moto check despite a
        // matching model, so both fields count.
        assertFalse(onDevice("samsung", "SM-A535", "", CameraUtils::isSamsungSMA536));
        assertFalse(onDevice("vivo", "moto e13", "", CameraUtils::isMotoE13));
    }

    /** An encoder that takes widths up to 1920 only. */
    private static final EncoderInfo ENCODER = new EncoderInfo() {
        @Override
        public boolean isSizeSupported(int width, int height) {
            // Only the width is checked, so a size 4000 wide is rejected at any height.
            return width <= 1920;
        }

        @Override
        public Range<Integer> getSupportedWidths() {
            return new Range<>(1, 1920);
        }

        @Override
        public Range<Integer> getSupportedHeights() {
            return new Range<>(1, 1080);
        }
    };

    @Test
    public void withSupportedSizeWrapsRejectedSizesOnce() {
        // A supported size returns the encoder itself.
        assertSame(ENCODER, CameraUtils.withSupportedSize(ENCODER, new Size(1280, 720)));
        // A rejected size is wrapped so that exactly that size is accepted, while 4000x721 still
        // is not.
        EncoderInfo wrapped = CameraUtils.withSupportedSize(ENCODER, new Size(4000, 720));
        assertTrue(wrapped.isSizeSupported(4000, 720));
        assertFalse(wrapped.isSizeSupported(4000, 721));
        // Wrapping the wrapper returns the same wrapper and adds the new size to it.
        assertSame(wrapped, CameraUtils.withSupportedSize(wrapped, new Size(4000, 721)));
        assertTrue(wrapped.isSizeSupported(4000, 721));

        // With the incorrect-info quirk registered, even a supported size is wrapped.
        QuirkRegistry.deviceQuirks.put(MediaCodecInfoReportIncorrectInfoQuirk.class, new MediaCodecInfoReportIncorrectInfoQuirk());
        assertTrue(CameraUtils.withSupportedSize(ENCODER, new Size(1280, 720)) instanceof EncoderInfoWrapper);
    }

    @Test
    public void boxedClass() {
        // Primitive classes map to their wrappers, void maps to Void, and reference classes stay
        // as they are.
        assertEquals(Integer.class, CameraUtils.boxedClass(new ClassBackedType(int.class)));
        assertEquals(Void.class, CameraUtils.boxedClass(new ClassBackedType(void.class)));
        assertEquals(String.class, CameraUtils.boxedClass(new ClassBackedType(String.class)));
    }

    @Test
    public void meteringUseCaseConfig() {
        UseCase useCase = new MeteringRepeatingUseCase();
        Config config = useCase.getUseCaseConfig();
        // The metering use case names itself MeteringRepeating, and its config and getter agree on
        // METERING_REPEATING.
        assertEquals("MeteringRepeating", config.retrieveOption(NameKeys.TARGET_NAME));
        assertEquals(CaptureType.METERING_REPEATING, config.retrieveOption(ConfigKeys.CAPTURE_TYPE));
        assertEquals(CaptureType.METERING_REPEATING, useCase.getCaptureType());
    }
}
