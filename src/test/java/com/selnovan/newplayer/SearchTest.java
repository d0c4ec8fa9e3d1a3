/*
 * Drives the search screen through Robolectric against the shared stub API server held by AppRun,
 * checking what the main panel and the results panel show and what each search saves. Every test
 * opens the screen through open() with the same preset search extra, then waits on real network
 * round trips with AppRun.until. waitSearch decides when a search has been answered, and
 * lastSearch reads the body of the newest vodsearch request. History assertions depend on the
 * order and timestamps of the searches each test makes. searchResults adds films to the server's
 * shared data and removes them again in a finally block, so later tests see the original list.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.activities.SeachActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.SeachList;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** SeachActivity with its main panel (history, hot words) and its results panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /** History newest first (also offline) and the hot words; a tapped hot word and a tapped history row search; clearing empties the history. */
    @Test
    public void mainPanel() throws Exception {
        // Two saved words whose timestamps differ by one millisecond, so the newer one must be
        // listed first; the list also ends with the clear row label, as the assertions below show.
        LocalDataDao.saveSearchHistory("旧词h12", 1500000000000L);
        LocalDataDao.saveSearchHistory("新词h12", 1500000000001L);
        // with no route to the server (the proxy points at a closed port) the saved history shows all the same
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes proxied requests fail; the saved value is put back in finally before the
        // online part of the test opens a second screen.
        System.setProperty("http.proxyPort", "1");
        try {
            SeachActivity off = open();
            // No answer will come from the server, so the test gives the screen a second and then
            // reads whatever text it shows.
            AppRun.settle(1000);
            String texts = AppRun.texts(off);
            assertTrue(texts, texts.contains("新词h12") && texts.contains("旧词h12") && texts.contains("清除搜尋記錄"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        final SeachActivity a = open();
        final ListView his = (ListView) a.findViewById(R.id.seach_his_list);
        // The history list fills after the screen opens, so the test waits up to five seconds for
        // an adapter with at least one laid-out child before reading rows.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return his.getAdapter() != null && his.getChildCount() > 0;
            }
        }, 5000);
        assertEquals(Arrays.asList("新词h12", "旧词h12", "清除搜尋記錄"), rows(his));
        // Hot words are fetched straight from the stub server, so the first and tenth labels are
        // compared with what the server sends rather than with a fixed list.
        JSONArray words = hotWords();
        assertEquals(words.getString(0), AppRun.text(a, R.id.seach_txt1));
        assertEquals(words.getString(words.length() - 1), AppRun.text(a, R.id.seach_txt10));

        // a hot word searches it and becomes the newest history row
        String word = AppRun.text(a, R.id.seach_txt3);
        // Clicking a hot word fills the field and runs the search; the newest history entry must
        // then be that word.
        a.findViewById(R.id.seach_txt3).performClick();
        waitSearch(a, word);
        assertEquals(word, ((EditText) a.findViewById(R.id.seach_edit)).getText().toString());
        assertEquals(word, LocalDataDao.getSearchHistory().get(0));

        // a history row searches it
        a.findViewById(R.id.seach_clear).performClick();
        AppRun.idle();
        // After the hot word search the rows are the hot word, 新词h12, 旧词h12 and the clear row, so
        // position 2 is 旧词h12; the view, position and id passed all point at it.
        his.performItemClick(his.getChildAt(2), 2, 2);
        waitSearch(a, "旧词h12");
        assertEquals("旧词h12", LocalDataDao.getSearchHistory().get(0));

        // the last row asks, then clears the table and the list
        a.findViewById(R.id.seach_clear).performClick();
        AppRun.idle();
        // Four rows: 旧词h12 moved to the top, then the hot word, 新词h12 and the clear row, so a word
        // searched again is moved rather than listed twice.
        assertEquals(4, his.getAdapter().getCount());
        // Position 3 is the clear row, which opens a confirmation AlertDialog; pressing its
        // positive button must empty both the adapter and the stored history.
        his.performItemClick(his.getChildAt(3), 3, 3);
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(0, his.getAdapter().getCount());
        assertTrue(LocalDataDao.getSearchHistory().isEmpty());
    }

    /** Typing plus IME send shows the results and saves the row; load more on scroll; a result opens the detail. */
    @Test
    public void searchResults() throws Exception {
        ApiServer s = AppRun.server;
        JSONArray films = s.data.getJSONArray("films");
        int n = films.length();
        // Appends eleven copies of the first film with ids 9120 to 9130 and names numbered 0 to
        // 10, all matching the search word; n keeps the original length so the finally block can
        // trim them off.
        for (int i = 0; i < 11; i++) {
            films.put(new JSONObject(films.getJSONObject(0).toString()).put("id", 9120 + i).put("name", "深海h12第" + i + "集"));
        }
        try {
            // The login flag is set before open() so the screen starts in the logged-in state.
            PrefsUtil.setLogin(true);
            SeachActivity a = open();
            EditText edit = (EditText) a.findViewById(R.id.seach_edit);
            edit.setText("深海H12");
            // The IME send action alone runs the search; the saved history row must be the word
            // exactly as typed, in its original case.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            final SeachList list = waitSearch(a, "深海H12");
            assertEquals("深海H12", LocalDataDao.getSearchHistory().get(0));
            // The adapter holds one item beyond the results, so it is subtracted; of the 11 added
            // films the first page shows 9, leaving 2 for page 2.
            assertEquals(9, list.getAdapter().getCount() - 1);
            TextView first = (TextView) list.getChildAt(0).findViewById(R.id.seach_item_nametxt);
            assertEquals("深海h12第0集", first.getText().toString());

            // scrolled past the end, the list asks for page 2
            for (int i = 0; i < 6 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                list.scrollListBy(list.getHeight() / 2);
                AppRun.idle();
            }
            // The idle scroll state is passed by hand; this call is what makes the list ask for
            // the next page, after which the adapter must hold all 11 results.
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() - 1 == 11;
                }
            }, 5000);
            // The page number is sent as a JSON string, not a number.
            assertTrue(lastSearch().contains("\"page_num\":\"2\""));

            // a result opens the film with its id and cover
            list.setSelection(0);
            AppRun.idle();
            list.getChildAt(0).findViewById(R.id.seach_item_lin).performClick();
            // Robolectric records the start instead of launching VideoDetailActivity, so the
            // intent's target and extras are read back here.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(9120, next.getIntExtra("INID", -1));
            assertEquals("http://img.example/covers/9120.png", next.getStringExtra("INPIC"));
        } finally {
            // Removes only the appended films, restoring the shared server data even when an
            // assertion fails.
            while (films.length() > n) {
                films.remove(films.length() - 1);
            }
        }
    }

    /** Other ways in: the search button; an unknown word shows the empty view; an empty field only warns. */
    @Test
    public void searchButtonEmptyResultAndEmptyField() throws Exception {
        // The field is empty here, so the search button only shows toast_seach_tip1 and the
        // history stays empty.
        SeachActivity a = open();
        a.findViewById(R.id.seach_txt).performClick();
        AppRun.idle();
        assertEquals(a.getString(R.string.toast_seach_tip1), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalDataDao.getSearchHistory().isEmpty());

        // A word no film matches: the request is still sent with it, and the no-data tip is shown
        // while the results list is not.
        AppRun.type(a, R.id.seach_edit, "无此片h12");
        a.findViewById(R.id.seach_txt).performClick();
        final View empty = a.findViewById(R.id.seach_nodata_tip);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        }, 5000);
        assertTrue(lastSearch().contains("\"word\":\"无此片h12\""));
        assertFalse(a.findViewById(R.id.seach_detail_list).isShown());
    }

    /** Clearing the field brings back the main panel with the new history; Back leaves with its animation. */
    @Test
    public void clearAndBack() throws Exception {
        SeachActivity a = open();
        EditText edit = (EditText) a.findViewById(R.id.seach_edit);
        edit.setText("夜航");
        a.findViewById(R.id.seach_txt).performClick();
        waitSearch(a, "夜航");
        // Removing one character leaves 航 in the field; the panels are checked only after the
        // field is emptied below.
        edit.getText().delete(0, 1);
        assertEquals("航", edit.getText().toString());
        edit.setText("");
        AppRun.idle();
        assertTrue(a.findViewById(R.id.seach_his_list).isShown());
        assertFalse(a.findViewById(R.id.seach_detail_list).isShown());
        ListView his = (ListView) a.findViewById(R.id.seach_his_list);
        // Only the one search made in this test is in the history, followed by the clear row
        // label.
        assertEquals(Arrays.asList("夜航", "清除搜尋記錄"), rows(his));

        // Back finishes the activity and sets slide_in_left as the enter animation of the pending
        // transition.
        a.findViewById(R.id.seach_back_img).performClick();
        assertTrue(a.isFinishing());
        assertEquals(android.R.anim.slide_in_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    /**
     * Every test opens the screen with the same ASEACH extra and goes through AppRun.launch.
     */
    private static SeachActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SeachActivity.class).putExtra("ASEACH", "血战钢锯岭");
        return AppRun.launch(SeachActivity.class, i);
    }

    /** Waits for the results panel to show the answer to a search for word. */
    private static SeachList waitSearch(final Activity a, final String word) {
        final int before = AppRun.server.requests.size();
        final SeachList list = (SeachList) a.findViewById(R.id.seach_detail_list);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // A search counts as answered only when the newest vodsearch body carries this
                // word, the panel holding the list is shown, the seach_pb progress view is hidden
                // and either the list or the no-data tip is visible.
                return lastSearch().contains("\"word\":\"" + word + "\"") && list.getParent() != null
                        && ((View) list.getParent()).isShown() && !a.findViewById(R.id.seach_pb).isShown()
                        && (list.isShown() || a.findViewById(R.id.seach_nodata_tip).isShown());
            }
        }, 5000);
        // One more idle pass so the adapter's rows are laid out before callers read child views.
        AppRun.idle();
        return list;
    }

    private static String lastSearch() {
        List<ApiServer.Hit> hits = AppRun.server.requests;
        // The list is read under its lock, newest first; an empty string means no search request
        // has been seen yet, so callers' contains checks simply fail until one arrives.
        synchronized (hits) {
            for (int i = hits.size() - 1; i >= 0; i--) {
                if (hits.get(i).uri.endsWith("/api/vodsearch")) {
                    return hits.get(i).body;
                }
            }
        }
        return "";
    }

    private static JSONArray hotWords() throws Exception {
        Request r = new Request.Builder().url("http://videosite.example/api/hotwords").build();
        // A blocking call on the test thread straight to the stub server; the body is AES text,
        // and its decrypted JSON carries the words in array d.
        String body = new OkHttpClient().newCall(r).execute().body().string();
        return new JSONObject(AesCipher.decrypt(body)).getJSONArray("d");
    }

    private static List<String> rows(ListView list) {
        // Reads the adapter's items, not the views, so rows scrolled out of sight are included, as
        // is the clear row label.
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (String) list.getAdapter().getItem(i);
        }
        return Arrays.asList(out);
    }
}
