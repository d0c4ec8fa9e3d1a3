/*
 * Binds video entries to rows that show a cover, avatar, title, topic, play count and a like
 * counter with a button. The adapter owns its item list, which addItems extends or replaces while
 * sending RecyclerView the matching change notifications. Each bind wires the row's clicks.
 * Tapping the overlay hides it and reports the position to the registered OnVideoClickListener, so
 * the hosting view can attach a player. The like button flips the item's liked flag and adjusts
 * its count directly on the model object.
 */
package com.selnovan.newplayer.weight.listVedio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>
{

    private Context             context;
    /**
     * Backing list; it starts empty and its size changes only through addItems, so the notify
     * calls stay in step with it.
     */
    private List<VideoItem> items;

    public VideoAdapter(Context context)  {
        this.context = context;
        this.items = new ArrayList<>();

    }
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createVideoViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
        bindVideoViewHolder(videoViewHolder, i);
    }


    /**
     * Inflates without attaching to the parent, as RecyclerView requires; the holder looks up all
     * child views once, in its constructor.
     */
    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        VideoViewHolder holder = (VideoViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new VideoViewHolder(itemView);
            itemView.setTag(holder);
        }
        return new VideoViewHolder(itemView);
    }

    public void bindVideoViewHolder(VideoViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    //list数据添加
    //第二个参数为true时先清空原有的数据
    public void addItems(List<VideoItem> list, boolean isDrop) {
        if (isDrop)
        {
            items.clear();
            notifyDataSetChanged();
        }
        // Start is read after any clearing, so with isDrop the range begins at 0; otherwise 10
        // existing plus 10 new are reported as inserted at 10 to 19.
        final int position = getItemCount();
        items.addAll(list);
        notifyItemRangeInserted(position, list.size());
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout layoutVideo;
        private RelativeLayout showView;
        private TextView titleView,authorView;
        private TextView playNumView,loveNumView;
        SimpleDraweeView imageBg,headView;
        private ImageView likeButton,shareButton;
        private TextView addOneView ,delOneView;



        /**
         * Position of the last bind; the click handlers use the captured bind parameter, which
         * shadows this field.
         */
        private int position;




        public VideoViewHolder(View itemView) {

            super(itemView);
            layoutVideo = (FrameLayout) itemView.findViewById(R.id.layout_video);
            showView = (RelativeLayout) itemView.findViewById(R.id.showview);

            titleView = (TextView) itemView.findViewById(R.id.title);
            authorView = (TextView) itemView.findViewById(R.id.userid);

            playNumView=(TextView) itemView.findViewById(R.id.playNum);

            imageBg=(SimpleDraweeView)itemView.findViewById(R.id.image_bg);
            headView=(SimpleDraweeView)itemView.findViewById(R.id.head);

            likeButton=(ImageView)itemView.findViewById(R.id.like);
            shareButton=(ImageView)itemView.findViewById(R.id.fenxiang);
            loveNumView=(TextView) itemView.findViewById(R.id.loveNum);

            addOneView=(TextView)itemView.findViewById(R.id.addOne_tv);
            delOneView=(TextView)itemView.findViewById(R.id.delOne_tv);


        }
        /**
         * Reads the item at position and writes like state back to that same model object, so a
         * liked flag or count is shown again when the row is rebound.
         */
        public void bind(final int position) {
            this.position = position;

            // Loaded on each bind, so each row's like handler has its own animation for the
            // plus-one label.
            final Animation Add_anim_1_1 = AnimationUtils.loadAnimation(context, R.anim.add_score_anim); //动画

            // Raises the title so it draws above any sibling it overlaps.
            titleView.bringToFront();
            titleView.setText(items .get(position).title);
            authorView.setText(items .get(position).topicName);
            String playnum = items .get(position).playCount + "";
            playNumView.setText(AppUtils.formatPlayCount(playnum)+"觀看");


         // Counts at or below 2000 are replaced by AppUtils.randomInt with bounds 2000 and 20000
         // and stored on the item before display.
         if (items .get(position).getLoveNum() <= 2000)
         {
             items .get(position).setLoveNum(AppUtils.randomInt(2000, 20000));
             String lovenum = items.get(position).getLoveNum()+"";
             loveNumView.setText(AppUtils.formatPlayCount(lovenum));
         }


            Uri uri = Uri.parse(items .get(position).cover);// 加载图片
            imageBg .setImageURI(uri);
            headView.setImageURI(Uri.parse(items .get(position).topicImg));


            // The icon follows the stored liked flag; both branches show the stored count through
            // AppUtils.formatPlayCount.
            if (items .get(position).isLiked()) {
                likeButton.setImageResource(R.mipmap.new_liked);

                int lovenum = items .get(position).getLoveNum();

                items .get(position).setLoveNum(lovenum);

                String lovenum_str = lovenum+"";
                loveNumView.setText(AppUtils.formatPlayCount(lovenum_str));

            }
            else {
                likeButton.setImageResource(R.mipmap.new_like);

                int lovenum = items .get(position).getLoveNum();


                items .get(position).setLoveNum(lovenum);

                String lovenum_str = lovenum+"";
                loveNumView.setText(AppUtils.formatPlayCount(lovenum_str));


            }


            // The overlay is hidden before the listener is told; the host shows it again when it
            // takes the player out of this row.
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onVideoClick(position);
                    }
                }
            });



            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: unliking subtracts one and liking adds one, e.g. 2500 becomes 2501
                    // on like and 2500 again on unlike; icon and flag change to match.
                    if (items .get(position).isLiked()) {

                        int lovenum = items .get(position).getLoveNum() - 1;
                        items .get(position).setLoveNum(lovenum);
                        String lovenum_str = lovenum+"";
                        loveNumView.setText(AppUtils.formatPlayCount(lovenum_str));

                        likeButton.setImageResource(R.mipmap.new_like);
                        items .get(position).setLiked(false);
                    }
                    else {

                        int lovenum = items .get(position).getLoveNum() + 1;
                        items .get(position).setLoveNum(lovenum);
                        String lovenum_str = lovenum+"";
                        loveNumView.setText(AppUtils.formatPlayCount(lovenum_str));

                        likeButton.setImageResource(R.mipmap.new_liked);
                        items .get(position).setLiked(true);

                        // The plus-one label animates and is hidden after 1000 ms by a Handler
                        // created on the thread running this click handler.
                        addOneView.setVisibility(View.VISIBLE);
                        addOneView.startAnimation(Add_anim_1_1);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addOneView.setVisibility(View.GONE);
                            }
                        }, 1000);

                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "分享功能研發中,請留意後續版本", Toast.LENGTH_LONG).show();
                }
            });
        }



    }

    /**
     * Tap callback for a row's overlay; position is the adapter position at the time of the last
     * bind.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int position);
    }

    /**
     * One listener only; while it is null, a tap just hides the overlay.
     */
    private OnVideoClickListener listener;

    public void setOnVideoClickListener(OnVideoClickListener l) {
        listener = l;
    }

}
