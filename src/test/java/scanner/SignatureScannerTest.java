/*
 * Writes files with a text placed deep inside and checks that SignatureScanner.detectFile finds
 * the full EICAR pattern, ignores a partial one, and skips files by extension whatever their case.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SignatureScannerTest {

    /** The EICAR anti-virus test string, the first content signature. */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$"
            + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 10 000-byte file holding text at offset 5000, in the second 4096-byte block. */
    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(10_000);
            out.seek(5000);
            // ISO-8859-1 turns each char into one byte, the same mapping Signature uses for its
            // patterns.
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    @Test
    public void findsAContentPatternInsideAFile() throws Exception {
        assertEquals("EICAR Virus Signature or EICAR Virus Test",
                SignatureScanner.detectFile(file("app.apk", EICAR)).getName());
        // "EICAR" alone is only part of the pattern, so no signature matches.
        assertNull(SignatureScanner.detectFile(file("clean.apk", "EICAR")));
    }

    @Test
    public void skipsFilesWithTheListedExtensionsInAnyCase() throws Exception {
        assertNull(SignatureScanner.detectFile(file("photo.png", EICAR)));
        // The upper-case name shows the extension check ignores case, even though the file holds
        // the full pattern.
        assertNull(SignatureScanner.detectFile(file("VIDEO.MP4", EICAR)));
    }
}
