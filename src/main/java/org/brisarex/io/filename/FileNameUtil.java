/*
 * Finds the extension of a file name, treating both '/' and '\\' as path separators whatever the
 * host system. getExtension relies on indexOfExtension, which relies on indexOfLastSeparator. A
 * null name gives null or -1.
 */
package org.brisarex.io.filename;

import java.io.File;

public class FileNameUtil {

    public static final String EXTENSION_SEPARATOR_STR = Character.toString('.');
    private static final char SYSTEM_SEPARATOR_CHAR = File.separatorChar;
    // the separator of the other kind of system
    private static char SEPARATOR;

    static {
        if (isSystemWindows()) {
            SEPARATOR = '/';
        } else {
            SEPARATOR = '\\';
        }
    }

    static boolean isSystemWindows() {
        // A backslash host separator is taken to mean Windows.
        return SYSTEM_SEPARATOR_CHAR == '\\';
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        // lastIndexOf returns -1 when a character is absent, so the result is -1 only if neither
        // separator occurs.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf('.');
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a directory name, so "a.b/c" gives -1 while
        // "dir/c.txt" gives 5.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        // A name without an extension yields an empty string. Otherwise the text after the dot is
        // returned: "c.txt" gives "txt" and "c." gives "".
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

}
