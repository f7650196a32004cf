/*
 * Lists the five lifecycle states an encoder can be in, from IDLE to RELEASED.
 */
package unnamed;

public enum EncoderState {
    IDLE,
    CONFIGURED,
    STARTED,
    STOPPED,
    RELEASED;

    private EncoderState() {
    }
}
