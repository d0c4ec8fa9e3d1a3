/*
 * Tests two ways of picking a local video. The file explorer is started from the main screen: it
 * opens at the saved last directory, saves each directory entered and plays a tapped file.
 * OpenVideoActivity is started for a result from the home's local tab and returns the chosen path
 * and name. Fixture files are created on disk before each launch. The ListView helpers read
 * adapter items, but the RecyclerView helpers read only the rows attached as children, so names
 * outside the laid-out rows are not seen.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selnovan.newplayer.activities.OpenVideoActivity;
import com.selnovan.newplayer.activities.RootActivity4;
import com.selnovan.newplayer.ijkplayer.activities.RecentMediaActivity;
import com.selnovan.newplayer.ijkplayer.activities.SampleMediaActivity;
import com.selnovan.newplayer.ijkplayer.activities.SettingsActivity;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.ijkplayer.application.Settings;
import com.selnovan.newplayer.ijkplayer.content.RecentMediaStorage;
import com.selnovan.newplayer.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** FileExplorerActivity (and the player it starts) and OpenVideoActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilePickerTest {

    /**
     * String.valueOf turns a null item into "null" instead of throwing.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    private static void tapItem(ListView list, String name) {
        // indexOf gives -1 for a missing name, and the assertion then reports the whole list.
        int i = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), i >= 0);
        // performItemClick on the shadow runs the list's item click listener, and the idle pass
        // lets work posted by the click finish.
        shadowOf(list).performItemClick(i);
        AppRun.idle();
    }

    private static ListView files(Activity a) {
        return (ListView) a.findViewById(R.id.file_list_view);
    }

    @Test
    public void fileExplorerBrowsesAndPlays() throws Exception {
        // getCanonicalFile makes the path string match the one the explorer shows in its path
        // view.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h10dir").getCanonicalFile();
        new File(dir, "sub").mkdirs();
        final File clip = PlayerTest.video("h10dir/sub/clip.mp4", 80);
        // Saving the last directory makes the explorer open there. The listing holds the parent
        // entry ".." and each directory with a trailing slash.
        new Settings(RuntimeEnvironment.getApplication()).setLastDirectory(dir.getPath());

        Activity main = AppRun.launch(MainActivity.class);
        main.findViewById(R.id.root_bt1).performClick();
        Activity explorer = AppRun.follow(main);
        assertEquals(dir.getPath(), ((TextView) explorer.findViewById(R.id.path_view)).getText().toString());
        assertEquals(Arrays.asList("..", "sub/"), names(files(explorer)));

        tapItem(files(explorer), "sub/");
        assertEquals(Arrays.asList("..", "clip.mp4"), names(files(explorer)));
        // Entering sub saves it as the new last directory.
        assertEquals(new File(dir, "sub").getPath(), new Settings(explorer).getLastDirectory());

        tapItem(files(explorer), "clip.mp4");
        Activity player = AppRun.follow(explorer);
        assertTrue(player instanceof VideoActivity2);
        // After 2000 of idle time, playback of the clip made with 80 shows 00:02 against a total
        // of 01:20.
        AppRun.idleFor(2000);
        assertEquals("clip.mp4", AppRun.text(player, R.id.play_title));
        assertEquals("01:20", AppRun.text(player, R.id.play_time_total));
        assertEquals("00:02", AppRun.text(player, R.id.play_time_current));

        // the menu: settings, recent (which now lists the clip) and samples
        shadowOf(explorer).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
        shadowOf(explorer).clickMenuItem(R.id.action_sample);
        assertEquals(SampleMediaActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
        shadowOf(explorer).clickMenuItem(R.id.action_recent);
        Intent recentIntent = AppRun.next(explorer, RecentMediaActivity.class);
        // The wait polls recent storage until the clip's path appears, with a limit of 3000.
        final RecentMediaStorage recent = new RecentMediaStorage(explorer);
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recent.getRecentUrls().contains(clip.getPath());
            }
        }, 3000);
        Activity recentList = AppRun.launch(RecentMediaActivity.class, recentIntent);
        // The recent list is taken as the first child of the body container.
        ListView l = (ListView) ((ViewGroup) recentList.findViewById(R.id.body)).getChildAt(0);
        assertEquals(Arrays.asList(clip.getPath()), names(l));
    }

    /**
     * Only attached child rows are scanned; when the name is missing, the error lists every name
     * that was seen.
     */
    private static View fileRow(RecyclerView list, String name) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.item_filemanager_name)).getText().toString();
            if (text.equals(name)) {
                return row;
            }
            seen.add(text);
        }
        throw new AssertionError(name + " not in " + seen);
    }

    private static List<String> fileNames(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.item_filemanager_name)).getText().toString());
        }
        return out;
    }

    private static void tap(RecyclerView list, String name) {
        fileRow(list, name).performClick();
        AppRun.idle();
    }

    @Test
    public void openVideoPicksAFileForTheHome() throws Exception {
        // The first storage path from AppUtils is the root entry the picker lists at its top
        // level.
        String root = AppUtils.getStoragePaths(RuntimeEnvironment.getApplication())[0];
        File movies = new File(root, "h10movies");
        movies.mkdirs();
        new File(movies, "a.mp4").createNewFile();
        new File(movies, "b.mkv").createNewFile();
        new File(movies, "notes.txt").createNewFile();

        // the home's local tab, its "open" button
        Activity home = AppRun.launch(RootActivity4.class);
        ((AHBottomNavigation) home.findViewById(R.id.new_root_bottom_navigation)).setCurrentItem(2);
        AppRun.idle();
        home.findViewById(R.id.new_saomiao_open).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // The home's request is checked for the request code 360.
        assertEquals(360, asked.requestCode);
        OpenVideoActivity picker = AppRun.launch(OpenVideoActivity.class, asked.intent);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.openfile_list);
        View up = picker.findViewById(R.id.openfile_backlast);

        assertTrue(fileNames(list).contains(root));
        // At the top level the up button is INVISIBLE.
        assertEquals(View.INVISIBLE, up.getVisibility());
        tap(list, root);
        tap(list, "h10movies");
        // Only a.mp4 and b.mkv are listed, so notes.txt is left out; the sets are compared so that
        // order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mkv")), new HashSet<>(fileNames(list)));
        LinearLayout crumbs = (LinearLayout) picker.findViewById(R.id.openfil_title_lin);
        // The last TextView in the breadcrumb row holds the name of the current folder.
        assertEquals("h10movies", ((TextView) crumbs.getChildAt(crumbs.getChildCount() - 1)).getText().toString());

        up.performClick();
        AppRun.idle();
        // Going up returns to the root, which lists the folder again.
        assertTrue(fileNames(list).contains("h10movies"));
        tap(list, "h10movies");
        tap(list, "a.mp4");
        // Tapping a video finishes the picker with RESULT_OK, INPATH set to the full path and
        // INVIDEONAME set to the file name.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(movies, "a.mp4").getPath(), result.getStringExtra("INPATH"));
        assertEquals("a.mp4", result.getStringExtra("INVIDEONAME"));

        // the home plays what was picked
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, result);
        Intent play = AppRun.next(home, VideoActivity2.class);
        assertEquals(new File(movies, "a.mp4").getPath(), play.getStringExtra("videoPath"));
        assertEquals("a.mp4", play.getStringExtra("videoTitle"));
    }
}
