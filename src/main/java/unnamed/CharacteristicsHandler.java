/*
 * One handler serves each characteristics channel. The index fixes the CharacteristicsApi method,
 * the decoded list is its argument, and its return value or exception becomes the reply.
 */
package unnamed;

import java.util.List;

/**
 * Passes a characteristics message to the API method that index selects, in the channel order of
 * CameraUtils.registerCameraCharacteristics.
 */
public final class CharacteristicsHandler implements MessageHandler {
    public final CharacteristicsApi api;
    public final int index;

    public CharacteristicsHandler(CharacteristicsApi api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    public void onMessage(Object message, MethodResult reply) {
        List<Object> args = (List<Object>) message;
        Object result;
        try {
            switch (index) {
            case 0:
                result = api.infoSupportedHardwareLevel(args);
                break;
            case 1:
                result = api.sensorOrientation(args);
                break;
            // Index 2 and every other index reach controlAvailableVideoStabilizationModes.
            default:
                result = api.controlAvailableVideoStabilizationModes(args);
                break;
            }
        } catch (Exception e) {
            // Any exception becomes an error named by its simple class name, and returning here
            // keeps the answer to exactly one.
            reply.error(e.getClass().getSimpleName(), e.getMessage(), null);
            return;
        }
        reply.success(result);
    }
}
