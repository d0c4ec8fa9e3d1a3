package org.brisarex.io.filename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The extension of a path, with '/' and '\' both taken as separators. */
public class FileNameUtilTest {

    @Test
    public void extensionOfTheLastNameOnly() {
        assertEquals("mp4", FileNameUtil.getExtension("dir/clip.mp4"));
        assertEquals(3, FileNameUtil.indexOfLastSeparator("dir/clip.mp4"));
        // the dot lies before the last separator: it belongs to a folder
        assertEquals("", FileNameUtil.getExtension("C:\\v\\a.b\\movie"));
        assertEquals(-1, FileNameUtil.indexOfExtension("C:\\v\\a.b\\movie"));
        assertEquals(7, FileNameUtil.indexOfExtension("a\\b/c.d.mkv"));
        assertNull(FileNameUtil.getExtension(null));
    }
}
