/*
 * MessageChannel's version encodes each answer and hands it to the reply consumer.
 */
package unnamed;

/**
 * The answer to one method call or message: exactly one of these is called.
 */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
