package scanner;

/**
 * Finds a byte pattern inside a byte array.
 */
public class ByteSearch {

    /**
     * @return the index of the first occurrence of pattern in the first length bytes of data, or
     * -1 when there is none
     */
    public static int indexOf(byte[] data, int length, byte[] pattern) {
        outer:
        for (int i = 0; i <= length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
