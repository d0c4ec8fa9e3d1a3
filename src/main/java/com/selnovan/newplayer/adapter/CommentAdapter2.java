/*
 * Feeds a list widget one row per Comment from the list given at construction. Each new row
 * inflates new_comment_item once and keeps its child views in a CommentViewHolder stored as the
 * view's tag. Later passes reuse that holder. getView fills the name and content from the item,
 * while the avatar and both time fields get the same content on every row.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.util.CircleTransformation;

import java.util.List;

/**
 * One row per Comment; only userName and content come from the item.
 */
public class CommentAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as passed, not copied; the count, item lookup and every row bind read this list
     * directly.
     */
    private List<Comment> comments;

    public CommentAdapter2(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int arg0) {
        return comments.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the row position itself, so it follows the row slot rather than any field of
        // the Comment.
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CommentViewHolder holder = null;
        Comment item = comments.get(position);
        // A null view means no recycled row is available, so the child lookups happen once here
        // and the holder is tagged onto the view for later reuse.
        if (view == null) {
            holder = new CommentViewHolder();
            view = inflater.inflate(R.layout.new_comment_item, null);
            holder.avatar = (ImageView) view.findViewById(R.id.new_plitem_icon);
            holder.nameText = (TextView) view.findViewById(R.id.new_plitem_name);
            holder.contentText = (TextView) view.findViewById(R.id.new_plitem_content);
            holder.dateText = (TextView) view.findViewById(R.id.new_plitem_time1);
            holder.timeText = (TextView) view.findViewById(R.id.new_plitem_time2);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // Every row loads the same app logo, cropped round by CircleTransformation, whatever the
        // comment's author. fail_img is passed through error(...).
        Glide.with(context).load(R.drawable.logo).error(R.drawable.fail_img)
                .transform(new CircleTransformation(context)).into(holder.avatar);
        holder.nameText.setText(item.userName);
        holder.contentText.setText(item.content);
        // Both time fields get the same fixed text on every row; nothing here comes from the
        // Comment.
        holder.dateText.setText("03-26");
        holder.timeText.setText("02:36");
        return view;
    }

    class CommentViewHolder {
        ImageView avatar;
        TextView nameText, contentText, dateText, timeText;
    }
}
