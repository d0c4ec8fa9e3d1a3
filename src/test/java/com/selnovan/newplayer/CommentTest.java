/*
 * Drives the comment screen the way the detail pages use it: posting, refusal of empty text, like
 * and dislike requests, link rendering in comment text, and the result handed back to the detail
 * page that opened it. Every test calls AppRun.api() first. Sent requests are read afterwards from
 * AppRun.server.requests, whose hits carry a uri and a body. Posting and voting finish later than
 * the click, so the tests poll the list size or the latest toast instead of asserting at once.
 * given() builds an intent that launches CommentActivity directly with one known comment.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.activities.CommentActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.activities.WebActivity;
import com.selnovan.newplayer.model.Comment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** CommentActivity, as the detail page opens it and takes its result back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentTest {

    /**
     * Returns a TextView inside the row at that position, found through VideoDetailTest.row.
     */
    static TextView cell(ListView list, int position, int id) {
        return (TextView) VideoDetailTest.row(list, position).findViewById(id);
    }

    /**
     * Returns the index of the first adapter item whose content equals the text. Because the call
     * is made on the searched text, a comment with null content never matches, and the test fails
     * when nothing matches.
     */
    static int find(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (content.equals(((Comment) list.getAdapter().getItem(i)).content)) return i;
        }
        throw new AssertionError("no comment " + content);
    }

    @Test
    public void postLikeDislikeLinkAndHandBack() throws Exception {
        AppRun.api();
        final VideoDetailActivity2 detail = VideoDetailTest.openDetail2(1, "夜航");
        detail.findViewById(R.id.videodetail2_comment_alltxt).performClick();
        final CommentActivity a = (CommentActivity) AppRun.follow(detail);
        Intent opened = a.getIntent();
        final ListView list = (ListView) a.findViewById(R.id.comment_list);
        // The number of comments the detail page handed over is kept, so the test can later check
        // that handing back adds exactly one.
        final int given = list.getAdapter().getCount();
        assertTrue(given >= 2);
        assertEquals("小鱼", cell(list, find(list, "结尾太震撼了"), R.id.comment_item_name).getText().toString());

        // empty text is refused
        a.findViewById(R.id.comment_send_img).performClick();
        // Sending with an empty edit field only shows this toast.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        final String text = "h8 好片 http://pan.example/s/1";
        post(a, list, text);
        JSONObject posted = null;
        // The loop runs over a copy of the recorded requests and keeps the last commentpost hit.
        // If there is none, the result stays null and the following getInt throws.
        for (ApiServer.Hit h : new ArrayList<>(AppRun.server.requests)) {
            if (h.uri.equals("https://media.example/api/commentpost")) posted = new JSONObject(h.body);
        }
        assertEquals(1, posted.getInt("id"));
        assertEquals(text, posted.getString("content"));
        // The new comment is placed at position 0, ahead of the comments that were handed over.
        assertEquals(text, ((Comment) list.getAdapter().getItem(0)).content);

        // like one given comment, dislike another
        int like = find(list, "画面很美");
        // The like button's text is its count, which is expected to read 4 once the like succeeds.
        cell(list, like, R.id.comment_item_zan).performClick();
        AppRun.untilToast("点赞成功", 8000);
        assertEquals("4", cell(list, like, R.id.comment_item_zan).getText().toString());
        int dislike = find(list, "结尾太震撼了");
        cell(list, dislike, R.id.comment_item_cai).performClick();
        AppRun.untilToast("举报成功", 8000);
        assertEquals("1", cell(list, dislike, R.id.comment_item_cai).getText().toString());
        // Both votes must have reached the server as POSTs, which is checked against the string
        // form of the recorded requests.
        assertTrue(AppRun.server.requests.toString().contains("POST https://media.example/api/commentbright"));
        assertTrue(AppRun.server.requests.toString().contains("POST https://media.example/api/commentdark"));

        // a tap on the link in the posted comment (the first span there, as LinkMovementMethod takes it) opens WebActivity
        TextView content = cell(list, 0, R.id.comment_item_content);
        Spanned spanned = (Spanned) content.getText();
        // The shown content replaces the URL with a label, so the link is found by the label's
        // offset. getSpans over the zero-width range at that offset returns the spans covering it.
        int at = spanned.toString().indexOf("外部連結");
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(content);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://pan.example/s/1", web.getStringExtra("INWEB"));

        // back hands the posted comment to the detail page, which passes it on next time
        a.findViewById(R.id.comment_back_img).performClick();
        assertTrue(a.isFinishing());
        // The result is delivered by hand, matched to the intent that opened the comment screen
        // and carrying the code and data the finished screen set.
        shadowOf(detail).receiveResult(opened, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        detail.findViewById(R.id.videodetail2_comment_alltxt).performClick();
        Intent again = shadowOf(detail).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        ArrayList<Comment> passed = (ArrayList<Comment>) again.getSerializableExtra("INCOMENT");
        assertTrue(has(passed, text));
        // given + 1 means the comments handed over plus the one that was posted.
        assertEquals(given + 1, passed.size());

        // VideoDetailActivity's send button hands a comment posted there back to its 全部评论 the same way
        int loads = VideoDetailTest.hits("/api/commentlist");
        VideoDetailActivity d = AppRun.launch(VideoDetailActivity.class, VideoDetailTest.detail(VideoDetailActivity.class, 1));
        VideoDetailTest.waitHit("/api/commentlist", loads + 1);
        AppRun.settle(200);
        d.findViewById(R.id.videodetail_send_txt).performClick();
        CommentActivity b = (CommentActivity) AppRun.follow(d);
        post(b, (ListView) b.findViewById(R.id.comment_list), "h18 再看一遍");
        b.findViewById(R.id.comment_back_img).performClick();
        shadowOf(d).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        d.findViewById(R.id.videodetail_comment_alltxt).performClick();
        @SuppressWarnings("unchecked")
        ArrayList<Comment> handed = (ArrayList<Comment>) AppRun.next(d, CommentActivity.class).getSerializableExtra("INCOMENT");
        assertTrue(has(handed, "h18 再看一遍"));
    }

    /** Types the text, sends it, and waits until the list holds one comment more. */
    private static void post(Activity a, final ListView list, String text) {
        final int had = list.getAdapter().getCount();
        AppRun.type(a, R.id.comment_edit, text);
        a.findViewById(R.id.comment_send_img).performClick();
        // Waits for exactly one more row. A send that adds no row makes the wait run until its
        // limit of 8000.
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == had + 1;
            }
        }, 8000);
    }

    private static boolean has(List<Comment> comments, String text) {
        for (Comment c : comments) {
            if (text.equals(c.content)) return true;
        }
        return false;
    }

    @Test
    public void refusedLikeIsTakenBack() throws Exception {
        AppRun.api();
        // liked on one visit; on the next the server refuses a second like, and the count stays as given
        CommentActivity a = AppRun.launch(CommentActivity.class, given());
        cell((ListView) a.findViewById(R.id.comment_list), 0, R.id.comment_item_zan).performClick();
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith("点赞");
            }
        }, 8000);
        CommentActivity b = AppRun.launch(CommentActivity.class, given());
        ListView list = (ListView) b.findViewById(R.id.comment_list);
        cell(list, 0, R.id.comment_item_zan).performClick();
        AppRun.untilToast("点赞失败:您已经赞过了", 8000);
        // After the refused like the count is still 12, the value given() sets.
        assertEquals("12", cell(list, 0, R.id.comment_item_zan).getText().toString());
    }

    /** The intent the detail page of film 1 sends, with its first comment as the server lists it. */
    private static Intent given() {
        Comment c = new Comment();
        c.id = "1";
        c.userName = "小鱼";
        c.content = "结尾太震撼了";
        c.likeCount = 12;
        ArrayList<Comment> comments = new ArrayList<>();
        comments.add(c);
        // The id is passed as an int, and the list is passed as a Serializable ArrayList under the
        // same key the detail page uses.
        return new Intent().putExtra("INID", 1).putExtra("INCOMENT", comments);
    }

    @Test
    public void repeatedLinkMakesTwoLinks() throws Exception {
        AppRun.api();
        CommentActivity a = AppRun.launch(CommentActivity.class, given());
        ListView list = (ListView) a.findViewById(R.id.comment_list);
        String url = "http://pan.example/s/2";
        // The same URL appears twice, so the posted text should get two separate links.
        post(a, list, "h23 " + url + " 又见 " + url);
        TextView content = cell(list, 0, R.id.comment_item_content);
        Spanned spanned = (Spanned) content.getText();
        // Each URL is replaced by the label and the » marker, while the surrounding words stay as
        // typed.
        assertEquals("h23 外部連結 » 又见 外部連結 »", spanned.toString());
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Each of the two spans must start WebActivity with the full URL, not only the first one.
        for (ClickableSpan link : links) {
            link.onClick(content);
            assertEquals(url, shadowOf(a).getNextStartedActivity().getStringExtra("INWEB"));
        }
    }
}
