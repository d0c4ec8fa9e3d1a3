/*
 * Opens a screen that hosts one Second_ZB_Frg in the new_zb_content container and closes when the
 * back image is tapped. onCreate sets the layout first, then findViews reads the intent extra and
 * the fragment manager. initContent then builds the fragment from those values, and bindListeners
 * wires the back click last. initContent depends on findViews having run first.
 */
package com.selnovan.newplayer.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.fragments.Second_ZB_Frg;

import java.util.ArrayList;
import java.util.List;

public class NewZBActivity extends AppCompatActivity {
    private ImageView backButton,searchButton;
    private List<String> tabTitles = new ArrayList<String>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentManager fragmentManager;
    private int editMode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        initContent();
        bindListeners();
    }

    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            // finish ends this activity, so the screen beneath it in the task becomes visible
            // again.
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initContent() {
        initTabs();
        addFragment();
    }

    protected void findViews() {
        // When "henshuping" is absent, editMode takes the default of 1. It keeps the field default
        // of 0 only when getIntent returns null.
        if (getIntent() != null)
            editMode = getIntent().getIntExtra("henshuping", 1);
        fragmentManager = getSupportFragmentManager();
        backButton = (ImageView) findViewById(R.id. new_zb_back);
        searchButton  = (ImageView) findViewById(R.id.new_zb_seach);
    }


    public int getLayoutId() {
        return R.layout.new_zb_view;
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    private void initTabs() {
        tabTitles.add("熱門");
    }

    private void addFragment() {
        Second_ZB_Frg shoushuFrg = Second_ZB_Frg.newInstance("小说",editMode);
        Second_ZB_Frg.newInstance("社会", editMode);
        Second_ZB_Frg.newInstance("娱乐", editMode);
        Second_ZB_Frg.newInstance("科技", editMode);

        // Only the "小说" instance goes into the transaction. It is added to new_zb_content and
        // shown, and commit schedules the change rather than applying it at once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.new_zb_content, shoushuFrg);
        transaction.show(shoushuFrg);
        transaction.commit();
    }
}
