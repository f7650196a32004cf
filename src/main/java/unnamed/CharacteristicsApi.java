/*
 * Each method takes its channel's decoded argument list and returns the reply value.
 * CharacteristicsHandler selects the method by index and reports exceptions as errors.
 */
package unnamed;

import java.util.List;

/**
 * The camera characteristics calls of the Dart side, one method per channel. The camera side
 * that implements it is handed in by the caller.
 */
public abstract class CharacteristicsApi {
    public final ApiRegistrar registrar;

    public CharacteristicsApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }

    public abstract Object infoSupportedHardwareLevel(List<Object> args);

    public abstract Object sensorOrientation(List<Object> args);

    public abstract Object controlAvailableVideoStabilizationModes(List<Object> args);
}
