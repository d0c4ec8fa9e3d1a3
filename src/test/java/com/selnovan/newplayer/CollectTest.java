/*
 * Tests favouriting from both video detail screens and checks the favourites list. Films are
 * marked as collected, the toggle icon and toasts are checked, and CollectActivity is then opened
 * to check row order, a row's menu, select-all and deletion. Collected state outlives the
 * activity: a second detail page for film 4 reads it back, and a freshly launched CollectActivity
 * still shows the deleted rows as gone. AppRun.api() is called before any detail page is opened.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.activities.CollectActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Favourites on both detail pages and the CollectActivity list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CollectTest {

    /**
     * Builds the activity through a controller rather than a plain launch, so the caller can later
     * deliver a new intent to the same instance. It returns only after loading has finished.
     */
    static ActivityController<VideoDetailActivity> openDetail(int id) {
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class,
                VideoDetailTest.detail(VideoDetailActivity.class, id)).setup();
        waitLoaded(c.get());
        return c;
    }

    /**
     * The wait ends once the loading overlay is anything but VISIBLE, so both GONE and INVISIBLE
     * count. A limit of 8000 is passed to AppRun.until.
     */
    static void waitLoaded(final VideoDetailActivity a) {
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.videodetail_load_rel).getVisibility() != View.VISIBLE;
            }
        }, 8000);
    }

    /**
     * Reads the drawable resource the collect icon was created from, which lets the test tell the
     * collected mipmap from the uncollected one.
     */
    static int icon(VideoDetailActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.videodetail_coll_txt)).getDrawable()).getCreatedFromResId();
    }

    static String name(ListView list, int position) {
        return ((TextView) VideoDetailTest.row(list, position).findViewById(R.id.coll_item_nametxt)).getText().toString();
    }

    @Test
    public void collectUncollectListEditAndDelete() throws Exception {
        AppRun.api();
        // Film 2, collected from the second detail screen, becomes the first row of the list
        // later.
        VideoDetailActivity2 d2 = VideoDetailTest.openDetail2(2, "山城来信");
        d2.findViewById(R.id.videodetail2_coll).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        ActivityController<VideoDetailActivity> dc = openDetail(4);
        VideoDetailActivity d = dc.get();
        // Film 4 starts uncollected. Three taps switch it to collected, then uncollected, then
        // collected, and a fresh detail page for film 4 then shows the saved collected icon.
        assertEquals(R.mipmap.shoucang, icon(d));
        d.findViewById(R.id.videodetail_coll_txt).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.yishoucang, icon(d));
        d.findViewById(R.id.videodetail_coll_txt).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.shoucang, icon(d));
        d.findViewById(R.id.videodetail_coll_txt).performClick();
        assertEquals(R.mipmap.yishoucang, icon(openDetail(4).get()));

        // a related film reloads the page in place; collect then saves that film and leaves film 4's
        d.findViewById(R.id.videodetail_img1).performClick();
        // The intent started by the related-film tap is handed to the existing instance through
        // newIntent, so the same activity reloads and has to be waited on again.
        dc.newIntent(AppRun.next(d, VideoDetailActivity.class));
        waitLoaded(d);
        // The related film's title is read from the toolbar because the test does not fix which
        // film is related.
        String related = ((CollapsingToolbarLayout) d.findViewById(R.id.collapsing_toolbar_layout)).getTitle().toString();
        assertEquals(R.mipmap.shoucang, icon(d));
        d.findViewById(R.id.videodetail_coll_txt).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        CollectActivity c = AppRun.launch(CollectActivity.class);
        ListView list = (ListView) c.findViewById(R.id.collect_list);
        // Three rows are expected: film 2, film 4 and the related film, in the order they were
        // collected.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("山城来信", name(list, 0));
        assertEquals("星际快递", name(list, 1));
        assertEquals(related, name(list, 2));
        // The row's top menu starts WebActivity, which is checked through the class name of the
        // next started intent.
        VideoDetailTest.row(list, 1).findViewById(R.id.coll_item_top_menu).performClick();
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        TextView edit = (TextView) c.findViewById(R.id.collect_edit);
        TextView all = (TextView) c.findViewById(R.id.collect_all_txt);
        TextView delete = (TextView) c.findViewById(R.id.collect_delete_txt);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.collect_delete_lin).getVisibility());
        // Edit mode shows the delete bar. Deleting with nothing selected keeps edit mode on,
        // because the edit label still reads the cancel text.
        delete.performClick();  // nothing selected: refused, still editing
        assertEquals("取消", edit.getText().toString());
        all.performClick();
        // An idle pass is needed before the select-all label and the delete label update; the
        // delete label then ends in the selected count, 3.
        AppRun.idle();
        assertEquals("取消全选", all.getText().toString());
        assertEquals("删除3", delete.getText().toString());
        delete.performClick();
        // Deleting every row empties the list and makes the edit button INVISIBLE.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, edit.getVisibility());

        // deleted rows stay deleted
        list = (ListView) AppRun.launch(CollectActivity.class).findViewById(R.id.collect_list);
        assertEquals(0, list.getAdapter().getCount());
    }
}
