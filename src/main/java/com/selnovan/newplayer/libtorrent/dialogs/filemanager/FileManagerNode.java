package com.selnovan.newplayer.libtorrent.dialogs.filemanager;

import com.selnovan.newplayer.libtorrent.core.filetree.FileNode;

/**
 * A row of the file browser. isPlay marks a file to be shown highlighted.
 */
public class FileManagerNode extends FileNode {
    public boolean isPlay;

    public FileManagerNode(String name, int type) {
        super(name, type);
    }
}
