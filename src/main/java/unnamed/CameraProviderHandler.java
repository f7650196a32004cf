/*
 * Adapts one channel of the camera provider API. The index chosen at construction fixes which
 * CameraProviderApi method every message on that channel reaches. The decoded message is passed as
 * the argument list, and the method's return value or exception becomes the reply.
 */
package unnamed;

import java.util.List;

/**
 * Passes a camera provider message to the API method that index selects, in the channel order of
 * CameraUtils.registerProcessCameraProvider.
 */
public final class CameraProviderHandler implements MessageHandler {
    public final CameraProviderApi api;
    public final int index;

    public CameraProviderHandler(CameraProviderApi api, int index) {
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
                result = api.getInstance(args);
                break;
            case 1:
                result = api.getAvailableCameraInfos(args);
                break;
            case 2:
                result = api.bindToLifecycle(args);
                break;
            case 3:
                result = api.isBound(args);
                break;
            case 4:
                result = api.unbind(args);
                break;
            // Index 5, and any index outside 0 to 5, goes to unbindAll.
            default:
                result = api.unbindAll(args);
                break;
            }
        } catch (Exception e) {
            // The exception's simple class name is the error code; the early return keeps success
            // from also being called.
            reply.error(e.getClass().getSimpleName(), e.getMessage(), null);
            return;
        }
        reply.success(result);
    }
}
