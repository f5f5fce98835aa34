package com.dravenix.app.dravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

/**
 * Starts the app as a returning user would and reaches its screens the way the program does.
 */
final class TestSupport {
    private TestSupport() {
    }

    /** MainActivity after the welcome pages were seen once, showing its first screen. */
    static MainActivity startMain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_launch_message", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sql(MainActivity activity, String statement, Object... args) {
        activity.dbHelper.database.execSQL(statement, args);
    }

    /** Taps row position of the navigation drawer. */
    static void tapDrawerRow(MainActivity activity, int position) {
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Taps the row of a list that shows item position. */
    static void tapListRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The screen that the container shows on top. */
    static Fragment topScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View topView(MainActivity activity) {
        return topScreen(activity).getView();
    }

    /** The view of the top screen, stacked over another: it hides that one and takes the taps on its empty part. */
    static View stackedView(MainActivity activity) {
        View view = topView(activity);
        assertEquals(PixelFormat.OPAQUE, view.getBackground().getOpacity());
        assertTrue(view.isClickable());
        return view;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Mounts external storage and drops the ImageCache of an earlier test (and its folder). */
    static void freshStorage() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Sends plain HTTP to a closed port of this machine, so that a download of the outside fails at once. */
    static void refuseOutsideConnections() {
        sendOutsideConnectionsTo(9);
    }

    /** Sends plain HTTP to port of this machine, whatever host it names. */
    static void sendOutsideConnectionsTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A server on this machine that answers every request with status and body. */
    static HttpServer serve(int status, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Where ImageCache keeps the picture of url. */
    static File cachedImageFile(String url) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        return new File(Environment.getExternalStorageDirectory(),
                "dravenix/images/" + String.format("%032x", new BigInteger(1, md5)) + ".png");
    }

    /** Writes a width x height PNG. */
    static File writePng(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
