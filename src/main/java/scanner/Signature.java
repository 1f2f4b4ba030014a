package scanner;

/**
 * One entry of SignatureScanner's tables. Type 2 entries match a keyword in an app's package or
 * name; type 1 entries match a byte pattern in a file, given as a string of chars 0 to 255.
 */
public class Signature {
    private final String name;
    private final String packageKeyword;
    private final byte[] bytes;

    public Signature(int type, String name, String packageKeyword, String content) {
        this.name = name;
        this.packageKeyword = packageKeyword;
        // One byte per char, so a char of 255 becomes the byte 0xff.
        this.bytes = new byte[content.length()];
        for (int i = 0; i < content.length(); i++)
            this.bytes[i] = (byte) content.charAt(i);
    }

    public String getName() {
        return this.name;
    }

    public String getPackageKeyword() {
        return this.packageKeyword;
    }

    public byte[] getBytes() {
        return this.bytes;
    }
}
