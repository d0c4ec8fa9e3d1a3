/*
 * Shows a list of Program entries as rows, each with an image loaded through Glide from
 * Program.title and a text set from Program.startTime. RecyclerView drives the work through the
 * overridden callbacks, which hand off to the public create, bind and recycle helpers. Binding
 * puts a per-position click handler on the image. That handler forwards the program's index and
 * title to the optional ItemSelectListener.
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
import com.selnovan.newplayer.model.Program;

import java.util.List;

public class CommonRecyAdp extends RecyclerView.Adapter{

    /**
     * Held by reference and not copied, so changes the owner makes show only after a notify call.
     */
    private List<Program> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public, so it can be assigned directly as well as through setItemSelectListener.
     */
    public ItemSelectListener itemSelectListener;

    public CommonRecyAdp(Context context,List<Program> items){
        this.context=context;
        this.items=items;
        this.inflater=LayoutInflater.from(context);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.rel_recye_common_item,parent,false);
        ItemViewHolder holder=new ItemViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder,position);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // A new handler is made on every bind and keeps the position from that moment; if the list
        // changes without a rebind, a click reads whatever item now sits at that index.
        ItemClickListener itemListener=new ItemClickListener(position);
        Program item=items.get(position);
        Glide.with(context).load(item.title).into(holder.icon);
        holder.title.setText(item.startTime);
        // Only the image is clickable; the text view gets no handler.
        holder.icon.setOnClickListener(itemListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon=(ImageView)itemView.findViewById(R.id.common_item_icon);
            title=(TextView)itemView.findViewById(R.id.common_item_txt);
        }
    }

    class ItemClickListener implements View.OnClickListener{

        private int position;
        public ItemClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            // The null check lets the adapter work with no listener set; clicks are then ignored.
            if(itemSelectListener!=null)
                itemSelectListener.onItemSelected(items.get(position).index,items.get(position).title);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItemViewHolder((ItemViewHolder) holder);
    }

    public void recycleItemViewHolder(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Logs each recycled holder under tag vvc after the base adapter's own handling.
        Log.i("vvc","onViewRecycled");
    }

    public void setItemSelectListener(ItemSelectListener listener){
        this.itemSelectListener=listener;
    }

    public interface ItemSelectListener{
        /**
         * Receives Program.index and Program.title of the tapped row.
         */
        void onItemSelected(int index,String title);
    }
}
