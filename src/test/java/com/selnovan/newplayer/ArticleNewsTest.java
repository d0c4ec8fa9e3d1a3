/*
 * Robolectric tests, run on a fixed small-phone screen configuration, check that the article list,
 * the news tabs and both movie detail screens build their views from app data. Each test launches
 * an activity, reads the texts it shows and asserts on tab counts, list sizes and sample strings.
 * The article test also taps a row and follows the activity that tap started, to check the detail
 * page it opens. Several expected texts are taken from MediaCatalog arrays, so changing those
 * arrays changes what these tests look for.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.selnovan.newplayer.activities.MovieDetailActivity;
import com.selnovan.newplayer.activities.MovieDetailActivity2;
import com.selnovan.newplayer.activities.NewSecondActivity;
import com.selnovan.newplayer.activities.NewWZDetailActivity;
import com.selnovan.newplayer.activities.NewZXActivity;
import com.selnovan.newplayer.util.MediaCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Articles, news, and the two movie detail screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleNewsTest {

    /** NewSecondActivity's five tabs list the articles; a tap opens NewWZDetailActivity. */
    @Test
    public void articlesListAndOpen() throws Exception {
        NewSecondActivity a = AppRun.launch(NewSecondActivity.class);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.new_second_tabs);
        // Five tabs are expected, and index 2 is the third tab, which is checked by its label.
        assertEquals(5, tabs.getTabCount());
        assertEquals("社会", tabs.getTabAt(2).getText().toString());
        // The expected strings take the form "id name: text", so each assertion pins both the view
        // and its content.
        RecyclerView list = (RecyclerView) ShortVideoTest.visible(a, R.id.wz_recy);
        assertTrue(AppRun.texts(a).contains("wz_item_title: " + MediaCatalog.animeTitles[0]));
        assertTrue(AppRun.texts(a).contains("wz_item_read: 40次閱讀"));
        // Position 1 is the second row; its view holder must already be laid out, or
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The activity started by the row click is expected to be the article detail screen; the
        // cast fails if another one was started.
        NewWZDetailActivity d = (NewWZDetailActivity) AppRun.follow(a);
        String shown = AppRun.texts(d);
        assertTrue(shown.contains("wzdetail_title: 几万块钱的工装被周冬雨穿成街边货？"));
        assertTrue(shown.contains("wxxg_item_title: " + MediaCatalog.tvSeriesSynopses[0]));
        assertTrue(shown.contains("new_plitem_name: 呵呵哒"));
    }

    /** NewZXActivity's five tabs, each a Second_ZiXun list of five groups of three. */
    @Test
    public void newsTabs() throws Exception {
        NewZXActivity a = AppRun.launch(NewZXActivity.class);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.new_zx_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("動畫", tabs.getTabAt(4).getText().toString());
        ListView list = (ListView) ShortVideoTest.visible(a, R.id.zixun_list);
        // A ListView adapter count includes header and footer views when there are any, so these
        // are subtracted to leave the five data rows.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        String shown = AppRun.texts(a);
        assertTrue(shown.contains("newzxinfo_item_type: 美剧"));
        assertTrue(shown.contains("newzxinfo_item_name1: " + MediaCatalog.tvSeriesTitles[0]));
    }

    /** MovieDetailActivity with the five extras a HomeListAdapter row gives; MovieDetailActivity2's collapsing list. */
    @Test
    public void movieDetails() throws Exception {
        // The five extras use the keys the detail screen reads. Most shown texts put a fixed label
        // before the extra's value, for example the actor and year lines.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        in.putExtra("ANAME", "夜航");
        in.putExtra("ADES", "一名夜班机长在最后一次飞行中遇到暴风雪。");
        in.putExtra("AACTOR", "陈一 李青");
        in.putExtra("AIMGURL", "http://img.example/covers/1.png");
        in.putExtra("ATIME", "2008");
        MovieDetailActivity m = AppRun.launch(MovieDetailActivity.class, in);
        String shown = AppRun.texts(m);
        assertTrue(shown.contains("detail_name_txt: 夜航"));
        assertTrue(shown.contains("detail_actor_txt: 主演:陈一 李青"));
        assertTrue(shown.contains("detail_time_txt: 年代:2008"));
        assertTrue(shown.contains("detail_from_txt: 来源:网络"));
        assertTrue(shown.contains("detail_des_txt: 一名夜班机长在最后一次飞行中遇到暴风雪。"));
        // The play button only shows a toast, while the back image finishes the activity, so
        // isFinishing is true right after the click.
        m.findViewById(R.id.detail_play).performClick();
        assertEquals("播放", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.detail_back_img).performClick();
        assertTrue(m.isFinishing());

        // The second detail screen is launched without extras; its list is expected to hold 99
        // items and to show the text "0z".
        MovieDetailActivity2 m2 = AppRun.launch(MovieDetailActivity2.class);
        RecyclerView list = (RecyclerView) m2.findViewById(R.id.recyclerView);
        assertEquals(99, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(m2).contains("0z"));
    }
}
