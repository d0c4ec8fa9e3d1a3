/*
 * Shows one row per entry of a map from a group label to a list of Program, each row showing the
 * label and five programs side by side. The constructor copies the map's keys into a list so a row
 * position can be turned into a key. getView then wires the row through bindViews (only when a row
 * is inflated), bindContent and bindClickListeners. Program fields are used as stored: title is
 * the image URI, startTime the displayed name and endTime the second text line. Each group's list
 * must hold at least five programs, since indexes 0 to 4 are read.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.MovieDetailActivity;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeListAdapter extends BaseAdapter {
    private Context context;
    private Map<String, List<Program>> movieMap;
    private LayoutInflater inflater;
    private Set<String> keySet;
    /**
     * Keys in the map's iteration order at construction; a row position is an index into this
     * list. getCount reads the map's size, so the map must keep exactly these keys for positions
     * to line up.
     */
    private List<String> keys;
    private AppCompatActivity activity;

    public HomeListAdapter(Context context,Map<String, List<Program>> movieMap,AppCompatActivity activity) {
        this.context = context;
        this.movieMap = movieMap;
        this.activity=activity;
        keys=new ArrayList<>();
        inflater = LayoutInflater.from(context);

        // Walks the key set once and appends each key, fixing the position-to-key order for the
        // adapter's lifetime.
        keySet=movieMap.keySet();
        Iterator<String> it= keySet.iterator();
        while (it.hasNext()){
            keys.add(it.next());
        }
    }

    @Override
    public int getCount() {
        // Counts map entries, which equals keys.size() as long as the map keeps the keys copied at
        // construction.
        return movieMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, such as -1 or keys.size(), return null instead of throwing.
        if (position < 0 || position >= keys.size()) {
            return null;
        }
        return movieMap.get(keys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The key and its program list are looked up before the recycle check, since both the new
        // and the reused path bind the same data.
        final String key=keys.get(position);
        final List<Program> programs=movieMap.get(key);
        HomeViewHolder holder = null;
        if (convertView == null) {
            holder = new HomeViewHolder();
            convertView = inflater.inflate(R.layout.rel_home_list_item, null);
            bindViews(holder,convertView);

            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        // Content and listeners are rebound on every call because a recycled row still carries the
        // previous group's text, images and listeners.
        bindContent(programs,holder,key);
        bindClickListeners(holder,programs,key);
        return convertView;
    }

    /**
     * Replaces all six click listeners on the row. Each anonymous listener captures this call's
     * programs and key as finals, so a recycled row reacts with its current group rather than an
     * earlier one.
     */
    private void bindClickListeners(HomeViewHolder holder, final List<Program> programs, final String key) {
        holder.moreText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Tapping the group label only shows the key as a toast.
               AppUtils.showToast(key);
           }
       });
        holder.movieLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first slot shows a toast and then opens MovieDetailActivity with string
                // extras.
                Program program=programs.get(0);
                AppUtils.showToast(programs.get(0).startTime);
                Intent toDetail=new Intent(HomeListAdapter.this.context,MovieDetailActivity.class);
                // ANAME and AIMGURL carry the program's startTime and title, the same fields
                // bindContent shows as name and image. ADES, AACTOR and ATIME are fixed literal
                // text that does not depend on the program tapped.
                toDetail.putExtra("ANAME", program.startTime);
                toDetail.putExtra("ADES","秦汉年间，都尉王生率王家军在西域与沙匪激战中救回一绝色女子，并带回江都王府。不想此女乃小唯披人皮所变。其皮必须用人心养护，故小唯的隐形助手小易——一只沙漠蜥蜴修成的妖，每隔几天便杀人取心供奉小唯，以表对小唯的爱意，江都城因此陷入一片恐怖中。小唯因王家军首领王生勇猛英俊对其萌生爱意，并不停用妖术诱惑王生，想取代王生妻子佩容的地位。王家军前统领庞勇武功高强，曾与王生、佩容情同手足，并暗恋佩容。后佩容嫁给王生，庞勇悲情辞官出走成为流浪侠士。佩容发现小唯爱恋自己的丈夫，并觉察到她不是常人，于是暗中求助庞勇求他救助王生。庞勇在酒肆邂逅冰清玉洁的降魔者夏冰，二人碰出火花…… 庞勇外表洒脱不羁，内在胸襟博大，是一位隐匿江湖的真心英雄。他的到来打乱了“九霄美狐”计划，并使其陷入深深的不安之中。在庞勇的明察暗访下，“九霄美狐”的身份逐渐暴露。自此，一场人妖之间，人伦之间 ，纯情男女之间，兄弟之间，妖魔之间错综复杂的诱惑、抗争、情仇、生死大战在看似平稳的外表下徐徐拉开。以庞勇为首的正义力量以凤凰涅磐般的惨烈生死代价，演绎了一场荡气回肠的生命赞歌，结局出人意料。");
                toDetail.putExtra("AACTOR", "甄子丹 周迅 陈坤 赵薇 孙俪 戚玉武");
                toDetail.putExtra("AIMGURL", program.title);
                toDetail.putExtra("ATIME", "2008");
                HomeListAdapter.this.context.startActivity(toDetail);

            }
        });
        // Slots two to five only show that program's startTime as a toast; the program is read
        // from the list at tap time, by index 1 to 4.
        holder.movieLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AppUtils.showToast(programs.get(1).startTime);
            }
        });
        holder.movieLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.showToast(programs.get(2).startTime);
            }
        });
        holder.movieLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.showToast(programs.get(3).startTime);
            }
        });
        holder.movieLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(programs.get(4).startTime);
            }
        });
    }

    /**
     * Fills the label with the key and slot n with programs.get(n - 1), for n from 1 to 5. A list
     * shorter than five throws IndexOutOfBoundsException at the first missing index.
     */
    private void bindContent(List<Program> programs,HomeViewHolder holder,String key) {
        holder.moreText.setText(key);
        Program program=programs.get(0);
        // The title string is parsed as a URI and handed to the drawee view to load; a null title
        // would fail in Uri.parse.
        holder.movieIcon1.setImageURI(Uri.parse(program.title));
        holder.movieName1.setText(program.startTime);
        holder.movieRating1.setText(program.endTime);

        program=programs.get(1);
        holder.movieIcon2.setImageURI(Uri.parse(program.title));
        holder.movieName2.setText(program.startTime);
        holder.movieRating2.setText(program.endTime);

        program=programs.get(2);
        holder.movieIcon3.setImageURI(Uri.parse(program.title));
        holder.movieName3.setText(program.startTime);
        holder.movieRating3.setText(program.endTime);

        program=programs.get(3);
        holder.movieIcon4.setImageURI(Uri.parse(program.title));
        holder.movieName4.setText(program.startTime);
        holder.movieRating4.setText(program.endTime);

        program=programs.get(4);
        holder.movieIcon5.setImageURI(Uri.parse(program.title));
        holder.movieName5.setText(program.startTime);
        holder.movieRating5.setText(program.endTime);
    }

    /**
     * Runs only for freshly inflated rows; the found views live in the holder from then on, so
     * later binds skip the lookups.
     */
    private void bindViews(HomeViewHolder holder, View convertView) {
        holder.moreLayout= (RelativeLayout) convertView.findViewById(R.id.home_list_item_more_rel);
        holder.moreText= (TextView) convertView.findViewById(R.id.home_list_item_more_txt1);
        holder.movieLayout1= (LinearLayout) convertView.findViewById(R.id.home_list_item_moive1);
        holder.movieLayout2= (LinearLayout) convertView.findViewById(R.id.home_list_item_moive2);
        holder.movieLayout3= (LinearLayout) convertView.findViewById(R.id.home_list_item_moive3);
        holder.movieLayout4= (LinearLayout) convertView.findViewById(R.id.home_list_item_moive4);
        holder.movieLayout5= (LinearLayout) convertView.findViewById(R.id.home_list_item_moive5);
        holder.movieIcon1= (SimpleDraweeView) convertView.findViewById(R.id.home_list_item_moive_icon1);
        holder.movieIcon2= (SimpleDraweeView) convertView.findViewById(R.id.home_list_item_moive_icon2);
        holder.movieIcon3= (SimpleDraweeView) convertView.findViewById(R.id.home_list_item_moive_icon3);
        holder.movieIcon4= (SimpleDraweeView) convertView.findViewById(R.id.home_list_item_moive_icon4);
        holder.movieIcon5= (SimpleDraweeView) convertView.findViewById(R.id.home_list_item_moive_icon5);

        holder.movieName1= (TextView) convertView.findViewById(R.id.home_list_item_moive_name_txt1);
        holder.movieName2= (TextView) convertView.findViewById(R.id.home_list_item_moive_name_txt2);
        holder.movieName3= (TextView) convertView.findViewById(R.id.home_list_item_moive_name_txt3);
        holder.movieName4= (TextView) convertView.findViewById(R.id.home_list_item_moive_name_txt4);
        holder.movieName5= (TextView) convertView.findViewById(R.id.home_list_item_moive_name_txt5);

        holder.movieRating1= (TextView) convertView.findViewById(R.id.home_list_item_movie_dex_txt1);
        holder.movieRating2= (TextView) convertView.findViewById(R.id.home_list_item_movie_dex_txt2);
        holder.movieRating3= (TextView) convertView.findViewById(R.id.home_list_item_movie_dex_txt3);
        holder.movieRating4= (TextView) convertView.findViewById(R.id.home_list_item_movie_dex_txt4);
        holder.movieRating5= (TextView) convertView.findViewById(R.id.home_list_item_movie_dex_txt5);
    }

    /**
     * Caches the label views and the five slots, each made of a clickable layout, an image, a name
     * text and a second text line.
     */
    class HomeViewHolder{
        RelativeLayout moreLayout;
        TextView moreText;
        LinearLayout movieLayout1,movieLayout2,movieLayout3,movieLayout4,movieLayout5;
        SimpleDraweeView movieIcon1,movieIcon2,movieIcon3,movieIcon4,movieIcon5;
        TextView movieName1,movieName2,movieName3,movieName4,movieName5;
        TextView movieRating1,movieRating2,movieRating3,movieRating4,movieRating5;
    }
}
