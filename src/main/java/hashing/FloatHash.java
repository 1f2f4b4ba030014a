package hashing;

public final class FloatHash {

    private FloatHash() {}

    /** The hash code that Float gives the value. */
    public static int hash(float value) {
        return Float.hashCode(value);
    }
}
