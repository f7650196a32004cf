/*
 * Joins any values through StringBuilder, where null parts append as the text null. Also closes a
 * resource, passing on whatever close throws.
 */
package unnamed;

/**
 * Small helpers for strings and resources.
 */
public final class BasicOps {
    private BasicOps() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static void closeResource(AutoCloseable resource) throws Exception {
        resource.close();
    }
}
