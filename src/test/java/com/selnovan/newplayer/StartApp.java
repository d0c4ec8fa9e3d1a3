package com.selnovan.newplayer;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.selnovan.newplayer.activities.LeadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start as a user meets it: `mvn -B test -Dtest=StartApp`. Starts the API stand-in, launches
 * LeadActivity (first launch: the guide), walks the guide to its last page and taps it, follows the
 * activity that starts, lets the home tab load its catalogue, prints the visible texts and writes PNGs
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity lead = AppRun.launch(LeadActivity.class);
        show(lead, "1-guide");
        ViewPager pager = (ViewPager) lead.findViewById(R.id.lead_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.idle();
        // the last page is the one of the pager's pages that leads on
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Activity home = AppRun.follow(lead);
        AppRun.settle(4000);
        show(home, "2-home");
        System.out.println("API requests:\n" + AppRun.server.requests);
    }

    private static void show(Activity a, String name) throws Exception {
        System.out.println("=== " + a.getClass().getSimpleName() + " (" + name + ")\n" + AppRun.texts(a)
                + "screen: " + AppRun.screenshot(a, name));
    }
}
