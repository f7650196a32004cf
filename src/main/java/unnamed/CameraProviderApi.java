/*
 * Each abstract method receives its channel's decoded argument list and returns the value sent
 * back as success. CameraProviderHandler picks the method by channel index and turns a thrown
 * exception into an error reply.
 */
package unnamed;

import java.util.List;

/**
 * The camera provider calls of the Dart side, one method per channel. The camera side that
 * implements it is handed in by the caller.
 */
public abstract class CameraProviderApi {
    public final ApiRegistrar registrar;

    public CameraProviderApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }

    public abstract Object getInstance(List<Object> args);

    public abstract Object getAvailableCameraInfos(List<Object> args);

    public abstract Object bindToLifecycle(List<Object> args);

    public abstract Object isBound(List<Object> args);

    public abstract Object unbind(List<Object> args);

    public abstract Object unbindAll(List<Object> args);
}
