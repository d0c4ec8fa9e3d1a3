/*
 * Lets the user browse the file system one directory at a time and open files in the video player.
 * Each listing is a FileListFragment placed in R.id.body, which exists because AppActivity's
 * onCreate sets the layout before this onCreate opens the first directory. Clicks arrive as
 * FileExplorerEvents on the event bus and are received only between onResume and onPause. A
 * clicked directory becomes the new listing and is saved in Settings as the next starting point.
 */
package com.selnovan.newplayer.ijkplayer.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.ijkplayer.application.AppActivity;
import com.selnovan.newplayer.ijkplayer.application.Settings;
import com.selnovan.newplayer.ijkplayer.eventbus.FileExplorerEvents;
import com.selnovan.newplayer.ijkplayer.fragments.FileListFragment;

import java.io.File;
import java.io.IOException;

public class FileExplorerActivity extends AppActivity {
    private Settings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mSettings == null)
            mSettings = new Settings(this);

        String directory = mSettings.getLastDirectory();
        // Falls back to the root when no directory was saved or the saved path is no longer a
        // directory. The first listing is not put on the back stack, so pressing Back from it
        // leaves the activity.
        if (!TextUtils.isEmpty(directory) && new File(directory).isDirectory()) {
            doOpenDirectory(directory, false);
        } else {
            doOpenDirectory("/", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileExplorerEvents.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileExplorerEvents.getBus().unregister(this);
    }

    private void doOpenDirectory(String location, boolean addToBackStack) {
        Fragment fragment = FileListFragment.newInstance(location);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.body, fragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Subscribe
    public void onClickFile(FileExplorerEvents.OnClickFile event) {
        File file = event.mFile;
        try {
            // The path is made absolute and then canonical, so the saved directory has no relative
            // parts. If canonicalizing fails, the absolute form is kept.
            file = file.getAbsoluteFile();
            file = file.getCanonicalFile();
            if (TextUtils.isEmpty(file.toString())) {
                file = new File("/");
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        // Directories are remembered and pushed onto the back stack, so Back returns to the
        // previous listing. Existing files go to VideoActivity2, and paths that no longer exist are
        // ignored.
        if (file.isDirectory()) {
            String path = file.toString();
            mSettings.setLastDirectory(path);
            doOpenDirectory(path, true);
        } else if (file.exists()) {
            VideoActivity2.intentTo(this, file.getPath(), file.getName());
        }
    }
}
