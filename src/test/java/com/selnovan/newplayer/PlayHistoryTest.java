/*
 * Robolectric tests of the play-history screen. Each test first writes history rows through
 * LocalDataDao the way the players store them, reusing Account fields for type, title, path, icon
 * and position. It then launches PlayHisActivity and reads or clicks its list rows. One test
 * checks the displayed resume time and which activity each row type starts, with its extras. The
 * other walks edit mode through refused, single and select-all deletes and checks that the DAO and
 * a relaunched screen agree.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.activities.NewShortDetailActivity;
import com.selnovan.newplayer.activities.PlayHisActivity;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** PlayHisActivity over the newplayhis rows that the players write on exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayHistoryTest {

    /** A row as VideoActivity2 (local) or NewShortDetailActivity (short video) saves it. */
    private static void saved(String type, String title, String path, String icon, long position) {
        // Account fields carry the history row: nickname is the type, username the title, avatar
        // the path, token the icon URL, and password the resume position in milliseconds as text.
        Account a = new Account();
        a.nickname = type;
        a.username = title;
        a.avatar = path;
        a.token = icon;
        a.password = String.valueOf(position);
        LocalDataDao.saveNewPlayHistory(a);
    }

    private static ListView list(Activity a) {
        // The row helpers use getChildAt, so they only reach rows already laid out on screen.
        return (ListView) a.findViewById(R.id.playhis_list);
    }

    private static View row(Activity a, int i) {
        return list(a).getChildAt(i);
    }

    private static String rowText(Activity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsAndPlays() throws Exception {
        File f = PlayerTest.video("h10-his.mp4", 100);
        // A position of 40000 ms is shown on the row as the resume time 00:40.
        saved(AppConstants.localTypeKey, "h10 本地", f.getPath(), "h10 本地", 40000);
        saved(AppConstants.systemSource, "h10 短片", "http://shorts.example/files/h10.mp4", "http://img.example/h10.jpg", 5000);
        // A null type is the case the row must still handle; it opens like a short video below.
        saved(null, "h10-his.mp4", "file://" + f.getPath(), "", 3000);  // played from a VIEW, with no videotype

        Activity his = AppRun.launch(PlayHisActivity.class);
        // Rows are expected in the order saved: local, short video, no type.
        assertEquals(3, list(his).getChildCount());
        assertEquals("h10 本地", rowText(his, 0, R.id.playhis_item_nametxt));
        assertEquals("上次播放至:00:40", rowText(his, 0, R.id.playhis_item_time));
        assertEquals("h10 短片", rowText(his, 1, R.id.playhis_item_nametxt));

        // the short video opens its detail page at the saved time
        row(his, 1).findViewById(R.id.playhis_item_top_menu).performClick();
        Intent next = shadowOf(his).getNextStartedActivity();
        assertEquals(NewShortDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://shorts.example/files/h10.mp4", next.getStringExtra("INPATH"));
        assertEquals("h10 短片", next.getStringExtra("INNAME"));
        assertEquals("http://img.example/h10.jpg", next.getStringExtra("INICONURL"));
        // The saved position reaches the detail page as the long INBFTIME, 5000.
        assertEquals(5000L, next.getLongExtra("INBFTIME", -1));

        // the row with no type opens as the short video does
        row(his, 2).findViewById(R.id.playhis_item_top_menu).performClick();
        next = shadowOf(his).getNextStartedActivity();
        assertEquals(NewShortDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file://" + f.getPath(), next.getStringExtra("INPATH"));

        // the local one plays in the player, resumed at 00:40
        row(his, 0).findViewById(R.id.playhis_item_top_menu).performClick();
        Activity player = AppRun.follow(his);
        assertTrue(player instanceof VideoActivity2);
        // After one idle second from the resume point 40000 ms, the player's current time reads
        // 00:41.
        AppRun.idleFor(1000);
        assertEquals("h10 本地", AppRun.text(player, R.id.play_title));
        assertEquals("00:41", AppRun.text(player, R.id.play_time_current));
    }

    @Test
    public void editSelectAllDelete() {
        for (int i = 1; i <= 3; i++) {
            // Three local rows with positions 1000, 2000 and 3000 ms.
            saved(AppConstants.localTypeKey, "h10 片" + i, "/sdcard/h10/" + i + ".mp4", "", i * 1000);
        }
        Activity his = AppRun.launch(PlayHisActivity.class);
        TextView edit = (TextView) his.findViewById(R.id.playhis_edit);
        TextView delete = (TextView) his.findViewById(R.id.playhis_delete_txt);
        TextView all = (TextView) his.findViewById(R.id.playhis_all_txt);

        edit.performClick();
        AppRun.idle();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, his.findViewById(R.id.playhis_delete_lin).getVisibility());
        assertEquals(View.VISIBLE, row(his, 0).findViewById(R.id.playhis_item_check).getVisibility());

        // nothing checked: refused
        delete.performClick();
        // Delete with nothing ticked only shows the choose-first toast and stays in edit mode.
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        assertEquals("取消", edit.getText().toString());  // still editing
        // Two clicks leave edit mode and enter it again before the single-row delete.
        edit.performClick();
        edit.performClick();
        AppRun.idle();

        // one checked and deleted
        ((CheckBox) row(his, 1).findViewById(R.id.playhis_item_check)).performClick();
        assertEquals("删除1", delete.getText().toString());
        // Here delete acts without a confirm dialog; after idling, row 1 is gone and the third row
        // moves up to index 1.
        delete.performClick();
        AppRun.idle();
        assertEquals(2, list(his).getChildCount());
        assertEquals("h10 片3", rowText(his, 1, R.id.playhis_item_nametxt));
        assertEquals(2, LocalDataDao.getNewPlayHistory().size());

        // select all and delete: the list empties, and stays empty when opened again
        edit.performClick();
        all.performClick();
        AppRun.idle();
        assertEquals("取消全选", all.getText().toString());
        assertTrue(((CheckBox) row(his, 0).findViewById(R.id.playhis_item_check)).isChecked());
        delete.performClick();
        AppRun.idle();
        // With every row deleted, the edit button becomes INVISIBLE.
        assertEquals(0, list(his).getCount());
        assertEquals(View.INVISIBLE, edit.getVisibility());
        // A fresh launch reads the DAO again, so an empty list with its empty view shown proves
        // the deletes were stored.
        Activity again = AppRun.launch(PlayHisActivity.class);
        assertEquals(0, list(again).getCount());
        assertEquals(View.VISIBLE, list(again).getEmptyView().getVisibility());
    }
}
