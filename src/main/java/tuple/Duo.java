/*
 * An immutable pair of two values, e.g. a map key with its value or a label with its text.
 */
package tuple;

public final class Duo {
    public final Object first;
    public final Object second;

    public Duo(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
