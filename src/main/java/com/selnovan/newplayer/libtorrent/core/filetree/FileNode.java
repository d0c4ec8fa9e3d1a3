package com.selnovan.newplayer.libtorrent.core.filetree;

/**
 * A named entry of a file tree: a folder or a file.
 */
public class FileNode {
    public final String name;
    public final int type;

    public FileNode(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public static class Type {
        public static final int DIR = 0;
        public static final int FILE = 1;
    }
}
