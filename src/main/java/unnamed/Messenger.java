package unnamed;

/**
 * Carries messages between the Flutter engine and the channels registered with it.
 */
public interface Messenger {
    /** Registers channel under its name; null removes it. */
    void setMessageHandler(String channel, MessageChannel handler);
}
