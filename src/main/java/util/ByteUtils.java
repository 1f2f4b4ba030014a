package util;

import androidx.annotation.Nullable;

public final class ByteUtils {

    private ByteUtils() {}

    /**
     * Returns the value as non-null, for values that a caller knows are set, such as fields read
     * back from a Parcel that wrote them.
     */
    public static <T> T castNonNull(@Nullable T value) {
        return value;
    }
}
