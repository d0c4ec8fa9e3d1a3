/*
 * Lists built-in sample streams by name and opens the tapped one in VideoActivity2, passing its
 * URL and its name as the title.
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

public class SampleMediaActivity extends AppActivity {
    /**
     * SAMPLE_NAMES and SAMPLE_URLS are parallel arrays: entry i of one pairs with entry i of the
     * other, so both must keep the same length and order, or a tap plays the wrong stream or
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SAMPLE_NAMES = {
            "bipbop basic master playlist",
            "bipbop basic 400x300 @ 232 kbps"};
    private static final String[] SAMPLE_URLS = {
            "http://devimages.apple.com.edgekey.net/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8",
            "http://devimages.apple.com.edgekey.net/streaming/examples/bipbop_4x3/gear1/prog_index.m3u8"};

    public static void intentTo(Context context) {
        context.startActivity(new Intent(context, SampleMediaActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("示例视频");
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SAMPLE_NAMES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes SAMPLE_NAMES because the adapter shows that array; for example,
                // tapping the second row passes SAMPLE_URLS[1] and SAMPLE_NAMES[1].
                VideoActivity2.intentTo(SampleMediaActivity.this, SAMPLE_URLS[position], SAMPLE_NAMES[position]);
            }
        });
        ((ViewGroup) findViewById(R.id.body)).addView(listView);
    }
}
