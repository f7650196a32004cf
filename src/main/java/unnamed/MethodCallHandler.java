/*
 * MainActivity.call turns an IOException thrown here into an io error.
 */
package unnamed;

import java.io.IOException;

/**
 * Handles the method calls that arrive on a channel from the Dart side.
 */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result) throws IOException;
}
