/*
 * Shared base for end-to-end tests. Before each test it writes the subclass's data() text to a
 * temporary file, starts a RelayServer over it, and points ServerConfig at the relay's login and
 * data ports; after each test it closes the relay. Subclasses override data() to add rows, then
 * drive activities and use waitFor to pump the main looper while the app's network work runs on
 * background threads.
 */
package com.control.oil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import relay.RelayServer;

/**
 * Runs the app as its manifest starts it, against the relay replacement started here with the
 * data that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RelayServer relay;

    /** A time this many minutes ago, as the relay's data file writes it. */
    protected static String minutesAgo(int minutes) {
        // The offset is computed in long arithmetic (60000L), so large minute counts cannot
        // overflow int; 5 gives the wall-clock time five minutes back, to the second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Two firms with cars and one without; three cars, two with points (one moving now, one stopped long ago). */
    protected String data() {
        // The 100001 points are built relative to now, so they stay recent on any day the test
        // runs, while 100002's fixed date keeps it old.
        return "user,demo,pw,F01 F02 F03\n"
                + "firm,F01,Alpha Freight,0,1,3,0\nfirm,F02,Beta Haul,0,1,3,0\nfirm,F03,Empty Co,0,1,3,0\n"
                + "car,100002,B-222,139,80,1,F01,300,0.5,10\ncar,100001,A-111,138,80,1,F01,300,0.5,10\n"
                + "car,200001,C-333,137,80,1,F02,300,0.5,0\n"
                + "gps,100001," + minutesAgo(10) + ",121.5,31.25,0,0,300\n"
                + "gps,100001," + minutesAgo(5) + ",121.6,31.3,40,90,280\n"
                + "gps,100002,2020-01-01 08:00:00,120.1,30.2,0,0,100\n";
    }

    @Before
    public void startRelay() throws Exception {
        // Robolectric's clock starts in 1970; a device's shows the date.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Path file = Files.createTempFile("relay", ".txt");
        Files.write(file, data().getBytes(StandardCharsets.UTF_8));
        relay = RelayServer.start(file, 0, 0);
        // ServerConfig's fields are static, so every activity a test starts connects to this relay
        // on loopback.
        ServerConfig.serverIp = "127.0.0.1";
        ServerConfig.serverPort = relay.loginPort();
        ServerConfig.backupPort = relay.dataPort();
    }

    @After
    public void stopRelay() throws Exception {
        relay.close();
        // The helper outlives the app in a static; the next test's app start makes its own.
        OilApplication.dbHelper = null;
    }

    /** Runs the main looper until the condition holds, while the app's sockets work in the background. */
    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline uses the real clock, because the sockets run on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the main looper's queued callbacks, such as results posted from
            // background threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen's progress dialog to hide, which it does once the relay has answered. */
    protected static void waitForProgressToHide() {
        // Assumes a dialog was already shown; with none, getLatestDialog returns null and this
        // check throws.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
