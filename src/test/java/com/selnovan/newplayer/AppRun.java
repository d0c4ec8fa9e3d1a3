package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** The start harness that tests and StartApp share: the API stand-in, launching, following, reading the screen. */
public final class AppRun {
    public static ApiServer server;

    private AppRun() {
    }

    /** Starts the API stand-in once per JVM and points the JVM's proxy settings at it. */
    public static ApiServer api() throws Exception {
        if (server == null) {
            server = ApiServer.start();
        }
        server.useAsProxy();
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** Starts the activity that {@code from} last started, with its intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static void until(Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the list's adapter holds exactly this many rows. */
    public static void untilRows(final RecyclerView list, final int rows, long ms) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        }, ms);
    }

    /** Waits until a request to a URI holding path comes after the request list had {@code from} entries. */
    public static void untilHit(final String path, final int from, long ms) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return hit(path, from) != null;
            }
        }, ms);
    }

    /** Idles the main looper for a while, letting network answers arrive. */
    public static void settle(long ms) {
        final long end = System.currentTimeMillis() + ms;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        }, ms + 1000);
    }

    /** The visible texts of the screen, one "id: text" line each. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = "-";
            if (v.getId() > 0) {
                try {
                    id = v.getResources().getResourceEntryName(v.getId());
                } catch (Resources.NotFoundException e) {
                    // an id made in code names no resource
                }
            }
            sb.append(id).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Lets the main looper's clock (which the stand-in player reads) run on. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the latest toast says the text. */
    public static void untilToast(final String text, long ms) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, ms);
    }

    /** Idles the main looper until the screen shows the text. */
    public static void untilShown(final Activity a, final String text) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        }, 8000);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A dialog's message text. */
    public static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Checks the latest alert's message and presses its positive button. */
    public static void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the password into the shown privacy-lock dialog and confirms. */
    public static Dialog password(String pwd) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.yinshi_mima_edit)).setText(pwd);
        d.findViewById(R.id.yinshi_queding_btn).performClick();
        idle();
        return d;
    }

    /** Presses and releases Back. */
    public static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The next activity of that class that {@code from} started, skipping others. */
    public static Intent next(Activity from, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** The first request to a URI holding path since the request list had {@code from} entries, or null. */
    public static ApiServer.Hit hit(String path, int from) {
        synchronized (server.requests) {
            for (int i = from; i < server.requests.size(); i++) {
                if (server.requests.get(i).uri.contains(path)) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }

    /** The stand-in's film with this id. */
    public static JSONObject film(int id) throws Exception {
        JSONArray films = server.data.getJSONArray("films");
        for (int i = 0; i < films.length(); i++) {
            if (films.getJSONObject(i).getInt("id") == id) {
                return films.getJSONObject(i);
            }
        }
        throw new AssertionError("no film " + id);
    }

    /** Adds n short videos of that type to the stand-in (ids id+1.., titles and descriptions numbered from 1); returns how many there were, for dropShorts. */
    public static int addShorts(int n, int id, int type, String title, String topic, String desc) throws Exception {
        JSONArray shorts = server.data.getJSONArray("shorts");
        int before = shorts.length();
        for (int i = 1; i <= n; i++) {
            shorts.put(new JSONObject().put("id", id + i).put("type", type).put("title", title + i).put("topic", topic)
                    .put("desc", desc + i).put("length", 30).put("plays", 100).put("ptime", "2017-03-01 10:00:00"));
        }
        return before;
    }

    /** Takes the shorts that addShorts added out of the stand-in again. */
    public static void dropShorts(int before) throws Exception {
        JSONArray shorts = server.data.getJSONArray("shorts");
        while (shorts.length() > before) shorts.remove(before);
    }

    /** A private field's value, read as the screen holds it. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A 2 KB file at f (its folders made), last modified at that time. */
    public static File video(File f, long modified) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[2048]);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    /** Runs body while every plain HTTP request gets 502 Bad Gateway from a local server put in front of the API. */
    public static void throughBadGateway(Callable<Void> body) throws Exception {
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                byte[] answer = "Bad Gateway".getBytes("UTF-8");
                x.sendResponseHeaders(502, answer.length);
                x.getResponseBody().write(answer);
                x.close();
            }
        });
        gate.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(gate.getAddress().getPort()));
        try {
            body.call();
        } finally {
            System.setProperty("http.proxyPort", port);
            gate.stop(0);
        }
    }
}
