/*
 * Serves a local file to the ijk player as a random-access byte source. The constructor opens the
 * file read-only and caches its length, rethrowing any IOException unchecked. readAt seeks only
 * when the file pointer differs from the requested position, and close drops the handle, so readAt
 * must not be called afterwards.
 */
package com.selnovan.newplayer.ijkplayer.widget.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile mFile;
    private long mFileSize;

    public FileMediaDataSource(File file) {
        try {
            mFile = new RandomAccessFile(file, "r");
            mFileSize = mFile.length();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Sequential reads continue from where the last read ended, so the seek is skipped in that
        // case.
        if (mFile.getFilePointer() != position)
            mFile.seek(position);

        if (size == 0)
            return 0;

        // Per RandomAccessFile, returns -1 once the position is at or past the end of the file.
        return mFile.read(buffer, offset, size);
    }

    @Override
    public long getSize() {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        mFileSize = 0;
        mFile.close();
        mFile = null;
    }

    // Rethrows a checked exception without declaring it on the constructor.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), but the method
        // never returns normally.
        throw (T) thrown;
    }
}
