/*
 * Shows the recently played media URLs, newest first, in a list added to the body container, and
 * plays the tapped one in VideoActivity2.
 */
package com.selnovan.newplayer.ijkplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.ijkplayer.application.AppActivity;
import com.selnovan.newplayer.ijkplayer.content.RecentMediaStorage;

import java.util.List;

public class RecentMediaActivity extends AppActivity {

    public static void intentTo(Context context) {
        context.startActivity(new Intent(context, RecentMediaActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("最近播放");
        // Read once on the main thread when the screen is created; the list does not refresh when
        // more URLs are saved later.
        final List<String> urls = new RecentMediaStorage(this).getRecentUrls();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, urls));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes urls directly because the adapter shows that same list in
                // the same order; only the URL is passed, with no title.
                VideoActivity2.intentTo(RecentMediaActivity.this, urls.get(position), null);
            }
        });
        ((ViewGroup) findViewById(R.id.body)).addView(listView);
    }
}
