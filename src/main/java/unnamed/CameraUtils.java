/*
 * Collects unrelated static helpers: buffer and index checks, resource closing and byte copying,
 * video encoder size wrapping, primitive boxing, reuse of a dispatched continuation's cached
 * cancellable, device model checks, registration of camera message channels, and AES-GCM
 * encryption with a keystore master key. encryptData and decryptData use the same keystore alias
 * and the same layout, an IV followed by the ciphertext, so the output of encryptData is exactly
 * what decryptData takes in. The other helpers work on their own and keep no state between calls.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;
import android.util.Size;

import androidx.camera.video.internal.compat.quirk.MediaCodecInfoReportIncorrectInfoQuirk;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class CameraUtils implements StaticUtility {
    public static String description;
    public static final IndexedAction bufferPool = new IndexedAction(28);
    public static final IndexedProvider threadPool = new IndexedProvider(2);
    public static Boolean cachedFlag;
    /**
     * Volatile, so a handler written on one thread is visible to readers on other threads without
     * locking.
     */
    public static volatile Handler mainHandler;

    /**
     * Returns each remaining byte as two uppercase hex digits, separated by spaces. For example,
     * bytes 0x0A and 0xFF give "0A FF", and an empty buffer gives "".
     */
    public static String toHexString(ByteBuffer buffer) {
      if (buffer == null) return "null";

      // The position is saved here and restored in the finally block, so reading the bytes leaves
      // the caller's buffer where it was, even if formatting throws.
      int oldPos = buffer.position();
      try {
        int length = buffer.remaining();
        byte[] bytes = new byte[length];
        buffer.get(bytes);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
          sb.append(String.format("%02X ", bytes[i]));
        }
        // The trim removes the single trailing space that the last "%02X " adds.
        return sb.toString().trim();
      } finally {
        ((Buffer) buffer).position(oldPos);
      }
    }

    /**
     * Accepts 0 <= fromIndex <= toIndex <= size. For example, (2, 5, 5) passes, (0, 6, 5) throws
     * IndexOutOfBoundsException, and (4, 3, 5) fails with an illegal-argument error, because the
     * bounds are checked before the ordering.
     */
    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
      if(fromIndex < 0 || toIndex > size) {
        throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
      }

      if (fromIndex > toIndex) {
        Errors.throwIllegalArgument(BasicOps.concat("fromIndex: ", fromIndex, " > toIndex: ", toIndex));
      }
    }

    /**
     * With no pending error, closes the resource and lets any failure propagate. With a pending
     * error, a failure while closing is attached to that error as suppressed, so the first failure
     * is kept. A null resource does nothing.
     */
    public static final void closeWithError(AutoCloseable closeable, Throwable error) {
      try {
        if (closeable == null) {
          return;
        }

        if (error == null) {
          if (closeable instanceof AutoCloseable) {
            closeable.close();
          } else if (!(closeable instanceof ExecutorService)) {
            if (!(closeable instanceof TypedArray)) {
              Errors.throwUnsupported();
            } else {
              ((TypedArray) closeable).recycle();
            }
          } else {
            ExecutorService service = (ExecutorService) closeable;
            if (service != ForkJoinPool.commonPool()) {
              boolean terminated = service.isTerminated();
              if (!terminated) {
                service.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                  try {
                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                  } catch (InterruptedException e) {
                    if (!interrupted) {
                      service.shutdownNow();
                      interrupted = true;
                    }
                  }
                }
                if (interrupted) {
                  Thread.currentThread().interrupt();
                }
              }
            }
          }
        } else {
          try {
            BasicOps.closeResource(closeable);
          } catch (Throwable suppressed) {
            RuntimeCommon.addSuppressed(error, suppressed);
          }
        }
      } catch (Throwable thrown) {
        // Rethrows checked exceptions from close unchanged, without wrapping them, even though
        // this method declares none.
        throw sneakyThrow(thrown);
      }
    }

    /**
     * Closes the resource and swallows checked exceptions only. Runtime exceptions are rethrown,
     * so programming errors still surface. A null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable == null) return;

        try {
            closeable.close();
        } catch(RuntimeException e) {
            throw e;
        } catch(Exception ignored) {
        }
    }

    /**
     * Widens an int[] into a new long[] of the same length. A long[] is returned as the same
     * instance, not a copy. Any other input, including null, gives null.
     */
    public static long[] toLongArray(Serializable inputObject) {
        if (inputObject instanceof int[]) {
            int[] ints = (int[]) inputObject;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        return inputObject instanceof long[] ? (long[]) inputObject : null;
    }

    /**
     * Copies exactly count bytes in chunks of at most 8192. For example, count 10000 reads 8192
     * and then 1808. Any short read fails with an I/O error instead of retrying, so the source
     * must be able to fill each requested chunk in one call.
     */
    public static void copyBytes(ByteSource source, ByteSink sink, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int chunk = Math.min(count, 8192);
            int read = source.read(buffer, 0, chunk);
            if(read != chunk) {
                String message = "Failed to copy the given amount of bytes from the inputstream to the output stream.";
                Errors.throwIo(message);
                break;
            }

            count -= read;
            // Writes only after the full chunk was read, so the sink never gets a partial chunk.
            sink.write(buffer, 0, read);
        }
    }

    /**
     * Copies until the input reports end of stream with -1. Neither stream is closed or flushed
     * here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    /**
     * Returns an existing EncoderInfoWrapper as is. Otherwise the info is wrapped when the device
     * has the incorrect-info quirk registered, or when it reports the given size as unsupported.
     * In either wrapped case the size is then recorded as an extra supported size. Unwrapped info
     * is returned unchanged.
     */
    public static EncoderInfo withSupportedSize(EncoderInfo encoderInfo, Size size) {
        EncoderInfo wrappedEncoderInfo = encoderInfo;
        if (!(encoderInfo instanceof EncoderInfoWrapper)) {
            boolean quirked = QuirkRegistry.deviceQuirks.get(MediaCodecInfoReportIncorrectInfoQuirk.class) != null;
            if (quirked || (size != null && !encoderInfo.isSizeSupported(size.getWidth(), size.getHeight()))) {
                // The warning is logged only for a size that was rejected without the quirk being
                // registered. Quirked devices are wrapped silently.
                if (!quirked) {
                    RuntimeShared.warn("VideoEncoderInfoWrapper", "Detected that the device does not support a size " + size + " that should be valid in widths/heights = " + wrappedEncoderInfo.getSupportedWidths() + "/" + wrappedEncoderInfo.getSupportedHeights());
                }

                wrappedEncoderInfo = new EncoderInfoWrapper(wrappedEncoderInfo);
            }
        }

        if (size != null && wrappedEncoderInfo instanceof EncoderInfoWrapper) {
            ((EncoderInfoWrapper) wrappedEncoderInfo).extraSizes.add(size);
        }

        return wrappedEncoderInfo;
    }

    /**
     * Maps each primitive type, void included, to its wrapper class, for example int to Integer.
     * Non-primitive classes come back unchanged. The cast requires the token to be a
     * ClassBackedType.
     */
    public static final Class boxedClass(TypeToken type) {
        Class origin = ((ClassBackedType) type).getJavaClass();
        if (origin.isPrimitive()) {
            switch (origin.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return origin;
    }

    /**
     * For a dispatched continuation, tries to take over the cancellable cached in its reusable
     * slot and reset it for another suspension. Otherwise it creates a fresh one. A non-dispatched
     * continuation always gets a new instance with mode 1, and the fallback path uses mode 2.
     */
    public static final CancellableResumableImpl tryFinish(Resumable continuation) {
        if (!(continuation instanceof DispatchedResumable)) {
            return new CancellableResumableImpl(1, continuation);
        }

        DispatchedResumable dispatched = (DispatchedResumable) continuation;
        StateSymbol finishing = RuntimeCommon.reusableClaimed;
        AtomicReferenceFieldUpdater updater = DispatchedResumable.reusableUpdater;

        CancellableResumableImpl local;
        claimLoop:
        while(true) {
            Object currState = updater.get(dispatched);
            // An empty slot is marked as claimed, and local stays null, so a new instance is
            // created below.
            if (currState == null) {
                updater.set(dispatched, finishing);
                local = null;
                break;
            }

            if (currState instanceof CancellableResumableImpl) {
                do {
                    // The compareAndSet is retried only while the slot still holds the same cached
                    // object. If another thread changes the slot, the outer loop reads it again.
                    if (updater.compareAndSet(dispatched, currState, finishing)) {
                        local = (CancellableResumableImpl) currState;
                        break claimLoop;
                    }
                } while (updater.get(dispatched) == currState);
            } else {
                // When the slot already holds the claimed marker or a Throwable, the loop spins
                // until it changes. Any other value is reported as an inconsistent state.
                if (currState != finishing && !(currState instanceof Throwable)) {
                    StateChecks.failInconsistent(currState, "Inconsistent state ");
                    return null;
                }
            }
        }

        if (local != null) {
            AtomicReferenceFieldUpdater stateUpdater = CancellableResumableImpl.stateUpdater;
            Object state = stateUpdater.get(local);
            // The cached instance is reused only if it has not completed with a resume token still
            // pending. Otherwise its child handle is detached and a new instance replaces it.
            if (!(state instanceof CompletedResult) || ((CompletedResult) state).resumeToken == null) {
                // Reset the decision to undecided with no segment index.
                CancellableResumableImpl.decisionUpdater.set(local, 536870911);
                stateUpdater.set(local, ResumableStates.active);
                return local;
            } else {
                local.detachChild();
            }
        }

        return new CancellableResumableImpl(2, continuation);
    }

    /**
     * Casts the value to a segment unless it is the closed marker, in which case it fails with an
     * illegal-state error.
     */
    public static final QueueSegment requireSegment(Object segmentOrClosed) {
        if (segmentOrClosed != RuntimeShared.segmentClosed) {
            return (QueueSegment) segmentOrClosed;
        }
        Errors.throwIllegalState("Does not contain segment");
        return null;
    }

    /**
     * Each device check first matches the manufacturer string and then falls back to the brand
     * string, both ignoring case, before comparing the model string, also ignoring case.
     */
    public static boolean isBluDevice() {
        String manufacturer = Build.MANUFACTURER;
        boolean isBluDevice = manufacturer.equalsIgnoreCase("Blu");
        if (!isBluDevice) {
            String brand = Build.BRAND;
            isBluDevice = brand.equalsIgnoreCase("Blu");
            if (!isBluDevice) {
                return false;
            }
        }

        String model = Build.MODEL;
        return "studio x10".equalsIgnoreCase(model);
    }

    public static final boolean isClosedMarker(Object segmentOrClosed) {
        return segmentOrClosed == RuntimeShared.segmentClosed;
    }

    public static boolean isItelW6004() {
        String manufacturer = Build.MANUFACTURER;
        boolean isItel = manufacturer.equalsIgnoreCase("Itel");
        if (!isItel) {
            String brand = Build.BRAND;
            isItel = brand.equalsIgnoreCase("Itel");
            if (!isItel) {
                return false;
            }
        }

        String model = Build.MODEL;
        return "itel w6004".equalsIgnoreCase(model);
    }

    public static boolean isMotoE13() {
        String manufacturer = Build.MANUFACTURER;
        boolean isMotorola = manufacturer.equalsIgnoreCase("Motorola");
        if (!isMotorola) {
            String brand = Build.BRAND;
            isMotorola = brand.equalsIgnoreCase("Motorola");
            if (!isMotorola) {
                return false;
            }
        }

        String model = Build.MODEL;
        return "moto e13".equalsIgnoreCase(model);
    }

    public static boolean isPositivoTwist2Pro() {
        String manufacturer = Build.MANUFACTURER;
        boolean isPositivo = manufacturer.equalsIgnoreCase("Positivo");
        if (!isPositivo) {
            String brand = Build.BRAND;
            isPositivo = brand.equalsIgnoreCase("Positivo");
            if (!isPositivo) {
                return false;
            }
        }

        String model = Build.MODEL;
        return "twist 2 pro".equalsIgnoreCase(model);
    }

    public static boolean isSamsungSMA536() {
        String manufacturer = Build.MANUFACTURER;
        boolean isSamsung = manufacturer.equalsIgnoreCase("Samsung");
        if (!isSamsung) {
            String brand = Build.BRAND;
            isSamsung = brand.equalsIgnoreCase("Samsung");
            if (!isSamsung) {
                return false;
            }
        }

        String model = Build.MODEL;
        // This check matches a model prefix, not an exact name, so variant suffixes after the
        // prefix also match.
        return TextMatch.startsWith(model, "SM-A536", false);
    }

    public static boolean isSamsungGta8() {
        String manufacturer = Build.MANUFACTURER;
        boolean isSamsung = manufacturer.equalsIgnoreCase("Samsung");
        if (!isSamsung) {
            String brand = Build.BRAND;
            isSamsung = brand.equalsIgnoreCase("Samsung");
            if (!isSamsung) {
                return false;
            }
        }

        // This check compares Build.DEVICE, not Build.MODEL, and accepts either of two device
        // names.
        String device = Build.DEVICE;
        return "gta8".equalsIgnoreCase(device) || "gta8wifi".equalsIgnoreCase(device);
    }

    public static boolean isVivo1805() {
        String manufacturer = Build.MANUFACTURER;
        boolean isVivo = manufacturer.equalsIgnoreCase("Vivo");
        if (!isVivo) {
            String brand = Build.BRAND;
            isVivo = brand.equalsIgnoreCase("Vivo");
            if (!isVivo) {
                return false;
            }
        }

        String model = Build.MODEL;
        return "vivo 1805".equalsIgnoreCase(model);
    }

    /**
     * Creates a 256-bit AES key in the Android keystore for GCM without padding. Purpose 3
     * combines the encrypt and decrypt purpose flags. If useStrongBox is set and no StrongBox is
     * present, generation throws StrongBoxUnavailableException, which encryptData catches.
     */
    public static final SecretKey createMasterKey(boolean useStrongBox) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenParameterSpec keySpec = (new KeyGenParameterSpec.Builder("cyphernet_master", 3))
            .setBlockModes("GCM")
            .setEncryptionPaddings("NoPadding")
            .setKeySize(256)
            .setIsStrongBoxBacked(useStrongBox)
            .build();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(keySpec);
        return keyGenerator.generateKey();
    }

    /**
     * Converts microseconds into an hours:minutes:seconds.millis string. For example,
     * 3,723,456,000 µs becomes 3,723,456 ms, which is 1 h, 2 min, 3 s and 456 ms, so the result is
     * "01:02:03.456". Sub-millisecond digits are truncated, and hours are not wrapped at 24.
     */
    public static String formatDuration(long timeMicros) {
        long timeMillis = timeMicros / 1000L;
        long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
        long millis = timeMillis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds);

        // Locale.US keeps ASCII digits whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
    }

    /**
     * Builds one message channel for each characteristics operation, all sharing one codec. Each
     * handler gets a distinct index that ties it to its channel. Passing a null API sets every
     * handler to null on the same channel names, which detaches them.
     */
    public static void registerCameraCharacteristics(Messenger binaryMessenger, CharacteristicsApi cameraCharacteristicsProxyApi) {
        String channelName;
        Codec codec;
        MessageChannel channel;
        if (cameraCharacteristicsProxyApi != null) {
            codec = cameraCharacteristicsProxyApi.registrar.getCodec();
        } else {
            codec = new DefaultCodec();
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.infoSupportedHardwareLevel";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (cameraCharacteristicsProxyApi != null) {
            channel.setHandler(new CharacteristicsHandler(cameraCharacteristicsProxyApi, 0));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.sensorOrientation";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (cameraCharacteristicsProxyApi != null) {
            channel.setHandler(new CharacteristicsHandler(cameraCharacteristicsProxyApi, 1));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.controlAvailableVideoStabilizationModes";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (cameraCharacteristicsProxyApi != null) {
            channel.setHandler(new CharacteristicsHandler(cameraCharacteristicsProxyApi, 2));
        } else {
            channel.setHandler(null);
        }
    }

    /**
     * Follows the same pattern for the six camera-provider operations, with indices 0 to 5 in the
     * order the channels are created. A null API clears all six handlers.
     */
    public static void registerProcessCameraProvider(Messenger binaryMessenger, CameraProviderApi processCameraProviderProxyApi) {
        String channelName;
        Codec codec;
        MessageChannel channel;

        if (processCameraProviderProxyApi != null) {
            codec = processCameraProviderProxyApi.registrar.getCodec();
        } else {
            codec = new DefaultCodec();
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getInstance";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (processCameraProviderProxyApi != null) {
            channel.setHandler(new CameraProviderHandler(processCameraProviderProxyApi, 0));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getAvailableCameraInfos";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (processCameraProviderProxyApi != null) {
            channel.setHandler(new CameraProviderHandler(processCameraProviderProxyApi, 1));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.bindToLifecycle";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (processCameraProviderProxyApi != null) {
            channel.setHandler(new CameraProviderHandler(processCameraProviderProxyApi, 2));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.isBound";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (processCameraProviderProxyApi != null) {
            channel.setHandler(new CameraProviderHandler(processCameraProviderProxyApi, 3));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbind";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (processCameraProviderProxyApi != null) {
            channel.setHandler(new CameraProviderHandler(processCameraProviderProxyApi, 4));
        } else {
            channel.setHandler(null);
        }

        channelName = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbindAll";

        channel = new MessageChannel(binaryMessenger, channelName, codec, 4);
        if (processCameraProviderProxyApi != null) {
            channel.setHandler(new CameraProviderHandler(processCameraProviderProxyApi, 5));
        } else {
            channel.setHandler(null);
        }
    }

    /**
     * Compares the leading bytes of buffer against pattern. A null pattern gives false, and an
     * empty pattern gives true.
     */
    public static boolean startsWith(byte[] buffer, byte[] pattern) {
        if(pattern == null || buffer.length < pattern.length) return false;
        for(int i = 0; i < pattern.length; i++) {
            if(buffer[i] != pattern[i]) return false;
        }

        return true;
    }

    /**
     * Expects the layout that encryptData produces: a 12-byte IV, then the ciphertext with a
     * 128-bit GCM tag. A missing key, a permanently invalidated key and a tag mismatch all become
     * KeyUnavailableException, so callers handle them as one case.
     */
    public static byte[] decryptData(byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, KeyUnavailableException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey secretKey = (SecretKey)keyStore.getKey("cyphernet_master", null);
        if (secretKey == null) {
            throw new KeyUnavailableException();
        } else {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            byte[] decrypted;
            try {
                // The first 12 bytes hold the IV.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, data, 0, 12));
                decrypted = cipher.doFinal(data, 12, data.length - 12);
            } catch (KeyPermanentlyInvalidatedException e) {
                throw new KeyUnavailableException();
            } catch (AEADBadTagException e) {
                throw new KeyUnavailableException();
            }

            return decrypted;
        }
    }

    /**
     * Looks up the master key, creating it on first use with StrongBox and falling back to a key
     * without StrongBox if that throws. It returns the IV followed by the ciphertext. With a
     * 12-byte IV and the 128-bit tag that decryptData expects, 5 plaintext bytes give 12 + 5 + 16
     * = 33 bytes.
     */
    public static byte[] encryptData(byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] dataAndIV;

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey secretKey = (SecretKey)keyStore.getKey("cyphernet_master", null);
            if (secretKey == null) {

                try {
                    secretKey = createMasterKey(true);
                } catch (StrongBoxUnavailableException e) {
                    secretKey = createMasterKey(false);
                }
            }

            // No IV is passed, so the keystore generates a fresh
            // one on each call; decryptData assumes it is 12 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = cipher.getIV();
            byte[] encryptedData = cipher.doFinal(data);
            // Copies the IV into a longer array and then appends the ciphertext after it, which
            // gives the IV-first layout decryptData reads.
            dataAndIV = Arrays.copyOf(iv, iv.length + encryptedData.length);
            System.arraycopy(encryptedData, 0, dataAndIV, iv.length, encryptedData.length);
        } finally {
            // The caller's plaintext array is zeroed even when encryption fails, so callers must
            // not reuse it afterwards.
            Arrays.fill(data, (byte)0);
        }

        return dataAndIV;
  }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
