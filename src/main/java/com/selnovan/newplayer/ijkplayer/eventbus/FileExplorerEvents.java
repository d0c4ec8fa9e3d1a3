/*
 * One process-wide Otto bus carries OnClickFile events from file lists to any subscriber
 * registered on it.
 */
package com.selnovan.newplayer.ijkplayer.eventbus;

import com.squareup.otto.Bus;

import java.io.File;

public class FileExplorerEvents {
    private static final Bus sBus = new Bus();

    public static Bus getBus() {
        return sBus;
    }

    public static class OnClickFile {
        public File mFile;

        public OnClickFile(File file) {
            mFile = file;
        }
    }
}
