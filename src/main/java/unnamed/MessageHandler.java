/*
 * MessageChannel calls it with the decoded message and a reply that encodes the answer.
 */
package unnamed;

/**
 * Answers the decoded messages of one channel.
 */
public interface MessageHandler {
    void onMessage(Object message, MethodResult reply);
}
