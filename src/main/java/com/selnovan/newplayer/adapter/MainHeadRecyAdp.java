/*
 * Wraps another RecyclerView adapter and puts a list of fixed header views in front of its items.
 * Positions below the header count map to headers. The rest are shifted down by that count and
 * handed to the wrapped adapter for view type lookup, creation and binding. Headers sit in a
 * SparseArrayCompat keyed by synthetic view types, which lets onCreateViewHolder tell header types
 * from wrapped ones. On attach it also makes headers span the whole row in grid and staggered grid
 * layouts.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.selnovan.newplayer.weight.ViewHolder;

public class MainHeadRecyAdp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Keys are view types added in ascending order, so keyAt(position) for a header position
     * returns that header's type.
     */
    private SparseArrayCompat<View> headerViews=new SparseArrayCompat<>();


    public MainHeadRecyAdp(RecyclerView.Adapter wrappedAdapter,Context context){
        this.wrappedAdapter=wrappedAdapter;
        this.context=context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type counts as a header only if it is one of the keys. The wrapped adapter's
        // types must stay clear of that range, or its rows would be built from a header view.
        if(headerViews.get(viewType)!=null)
            return new ViewHolder(headerViews.get(viewType),context);
        else
            return wrappedAdapter.onCreateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header views are filled in before they are added, so there is nothing to bind.
        if(isHeaderPosition(position))
            return;
        if(isFooterPosition(position))
            return;
        // For example, with 2 headers, adapter position 5 binds wrapped position 3.
        position-=getHeaderCount();
        wrappedAdapter.onBindViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        // No footer rows are counted, so the total is the headers plus the wrapped items.
        return getHeaderCount()+getWrappedItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Works because keys are inserted in ascending order, so key index and position line up.
        if(isHeaderPosition(position))
            return headerViews.keyAt(position);
        if(isFooterPosition(position)){
        }
        position-=getHeaderCount();
        return wrappedAdapter.getItemViewType(position);
    }

    public int getHeaderCount(){
        return headerViews.size();
    }

    private int getWrappedItemCount(){
        return wrappedAdapter.getItemCount();
    }

    private boolean isHeaderPosition(int position){
        return position<headerViews.size();
    }

    private boolean isFooterPosition(int position){
        return position>=getHeaderCount()+getWrappedItemCount();
    }

    // header view types start at 100000
    public void addHeaderView(View view){
        // The key grows with the current size, so headers are typed and shown in the order they
        // were added.
        this.headerViews.put(100000+headerViews.size(),view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Passes the attach on first, so the wrapped adapter gets its own setup before the span
        // lookup is replaced.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager=recyclerView.getLayoutManager();
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager=(GridLayoutManager)manager;
            // Kept so that rows other than headers still use whatever span sizes the layout had
            // before.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup=gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType=getItemViewType(position);
                    // Header rows take the full span count; other rows use the earlier lookup, or
                    // 1 if there was none.
                    return headerViews.get(viewType)!=null? gridLayoutManager.getSpanCount():spanSizeLookup!=null?
                            spanSizeLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);

        // The layout position uses the same header-first numbering as this adapter.
        int position=holder.getLayoutPosition();
        if(isHeaderPosition(position) || isFooterPosition(position)){
            ViewGroup.LayoutParams lp=holder.itemView.getLayoutParams();
            // Only staggered grid params support full span; other layouts are left unchanged.
            if(lp!=null && lp instanceof StaggeredGridLayoutManager.LayoutParams){
                StaggeredGridLayoutManager.LayoutParams p=(StaggeredGridLayoutManager.LayoutParams)lp;
                p.setFullSpan(true);
            }
        }
    }
}
