/*
 * Binds FileManagerNode entries to file-browser rows: directories get a folder icon and other
 * entries a video icon. A name is coloured blue when its entry is marked isPlay or, for a file,
 * when its extension is in highlightFileTypes. Each ViewHolder keeps the node it last showed and,
 * on a tap, reports that node's name and type to the shared ClickListener. clearFiles and addFiles
 * change the list in place and redraw every row.
 */
package com.selnovan.newplayer.libtorrent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.libtorrent.core.filetree.FileNode;
import com.selnovan.newplayer.libtorrent.dialogs.filemanager.FileManagerNode;

import java.util.List;

/**
 * Rows of the file browser: a folder or file icon and the name. Files whose extension is one of
 * highlightFileTypes, or that are marked isPlay, are shown in the highlight colour. A tap reports
 * the name and type to the ClickListener.
 */
public class FileManagerAdapter extends RecyclerView.Adapter<FileManagerAdapter.ViewHolder> {
    private static final int HIGHLIGHT_COLOR = 0xFF1E88E5;
    private List<FileManagerNode> files;
    private List<String> highlightFileTypes;
    private ViewHolder.ClickListener clickListener;
    private int rowLayout;
    private Context context;

    public FileManagerAdapter(List<FileManagerNode> files, List<String> highlightFileTypes,
                              ViewHolder.ClickListener clickListener, int rowLayout, Context context) {
        // The list is kept by reference, so clearFiles and addFiles also change the caller's list,
        // and changes the caller makes show after the next notify.
        this.files = files;
        this.highlightFileTypes = highlightFileTypes;
        this.clickListener = clickListener;
        this.rowLayout = rowLayout;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        return new ViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileManagerNode file = files.get(position);
        holder.file = file;
        holder.fileName.setText(file.name);
        // Directories are highlighted only through isPlay; the extension test below applies only
        // to files.
        boolean highlight = file.isPlay;
        if (file.type == FileNode.Type.DIR) {
            holder.fileIcon.setImageResource(R.mipmap.wenjianjia_dilan);
        } else {
            holder.fileIcon.setImageResource(R.mipmap.shipin_dilan);
            String name = file.name;
            // The text after the last dot, so "clip.mp4" gives "mp4"; a name with no dot gives
            // lastIndexOf -1 and so the whole name. The match is case-sensitive, so "MP4" does not
            // match "mp4".
            String extension = name.substring(name.lastIndexOf('.') + 1);
            highlight |= highlightFileTypes != null && highlightFileTypes.contains(extension);
        }
        // Both colours are set on every bind, because a recycled row may still carry the other
        // one.
        holder.fileName.setTextColor(highlight ? HIGHLIGHT_COLOR : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void clearFiles() {
        files.clear();
        notifyDataSetChanged();
    }

    public void addFiles(List<FileManagerNode> newFiles) {
        files.addAll(newFiles);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ClickListener listener;
        private FileManagerNode file;
        ImageView fileIcon;
        TextView fileName;

        public ViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.listener = listener;
            fileIcon = (ImageView) itemView.findViewById(R.id.item_filemanager_icon);
            fileName = (TextView) itemView.findViewById(R.id.item_filemanager_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // file is null until the holder is first bound, so a tap before that is ignored.
            if (listener != null && file != null) {
                listener.onItemClicked(file.name, file.type);
            }
        }

        public interface ClickListener {
            void onItemClicked(String fileName, int type);
        }
    }
}
