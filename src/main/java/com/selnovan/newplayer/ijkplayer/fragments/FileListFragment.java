/*
 * Builds a list of one directory from the path argument and shows the path above it. A tap posts
 * the File behind that row to the shared FileExplorerEvents bus, so a subscriber decides whether
 * to open a folder or play a file.
 */
package com.selnovan.newplayer.ijkplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.ijkplayer.eventbus.FileExplorerEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One directory listing: ".." then the directories, then the files, each by name. A tap posts
 * FileExplorerEvents.OnClickFile.
 */
public class FileListFragment extends Fragment {
    private static final String ARG_PATH = "path";

    /**
     * Build the fragment through this method: onCreateView reads the path from the arguments and
     * fails without them.
     */
    public static FileListFragment newInstance(String path) {
        FileListFragment f = new FileListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        File dir = new File(getArguments().getString(ARG_PATH));
        ((TextView) view.findViewById(R.id.path_view)).setText(dir.getPath());

        // files and names are kept parallel: row i shows names[i], and a tap posts files[i].
        final List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The filesystem root has no parent, so it gets no ".." row; for "/a/b", the ".." row
        // points at "/a".
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles returns null when the path is not a readable directory; the list then shows
        // only the ".." row.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            // Pass 0 takes the directories and pass 1 the files, each in sorted path order; for
            // example, a sorted [a, b.txt, c] where a and c are folders gives a/, c/, b.txt.
            for (int pass = 0; pass < 2; pass++) {
                for (File child : children) {
                    if (child.isDirectory() == (pass == 0)) {
                        files.add(child);
                        names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                    }
                }
            }
        }

        ListView fileListView = (ListView) view.findViewById(R.id.file_list_view);
        fileListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileExplorerEvents.getBus().post(new FileExplorerEvents.OnClickFile(files.get(position)));
            }
        });
        return view;
    }
}
