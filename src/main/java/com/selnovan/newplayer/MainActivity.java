/*
 * Root screen that opens the file explorer or the test screen from its buttons.
 */
package com.selnovan.newplayer;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.selnovan.newplayer.activities.TestActivity;
import com.selnovan.newplayer.ijkplayer.activities.FileExplorerActivity;

public class MainActivity extends AppCompatActivity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        initViews();
    }

    private void initViews() {
        // Kept as the shared element for the transition to TestActivity.
        imageView = (ImageView) findViewById(R.id.img1);
    }

    /**
     * Dispatches on the tapped view's id; other ids do nothing.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.root_bt1:
                startActivity(new Intent(MainActivity.this, FileExplorerActivity.class));
                break;
            case R.id.root_bt3:
                // Scene transitions need API 21. There, imageView is shared under the name
                // "mybtn"; older devices get a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(new Intent(MainActivity.this, TestActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, imageView, "mybtn").toBundle());
                }else{
                    startActivity(new Intent(MainActivity.this, TestActivity.class));
                }
                break;
        }
    }
}
