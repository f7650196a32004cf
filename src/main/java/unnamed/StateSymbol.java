/*
 * The name is used only by toString; markers are equal only to themselves because equals is not
 * overridden.
 */
package unnamed;

/**
 * A named marker value, compared by identity.
 */
public final class StateSymbol {
    public final String name;

    public StateSymbol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
