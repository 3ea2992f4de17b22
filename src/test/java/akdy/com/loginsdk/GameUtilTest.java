/*
 * Checks GameUtil.versionCheck on a temporary folder holding PersonalData.txt, code and metadata
 * files, against a JSON string with ExeVersion. When mCodeExeVersion in PersonalData.txt equals
 * ExeVersion and metadata exists, the call returns the code file's text. A different or missing
 * mCodeExeVersion deletes code and metadata and returns null. No PersonalData.txt, an empty one,
 * or no metadata also return null.
 */
package akdy.com.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GameUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the text into a new file of that name in the temporary folder and returns it, so a
     * test can check later whether it still exists.
     */
    private File write(String name, String text) throws IOException {
        File f = new File(dir.getRoot(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    @Test
    public void noPersonalDataMeansNoHotUpdate() throws IOException {
        write("code", "/data/libil2cpp.so");
        write("metadata", "m");
        // Without PersonalData.txt the answer is null even though code and metadata are present.
        assertNull(GameUtil.versionCheck(dir.getRoot().getPath(), "{\"ExeVersion\":\"1.0.0\"}"));
    }

    @Test
    public void matchingExeVersionReturnsTheCodeFilesText() throws IOException {
        write("PersonalData.txt", "{\"mCodeExeVersion\":\"1.0.0\"}");
        write("code", "/data/libil2cpp.so");
        write("metadata", "m");
        assertEquals("/data/libil2cpp.so", GameUtil.versionCheck(dir.getRoot().getPath(), "{\"ExeVersion\":\"1.0.0\"}"));
    }

    @Test
    public void mismatchOrMissingVersionDeletesCodeAndMetadata() throws IOException {
        write("PersonalData.txt", "{\"mCodeExeVersion\":\"1.0.0\"}");
        File code = write("code", "/data/libil2cpp.so");
        File meta = write("metadata", "m");
        // Version 1.0.0 on disk against 2.0.0 asked for is a mismatch.
        assertNull(GameUtil.versionCheck(dir.getRoot().getPath(), "{\"ExeVersion\":\"2.0.0\"}"));
        assertFalse(code.exists());
        assertFalse(meta.exists());

        // The first round deleted both files, so they are written again; the object {} has no
        // mCodeExeVersion and is handled like a mismatch.
        write("PersonalData.txt", "{}");
        code = write("code", "x");
        write("metadata", "m");
        assertNull(GameUtil.versionCheck(dir.getRoot().getPath(), "{\"ExeVersion\":\"2.0.0\"}"));
        assertFalse(code.exists());
    }

    @Test
    public void anUnreadableVersionFileMeansNoHotUpdate() throws IOException {
        // An empty version file gives null.
        write("PersonalData.txt", "");
        write("code", "/data/libil2cpp.so");
        write("metadata", "m");
        assertNull(GameUtil.versionCheck(dir.getRoot().getPath(), "{\"ExeVersion\":\"1.0.0\"}"));
    }

    @Test
    public void missingMetadataMeansNoHotUpdateAndKeepsCode() throws IOException {
        // The versions match but metadata is absent, so the result is null and, unlike on a
        // mismatch, code stays on disk.
        write("PersonalData.txt", "{\"mCodeExeVersion\":\"1.0.0\"}");
        File code = write("code", "x");
        assertNull(GameUtil.versionCheck(dir.getRoot().getPath(), "{\"ExeVersion\":\"1.0.0\"}"));
        assertTrue(code.exists());
    }
}
