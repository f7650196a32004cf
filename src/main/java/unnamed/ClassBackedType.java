/*
 * Wraps a Class as a TypeToken; the class is fixed at construction and returned as it is.
 */
package unnamed;

/**
 * A type token for a plain class.
 */
public final class ClassBackedType implements TypeToken {
    public final Class javaClass;

    public ClassBackedType(Class javaClass) {
        this.javaClass = javaClass;
    }

    public Class getJavaClass() {
        return javaClass;
    }
}
