package com.cyvolio.athundersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThunderAgentTest {

    @Test
    public void withoutTheDownloaderTheTaskGoesToTheClipboard() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(ThunderAgent.isThunderInstalled(app));

        assertFalse(ThunderAgent.createTask(app, "http://media.example/files/1.mp4", "film", "http://media.example/"));

        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals(2, clip.getItemCount());
        assertEquals("http://media.example/files/1.mp4", clip.getItemAt(0).getText().toString());
        Intent task = clip.getItemAt(1).getIntent();
        assertEquals("http://media.example/files/1.mp4", task.getStringExtra("url"));
        assertEquals("film", task.getStringExtra("name"));
        assertEquals("http://media.example/", task.getStringExtra("referer"));
    }
}
