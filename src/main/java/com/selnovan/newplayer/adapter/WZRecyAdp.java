/*
 * Binds ArticleItem entries into a RecyclerView of article rows. onCreateViewHolder builds an
 * ArticleHolder from new_frg_wz_item through createHolder, and onBindViewHolder fills it through
 * bindArticle. Each bind sets the title and the read and comment counts, and loads three cover
 * images through Glide when the article has at least three URLs. It also hides the divider on the
 * last row and attaches a row-wide handler that reports the position to the OnCommentClickListener
 * set through setOnCommentClickListener.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.ArticleItem;

import java.util.List;

/**
 * @ 类描述: 文章推薦列表
 */
public class WZRecyAdp extends RecyclerView.Adapter {
    private List<ArticleItem> articles;
    private LayoutInflater inflater;
    private Context context;
    private OnCommentClickListener commentListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds ArticleHolder.
        bindArticle((ArticleHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    public WZRecyAdp(Context context, List<ArticleItem> items) {
        Log.i("zxc", "WZRecyAdp");
        this.context = context;
        this.articles = items;
        inflater = LayoutInflater.from(context);
    }

    public ArticleHolder createHolder(ViewGroup parent, int viewType) {
        Log.i("zxc", "onCreateViewHolder");
        return new ArticleHolder(inflater.inflate(R.layout.new_frg_wz_item, parent, false));
    }

    public void bindArticle(ArticleHolder holder, int position) {
        Log.i("zxc", "=======onBindViewHolder==============");
        ArticleItem article = articles.get(position);

        // The divider is set both ways because holders are reused: hidden on the last row and
        // shown on the others. With 5 articles, only position 4 hides it.
        if (articles.size() == (position+1)) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // With fewer than three URLs, no cover is loaded and the image views are left untouched.
        // URLs beyond the third are ignored.
        if (article.imageUrls.size() >= 3) {
            Glide.with(context).load(article.imageUrls.get(0)).error(R.drawable.fail_img).into(holder
                    .coverImage1);
            Glide.with(context).load(article.imageUrls.get(1)).error(R.drawable.fail_img).into(holder
                    .coverImage2);
            Glide.with(context).load(article.imageUrls.get(2)).error(R.drawable.fail_img).into(holder
                    .coverImage3);
        }

        holder.titleText.setText(article.title);
        // A viewCount of 12 shows as "12次閱讀".
        holder.readCountText.setText(article.viewCount + "次閱讀");
        // Counts are joined to their labels directly, so a commentCount of 3 shows as 3個評論.
        holder.commentCountText.setText(article.commentCount + "個評論");

        // The handler goes on the whole row, so a tap anywhere on it reports this position. It
        // replaces any handler left from a previous bind of the same holder.
        CommentClickHandler handler = new CommentClickHandler(position);
        holder.rootView.setOnClickListener(handler);

    }


    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Keeps rootView so bindArticle can attach the row-wide click handler.
     */
    class ArticleHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView coverImage1;

        ImageView coverImage2;

        ImageView coverImage3;

        TextView titleText;

        TextView readCountText;

        TextView commentCountText;

        View divider;

        public ArticleHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            coverImage1 = (ImageView) rootView.findViewById(R.id.wz_item_img1);
            coverImage2 = (ImageView) rootView.findViewById(R.id.wz_item_img2);
            coverImage3 = (ImageView) rootView.findViewById(R.id.wz_item_img3);
            titleText = (TextView) rootView.findViewById(R.id.wz_item_title);
            readCountText = (TextView) rootView.findViewById(R.id.wz_item_read);
            commentCountText = (TextView) rootView.findViewById(R.id.wz_item_pl);
            divider = rootView.findViewById(R.id.wz_item_line);
        }
    }

    public interface OnCommentClickListener {
        void onCommentClick(int position);
    }

    public void setOnCommentClickListener(OnCommentClickListener
                                                  commentListener) {
        this.commentListener = commentListener;
    }

    class CommentClickHandler implements View.OnClickListener {
        private int position;

        public CommentClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (commentListener != null) {
                commentListener.onCommentClick(position);
            }
        }
    }

}
