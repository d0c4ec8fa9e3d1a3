/*
 * Starts the app's background work the way its callers do, then runs the resulting services by
 * hand, because Robolectric only records the services and activities that get started. Each test
 * waits on the shared stub server through AppRun.until, untilHit and hit, passing a request count
 * taken before the action so that only newer requests count. Shared state that a test changes,
 * such as the server's app version or the default uncaught exception handler, is restored in a
 * finally block. The two crash tests install their own recording handler before CrashHandler.init,
 * and their assertions expect the crash to be handed on to it.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.activities.RootActivity4;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.crash.CrashHandler;
import com.selnovan.newplayer.service.LocationService;
import com.selnovan.newplayer.service.NotifationService;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Push, update download, download statistics, crash reports and location, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTest {

    /**
     * The Robolectric application for the current test, used to send broadcasts, get system
     * services and read the recorded starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The network comes up: MyReceiver starts the push poll; one notification per new push id; tapping it opens the film. */
    @Test
    public void pushOnNetworkUp() throws Exception {
        // A bare connectivity broadcast is enough for the push poll to be started; the test only
        // checks which service was asked for.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(NotifationService.class.getName(), poll.getComponent().getClassName());

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager nm = shadowOf(manager);
        // The recorded intent is replayed into a service built by hand; startId 1 here and 2 below
        // stand for two separate starts.
        Robolectric.buildService(NotifationService.class, poll).create().startCommand(0, 1);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return nm.size() == 1;
            }
        }, 5000);
        // The notification is looked up by the id the service posts under; its content intent must
        // carry the pushed film id, which was also stored as PUSHID.
        Notification n = nm.getNotification(1193046);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        String id = tap.getStringExtra("INID");
        assertEquals(id, PrefsUtil.getString("PUSHID"));
        // Title and text must match the film's name and content in the server data.
        assertEquals(AppRun.film(Integer.parseInt(id)).getString("name"), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppRun.film(Integer.parseInt(id)).getString("content"), n.extras.getString(Notification.EXTRA_TEXT));

        // Opening the tap intent through RootActivity2 may start several activities, so every
        // recorded start is drained and the last one aimed at VideoDetailActivity is kept.
        RootActivity2 root = AppRun.launch(RootActivity2.class, tap);
        Intent detail = null;
        for (Intent i; (i = shadowOf(root).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(VideoDetailActivity.class.getName())) {
                detail = i;
            }
        }
        assertNotNull(detail);
        assertEquals(Integer.parseInt(id), detail.getIntExtra("INID", -1));

        // the same push id again: no second notification
        manager.cancelAll();
        // Notifications are cancelled first so any new one would show in size(); the request count
        // marks where the second poll's push request must appear.
        final int before = AppRun.server.requests.size();
        Robolectric.buildService(NotifationService.class, poll).create().startCommand(0, 2);
        AppRun.untilHit("/api/push", before, 5000);
        // No notification is the expected outcome, so there is nothing to wait for; the reply is
        // given a short time to be handled after the request arrives.
        AppRun.settle(300);
        assertEquals(0, nm.size());
    }

    /** The update dialog's confirm starts UpDateService, which saves the file into the download folder and opens the installer. */
    @Test
    public void updateDownload() throws Exception {
        // Raising the server's versionCode by one makes the app see an update; the value is
        // restored in finally once the dialog appears, or once the wait gives up.
        JSONObject appInfo = AppRun.server.data.getJSONObject("app");
        int was = appInfo.getInt("versionCode");
        appInfo.put("versionCode", was + 1);
        try {
            AppRun.launch(RootActivity4.class);
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog;
                }
            }, 5000);
        } finally {
            appInfo.put("versionCode", was);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming records a start of UpDateService whose INUPDATEURL is the files host plus the
        // file name from the server data.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpDateService.class.getName(), start.getComponent().getClassName());
        String url = start.getStringExtra("INUPDATEURL");
        assertEquals("http://files.example/files/" + appInfo.getString("file"), url);

        // The download runs for real; each poll consumes one recorded activity start, and the
        // first ACTION_VIEW start is kept as the installer intent.
        Robolectric.buildService(UpDateService.class, start).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(app).getNextStartedActivity();
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
                return install[0] != null;
            }
        }, 5000);
        // The file must land in AppConstants.downloadDir under the server's file name, be opened
        // with the APK MIME type, and hold 32 × 1024 = 32768 bytes.
        File apk = new File(AppConstants.downloadDir, appInfo.getString("file"));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        assertEquals(32 * 1024, apk.length());
    }

    /** An uncaught exception: the crash file under imvideo/log, its text posted to api/apperror, then the previous handler. */
    @Test
    public void crashReport() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recorder becomes the default handler before init runs; the message assertion below
        // expects the crash to reach it after CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            CrashHandler.getInstance().init(app);
            final int before = AppRun.server.requests.size();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("h15-boom");
                }
            });
            // join returns only after the thread has died, and the uncaught handler runs on that
            // thread before then, so handedOn is set by the time it is checked.
            t.start();
            t.join();
            assertEquals("h15-boom", handedOn[0].getMessage());
            // Waits for an apperror request newer than the count taken before the crash.
            AppRun.untilHit("/api/apperror", before, 5000);
            // the handler's own log folder (its path is fixed when the class loads)
            java.lang.reflect.Field dir = CrashHandler.class.getDeclaredField("logDir");
            // logDir is a private static field, so it is read through reflection from the class,
            // with null as the instance.
            dir.setAccessible(true);
            String text = null;
            // Other crash files may sit in the same folder, so only a file named crash plus 14
            // digits plus .txt whose text contains this message is taken.
            for (File f : new File((String) dir.get(null)).listFiles()) {
                String s = CrashHandler.getInstance().readFile(f);
                if (s.contains("h15-boom") && f.getName().matches("crash\\d{14}\\.txt")) text = s;
            }
            assertNotNull(text);
            // The report starts with the message, a dashed separator and the exception line, and
            // also holds the app version and a stack frame from this test class.
            assertTrue(text, text.startsWith("h15-boom-----------------java.lang.IllegalStateException: h15-boom"));
            assertTrue(text, text.contains("App Version: 1.0_1"));
            assertTrue(text, text.contains("at com.selnovan.newplayer.ServicesTest"));
            // The posted JSON carries error_ver 1 and exactly the same text as the file.
            JSONObject sent = new JSONObject(AppRun.hit("/api/apperror", before).body);
            assertEquals("1", sent.getString("error_ver"));
            assertEquals(text, sent.getString("error_text"));
        } finally {
            // Restored even on failure so later tests keep the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** LocationService logs the last known location and each update it gets. */
    @Test
    public void locationLogged() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.1);
        // The GPS provider is enabled before the service starts, and the log is cleared so only
        // lines from this run are searched.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLog.clear();
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // A simulated fix; the last line under tag show with the given prefix must name both
        // coordinates.
        shadowOf(lm).simulateLocation(here);
        AppRun.idle();
        String logged = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("show")) {
            if (item.msg.startsWith("返回的数据是：")) logged = item.msg;
        }
        assertNotNull(logged);
        assertTrue(logged, logged.contains("getLatitude:22.5") && logged.contains("getLongitude:114.1"));
    }

    /** A crash with a Chinese message: its report reaches api/apperror, readable, before the previous handler ends the app. */
    @Test
    public void crashReportSentBeforeHandingOn() throws Exception {
        final int before = AppRun.server.requests.size();
        final String[] sent = new String[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                // Runs at hand-on time and checks whether an apperror request already exists; null
                // means the report had not been sent when the previous handler was called.
                sent[0] = AppRun.hit("/api/apperror", before) == null ? null : AppRun.hit("/api/apperror", before).body;
            }
        });
        try {
            CrashHandler.getInstance().init(app);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // A non-ASCII message checks that the posted text arrives unchanged.
                    throw new IllegalStateException("播放出错");
                }
            });
            t.start();
            t.join();
            assertNotNull("report not sent before the previous handler", sent[0]);
            String text = new JSONObject(sent[0]).getString("error_text");
            assertTrue(text, text.startsWith("播放出错-----------------java.lang.IllegalStateException: 播放出错"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** The update file is missing on the server: the failure is shown, nothing is saved or installed. */
    @Test
    public void updateDownloadMissing() throws Exception {
        // Nothing started and no file is the expected outcome, so the poll ends on either a
        // recorded activity start or the failure toast, and both are then checked.
        File apk = new File(AppConstants.downloadDir, "gone.apk");
        Robolectric.buildService(UpDateService.class, new Intent(app, UpDateService.class)
                .putExtra("INUPDATEURL", "http://files.example/gone/gone.apk")).create().startCommand(0, 1);
        final Intent[] started = new Intent[1];
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null || "更新失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
        assertNull(started[0]);
        assertFalse(apk.exists());
    }
}
