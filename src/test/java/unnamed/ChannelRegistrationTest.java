/*
 * Registers camera API handlers on an EngineMessenger and sends them encoded argument lists, as
 * the Dart side would. The tests check that each channel name reaches its method, that errors come
 * back encoded and that registering null removes the handlers. They also round-trip nested values
 * through DefaultCodec.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The camera API registrations, sent to through the engine messenger as the Dart side would. */
public class ChannelRegistrationTest {
    private final EngineMessenger messenger = new EngineMessenger();
    private final DefaultCodec codec = new DefaultCodec();
    private final ApiRegistrar registrar = new ApiRegistrar(codec);

    /** Sends args on channel and gives the decoded reply. */
    private Object send(String channel, Object... args) {
        // The reply callback must run before send returns, or this gives null; the array lets the
        // lambda store the reply.
        Object[] reply = new Object[1];
        messenger.send(channel, codec.encode(Arrays.asList(args)), message -> reply[0] = codec.decode(message));
        return reply[0];
    }

    @Test
    public void characteristicsChannelsReachTheirMethods() {
        // Each override echoes its name and arguments, so a reply shows which method a channel
        // reached.
        CameraUtils.registerCameraCharacteristics(messenger, new CharacteristicsApi(registrar) {
            @Override
            public Object infoSupportedHardwareLevel(List<Object> args) {
                return "infoSupportedHardwareLevel" + args;
            }

            @Override
            public Object sensorOrientation(List<Object> args) {
                return "sensorOrientation" + args;
            }

            @Override
            public Object controlAvailableVideoStabilizationModes(List<Object> args) {
                throw new IllegalStateException("closed");
            }
        });
        String prefix = "dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.";
        assertEquals(List.of("infoSupportedHardwareLevel[7]"), send(prefix + "infoSupportedHardwareLevel", 7));
        assertEquals(List.of("sensorOrientation[7]"), send(prefix + "sensorOrientation", 7));
        // A thrown exception comes back as [class simple name, message, null] instead of escaping
        // the handler.
        assertEquals(Arrays.asList("IllegalStateException", "closed", null), send(prefix + "controlAvailableVideoStabilizationModes"));

        // Registering null clears the handlers, so the channel answers with an empty reply, which
        // decodes as null.
        CameraUtils.registerCameraCharacteristics(messenger, null);
        assertNull(send(prefix + "sensorOrientation", 7));
    }

    @Test
    public void providerChannelsReachTheirMethods() {
        CameraUtils.registerProcessCameraProvider(messenger, new CameraProviderApi(registrar) {
            @Override
            public Object getInstance(List<Object> args) {
                return "getInstance" + args;
            }

            @Override
            public Object getAvailableCameraInfos(List<Object> args) {
                return "getAvailableCameraInfos" + args;
            }

            @Override
            public Object bindToLifecycle(List<Object> args) {
                return "bindToLifecycle" + args;
            }

            @Override
            public Object isBound(List<Object> args) {
                return "isBound" + args;
            }

            @Override
            public Object unbind(List<Object> args) {
                return "unbind" + args;
            }

            @Override
            public Object unbindAll(List<Object> args) {
                return "unbindAll" + args;
            }
        });
        String prefix = "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.";
        // All six provider channels share one prefix, and each must reach the method of the same
        // name.
        for (String name : List.of("getInstance", "getAvailableCameraInfos", "bindToLifecycle", "isBound", "unbind", "unbindAll")) {
            assertEquals(List.of(name + "[7]"), send(prefix + name, 7));
        }

        CameraUtils.registerProcessCameraProvider(messenger, null);
        assertNull(send(prefix + "unbindAll", 7));
    }

    @Test
    public void codecRoundTripsNestedValues() {
        byte[] bytes = {1, -2};
        Map<Object, Object> value = new LinkedHashMap<>();
        // Mixes null, booleans, Integer 7, Long 8, a double, non-ASCII text and an empty list, so
        // any change of type or width would break equality.
        value.put("list", Arrays.asList(null, true, false, 7, 8L, 2.5, "h\u00e9llo", List.of()));
        // A non-string key and a nested map check that keys and structure survive the round trip.
        value.put(3, Map.of("k", List.of("v")));
        value.put("bytes", bytes);
        Map<?, ?> decoded = (Map<?, ?>) codec.decode(codec.encode(value));
        // Byte arrays compare by identity inside Map.equals, so they are removed and checked with
        // assertArrayEquals first.
        assertArrayEquals(bytes, (byte[]) decoded.remove("bytes"));
        value.remove("bytes");
        assertEquals(value, decoded);
    }
}
