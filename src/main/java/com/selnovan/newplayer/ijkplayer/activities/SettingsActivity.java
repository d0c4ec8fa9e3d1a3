/*
 * Shows one check box for background play, fills it from Settings and saves each change as soon as
 * it is made.
 */
package com.selnovan.newplayer.ijkplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.ijkplayer.application.AppActivity;
import com.selnovan.newplayer.ijkplayer.application.Settings;

public class SettingsActivity extends AppActivity {

    public static void intentTo(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        // IjkVideoView reads this flag only when it is constructed, so a change made here applies
        // to video views created afterwards.
        final Settings settings = new Settings(this);
        CheckBox backgroundPlay = new CheckBox(this);
        backgroundPlay.setText("后台播放");
        backgroundPlay.setChecked(settings.getEnableBackgroundPlay());
        backgroundPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved through apply(), so the click does not wait for the disk write, and
                // nothing else on this screen needs refreshing.
                settings.setEnableBackgroundPlay(isChecked);
            }
        });
        ((ViewGroup) findViewById(R.id.body)).addView(backgroundPlay);
    }
}
