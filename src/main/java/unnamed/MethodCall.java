/*
 * Carries one call from the channel to a MethodCallHandler.
 */
package unnamed;

import java.util.Map;

/**
 * A method name and its arguments, as the Dart side sent them.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads key from the Map arguments; null when there are none. */
    public Object argument(String key) {
        // Arguments that are not a Map throw ClassCastException; a missing key gives null, as
        // absent arguments do.
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
