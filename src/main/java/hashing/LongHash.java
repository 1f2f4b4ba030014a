package hashing;

public final class LongHash {

    private LongHash() {}

    /** The hash code that Long gives the value. */
    public static int hash(long value) {
        return Long.hashCode(value);
    }
}
