/*
 * Settings object for the file browser that Android can pass between components as a Parcelable.
 * The parcel constructor reads the four fields in exactly the order writeToParcel writes them:
 * startDir, title, highlightFileTypes, showMode. A config is rebuilt through CREATOR.
 */
package com.selnovan.newplayer.libtorrent.dialogs.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings handed to the file browser under the intent extra "config": the start folder, the
 * title, the file extensions to highlight and the show mode (0 folders and files, 1 folders only).
 */
public class FileManagerConfig implements Parcelable {
    public String startDir;
    public String title;
    public List<String> highlightFileTypes;
    public int showMode;

    public FileManagerConfig(String startDir, String title, List<String> highlightFileTypes, int showMode) {
        this.startDir = startDir;
        this.title = title;
        this.highlightFileTypes = highlightFileTypes;
        this.showMode = showMode;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing the order in only one of
     * the two methods mixes up the values.
     */
    protected FileManagerConfig(Parcel source) {
        startDir = source.readString();
        title = source.readString();
        // readStringList fills a list that already exists, so the list must be created first.
        highlightFileTypes = new ArrayList<String>();
        source.readStringList(highlightFileTypes);
        showMode = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of writes must match the reads in the parcel constructor.
        dest.writeString(startDir);
        dest.writeString(title);
        dest.writeStringList(highlightFileTypes);
        dest.writeInt(showMode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable needs this static field to build configs back from a parcel.
     */
    public static final Creator<FileManagerConfig> CREATOR = new Creator<FileManagerConfig>() {
        @Override
        public FileManagerConfig createFromParcel(Parcel source) {
            return new FileManagerConfig(source);
        }

        @Override
        public FileManagerConfig[] newArray(int size) {
            return new FileManagerConfig[size];
        }
    };
}
