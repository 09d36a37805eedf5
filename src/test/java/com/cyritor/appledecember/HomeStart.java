/*
 * Starts a StubServer from a JSON data file, points the app's constants at it and fakes a
 * connected Wi-Fi network with a chosen MAC. It then builds HomeActivity and pumps the main looper
 * until the login and the city text look settled, or until 30 seconds pass. The activity's window
 * is drawn into one bitmap, with any showing dialog centred on top, and the visible TextView texts
 * are gathered through texts(). The shot and the texts are written under target/start, the texts
 * are printed, and the server is stopped last.
 */
package com.cyritor.appledecember;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start command (README): starts the stand-in server, runs HomeActivity (the launcher) on a
 * TV-sized screen, lets it log in, and writes what the screen shows to target/start/home.png and
 * its texts to target/start/home.txt (also printed). Not a test: run it by name,
 * mvn -q -o test -Dtest=HomeStart (-Dappledecember.mac=..., -Dappledecember.data=...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(new File(System.getProperty("appledecember.data", "stubs/data/server.json")));
        server.useForConstants();
        System.out.println("stand-in server at " + server.base());
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The MAC comes from a system property, with a fixed default, and is set on the shadowed
        // WifiManager's connection info so that getConnectionInfo reports it.
        shadowOf(wifi).setMacAddress(System.getProperty("appledecember.mac", "00:1A:79:00:00:01"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Makes ConnectivityManager report an active, connected Wi-Fi network of type TYPE_WIFI.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView city = home.findViewById(R.id.city);
        // the login's end (then the watchdog's first answer) and the weather: 30 s at most
        Constants.deviceMessageStatus = "";
        // settle starts at 40 and only drops once logged in: by 1 a round, or by 4 once the city
        // TextView has text. Example: login at round 5 and city text at round 8 gives 40-3=37,
        // then 37, 33, …, 1, -3, so the loop ends at round 17; the 30000 ms deadline ends it
        // regardless.
        for (long end = System.currentTimeMillis() + 30000, settle = 40; System.currentTimeMillis() < end && settle > 0; ) {
            Thread.sleep(50);
            // The real 50 ms sleep gives background threads time with the server, and idleFor
            // advances the main looper's clock by 100 ms so that posted and delayed work on the UI
            // thread runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Logged in means a server is chosen, no connection is in progress and the connect
            // read is done; when Constants.checkServerAddedOrNot is set, a non-empty device status
            // message is also needed.
            boolean loggedIn = home.newServerIs != null && !home.isConnecting && home.isConnectRead
                    && (!Constants.checkServerAddedOrNot || !Constants.deviceMessageStatus.isEmpty());
            settle -= loggedIn ? (city.length() > 0 ? 4 : 1) : 0;
        }
        File dir = new File("target/start");
        dir.mkdirs();
        View screen = home.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out after setup() and the looper runs.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder();
        texts(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Shifts the canvas by half the size difference to centre the dialog: a 1280x720 shot
            // and a 600x400 dialog put it at (340, 160).
            canvas.translate((shot.getWidth() - d.getWidth()) / 2f, (shot.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            texts.append("dialog:\n");
            texts(d, texts);
        }
        // Reports the latest toast's text even if that toast has already gone.
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        try (FileOutputStream png = new FileOutputStream(new File(dir, "home.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "home.txt"), "UTF-8")) {
            out.print(texts);
        }
        System.out.print(texts);
        System.out.println("wrote " + new File(dir, "home.png").getAbsolutePath() + " and home.txt");
        home.destroying = true;
        server.stop();
    }

    /** The texts of the visible TextViews under v, one a line. */
    static void texts(View v, StringBuilder out) {
        // Skips a view that is not VISIBLE together with its whole subtree, so texts inside a
        // hidden group never appear. The walk is depth-first, a parent's text comes before its
        // children's, and empty TextViews add no line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
