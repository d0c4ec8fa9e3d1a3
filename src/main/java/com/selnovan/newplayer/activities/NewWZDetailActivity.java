/*
 * Shows a detail screen with a fixed title and body text, a related list built from the first
 * three MediaCatalog banner entries, and a comment list built from the first five synopses.
 * initViews binds the widgets, and initData fills them and then scrolls back to the top. initData
 * dereferences the fields set by initViews, so those must be bound first or it throws
 * NullPointerException. Both list builders append to lists that start empty, so each runs once per
 * instance; a second call would add duplicate rows.
 */
package com.selnovan.newplayer.activities;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ArticleAdapter;
import com.selnovan.newplayer.adapter.CommentAdapter2;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.model.Link;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.weight.MyListView;

import java.util.ArrayList;
import java.util.List;

public class NewWZDetailActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleView;
    private TextView contentView;

    private MyListView relatedList;
    private MyListView commentList;
    private List<Link> relatedItems = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private ArticleAdapter relatedAdapter;
    private CommentAdapter2 commentAdapter;

    private ScrollView scrollView;
    private EditText commentEdit;
    private ImageView sendImage;

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        titleView.setText("几万块钱的工装被周冬雨穿成街边货？但她的坐姿真是够爷们~");
        // The body is one fixed string, and the "\n\n" separators give a blank line between
        // paragraphs in the TextView.
        contentView.setText("周冬雨最近资源逆天，都搭档文艺男神金城武组CP，在大荧幕上演起了都市小言情，说到90后冒头小花，周冬雨绝对是综合实力最强的新小花旦\n\n" +
                "陈可辛在某节目中回应：“很多戏都是金童玉女多闷呀，”同时还表扬起周冬雨在《七月与安生》里的演技，称《喜欢你》的女主角就要是她“想把金城武送给周冬雨这样的女孩。”\n\n" +
                "周冬雨谋女郎出身，一出道就拿奖。合作电影《宫锁沉香》首次尝试古装角色，主演《同桌的你》再次拾起老本行扮演学生，最终票房突破四亿。在当时，周冬雨也成为唯一一个90后演员主演电影超过4亿的女明星。\n\n" +
                "顺风顺水的她跟宁浩导演合作电影《心花路放》首周票房就破六亿，虽然不是主角，但那次的她突破造型极限，清纯校花变身发廊小妹儿，差点就跟叔叔辈的黄渤上演不伦之恋，戏路广到晓庆奶奶都要让她三分。\n\n" +
                "而从大荧幕上白手起家的小嫩草，后又登录电视银屏，覆盖爱看电视的大龄人口。《遇见爱情的利先生》类型是当代都市爱情片，《麻雀》类型是革命抗战题材。\n\n" +
                "一眨眼周冬雨也要从校园纯爱片中走进都市爱情片，还一脚迈入老干部的队伍中。新闻头条也从高考分数变成了绯闻男友，《七月与安生》更是刷新周冬雨的头衔“金马影后”。\n\n" +
                "当杨幂、刘诗诗、AB、倪妮等上一辈小花旦们，虽然人在江湖，但却不是当妈就是心有所属，周冬雨则轻松单身上位，卖卖萌拍拍戏，靠着满满的胶原蛋白在老中青三代疯狂吸粉，前路无限量。\n\n" +
                "周冬雨虽然不是靠颜吃饭，但越剪越短的头发，塑造出一个假小子的性格。早前机场照中的她一头干练的短发，搭配这身2万藏蓝色的连体衣，十分帅气，不过周冬雨脚上的这双充满男性荷尔蒙的大皮靴显得有点格格不入。\n\n" +
                "7000软妹币刺绣夹克搭配出一种军装的感觉，凌乱的短发，灰色露出一截的袜子。周冬雨穿的假小子气息十足，只是这五五分的身，快快交出她那白花花的腿来。\n\n" +
                "变帅气许多的周冬雨，还是那副呆萌的表情，更是在休息区上演“周氏坐姿”，翘起二郎腿，攻气十足。哥，您要把我掰弯了。\n\n" +
                "同在机场坐姿放荡不羁的还有我大幂幂，大幂幂的行事风格向来霸气，热心网友表示“她不拖鞋已经是尊重了。” 毫不掩饰自己的天性，这样爽朗有个性的杨幂乃们喜欢吗？\n\n" +
                "清纯甜美吊带裙她可以穿出萌萌的风格，潮服加身阳光帅气又成时尚圈新宠，周冬雨这匹小马达的动力可是不能小看的。");
        // Both adapters are set before scrolling, so the scroll request is queued behind the
        // layout they cause.
        initRelatedList();
        initCommentList();
        scrollToTop();
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.wzdetail_backimg);
        titleView = (TextView) findViewById(R.id.wzdetail_title);
        contentView = (TextView) findViewById(R.id.wzdetail_content);
        relatedList = (MyListView) findViewById(R.id.wzdetail_xglist);
        commentList = (MyListView) findViewById(R.id.wzdetail_pllist);
        scrollView = (ScrollView) findViewById(R.id.wzdetail_scroll);
        commentEdit = (EditText) findViewById(R.id.wzdetail_edit);
        sendImage = (ImageView) findViewById(R.id.wzdetail_send_img);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_wzdetail_view;
    }

    private void scrollToTop(){
        // Posting defers fullScroll until the view's message queue runs after the pending layout.
        // Scrolling at once could be undone when the two lists grow the content inside the
        // ScrollView.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void initRelatedList() {
        // Reads indices 0 to 2 of both MediaCatalog arrays, so each needs at least three entries
        // or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            Link linkEntry = new Link();
            linkEntry.name = MediaCatalog.tvSeriesSynopses[i];
            linkEntry.url = MediaCatalog.bannerUrls[i];
            relatedItems.add(linkEntry);
        }
        relatedAdapter = new ArticleAdapter(this, relatedItems);
        relatedList.setAdapter(relatedAdapter);
    }

    private void initCommentList() {
        // Reads indices 0 to 4 of tvSeriesSynopses, so it needs five entries. The first three
        // synopses therefore appear both as related names and as comment text, and every comment
        // gets the same user name.
        for(int i = 0 ; i < 5 ; i++){
            Comment comment = new Comment();
            comment.userName = "呵呵哒";
            comment.content = MediaCatalog.tvSeriesSynopses[i];
            comments.add(comment);
        }
        commentAdapter = new CommentAdapter2(this, comments);
        commentList.setAdapter(commentAdapter);
    }


}
