/*
 * Scans every storage root for video files once, when the service is created, and saves what it
 * finds to the local database. A background thread walks each root recursively through
 * scanDirectory, which appends matches to the shared videoItems list. When all roots are done the
 * thread sends message 165, and the handler then saves each item through LocalDataDao on the main
 * thread.
 */
package com.selnovan.newplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SaomaioSevice extends Service {
    /**
     * Accumulates across all scanDirectory calls and is never cleared, so it holds the results of
     * the single scan run by onCreate.
     */
    private List<PlayItem> videoItems = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanStorage();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts do not rescan. Scanning happens only in onCreate, which runs once per
        // service instance.
        return super.onStartCommand(intent, flags, startId);
    }

    private void scanStorage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String[] storagePaths = AppUtils.getStoragePaths(MyApplication.getAppContext());
                for (int i = 0; i < storagePaths.length; i++) {
                    String path = storagePaths[i];
                    scanDirectory(path);
                }
                // Sent only after every root has been scanned, so the handler sees the complete
                // list.
                handler.sendEmptyMessage(165);
            }
        }.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 165:
                    for (int j = 0; j < videoItems.size(); j++) {
                        // PlayItem fields are reused here: title holds the file name, quality the
                        // absolute path and url the formatted size. This call therefore passes
                        // name, path, path and size.
                        LocalDataDao.saveLocalMovie(videoItems.get(j).title, videoItems.get(j).quality, videoItems.get(j).quality, videoItems.get(j).url);
                    }
                    break;
            }
        }
    };

    /**
     * 扫描目录下的视频文件
     *
     * @param filePath 目录路径
     */
    public List<PlayItem> scanDirectory(String filePath) {
        File OnesDirectories = new File(filePath);
        File[] allFiles = OnesDirectories.listFiles();
        if (allFiles == null) {
            // listFiles returns null for a path that is not a directory or cannot be read.
            // Recursive calls ignore the return value.
            return null;
        }
        for (int i = 0; i < allFiles.length; i++) {
            if (allFiles[i].isDirectory()) {
                System.out.println("---"
                        + allFiles[i].getAbsolutePath());
                scanDirectory((allFiles[i].getAbsolutePath()));
            } else {
                String fileName = allFiles[i].getName();
                // The extension is the text after the last dot, lowercased: "Clip.MP4" gives
                // "mp4". A name with no dot yields the whole name, since lastIndexOf returns -1.
                String str = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                if (str.equals("moob") || str.equals("mp4") || str.equals("avi") || str.equals("mkv") || str.equals("f4v") || str.equals("flv") || str.equals("lvf") || str.equals("3gp")) {
                    PlayItem playItem = new PlayItem();
                    String path = allFiles[i].getAbsolutePath();
                    String s = AppUtils.formatFileSize(getFileSize(allFiles[i]));
                    playItem.title = fileName;
                    playItem.quality = path;
                    playItem.url = s;
                    playItem.cover = "未知";
                    videoItems.add(playItem);
                }
            }
        }
        return videoItems;
    }

    public long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                // The size comes from the file channel, and the stream is closed in finally even
                // if reading fails. A missing file is created and reports 0, and any I/O error
                // also returns 0.
                FileInputStream fis = new FileInputStream(f);
                try {
                    size = fis.getChannel().size();
                } finally {
                    fis.close();
                }
            } else {
                f.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
}
