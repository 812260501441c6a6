/*
 * Checks FileUtil.unzip on archives built in memory. Entries, including those in subfolders, must
 * land below the target directory. An entry whose name climbs out of the target must make unzip
 * throw a RuntimeException and leave nothing written outside.
 */
package hu.branerix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The arguments alternate between entry name and content, so an odd count throws
     * ArrayIndexOutOfBoundsException. The try block closes the stream, which writes the zip's
     * central directory before the bytes are taken.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipWritesEntriesBelowTheTarget() throws IOException {
        File target = new File(tmp.getRoot(), "advert");
        // "img/a.txt" requires unzip to create the img folder under the target.
        FileUtil.unzip(target, new ByteArrayInputStream(zip("index.html", "<p>hi</p>", "img/a.txt", "a")));

        assertEquals("<p>hi</p>", new String(Files.readAllBytes(new File(target, "index.html").toPath()), "UTF-8"));
        assertEquals("a", new String(Files.readAllBytes(new File(target, "img/a.txt").toPath()), "UTF-8"));
    }

    @Test
    public void unzipRefusesAnEntryOutsideTheTarget() throws IOException {
        File target = new File(tmp.getRoot(), "out");
        try {
            // "../out2/evil.txt" resolves to a sibling of the target inside the temporary folder.
            FileUtil.unzip(target, new ByteArrayInputStream(zip("../out2/evil.txt", "x")));
            fail("an entry outside the target must be refused");
        } catch (RuntimeException expected) {
        }
        // Checks that the throw came before any bytes of that entry were written.
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
    }
}
