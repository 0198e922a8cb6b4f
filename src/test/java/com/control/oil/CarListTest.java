/*
 * Exercises CarActivity, the list of one firm's cars, against the relay. Before each test the
 * relay's reply to the sync request is parsed and saved, so the screen finds firms and cars stored
 * locally. open then starts the screen for one firm and keeps handles to its list and map. The
 * tests check rows, markers and addresses after a refresh, the map toggle with car selection, and
 * the refusal to monitor a car that has no position.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.control.oil.data.OilApplication;
import com.control.oil.ui.CarActivity;
import com.control.oil.ui.CarMonitor;
import com.control.oil.ui.CarRecordMenu;
import com.control.oil.util.OilDataParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class CarListTest extends AppTest {
    private CarActivity activity;
    private ListView list;
    private MapView map;

    /** F01 also has a car that has sent no point. */
    @Override
    protected String data() {
        // Added after the parent's rows, so F01 holds three cars, one of which has no speed, oil
        // or time to show.
        return super.data() + "car,100003,D-444,136,80,1,F01,300,0.5,10\n";
    }

    @Before
    public void storeBaseData() {
        OilDataParser parser = new OilDataParser();
        // Stored before any screen opens, since CarActivity reads its cars from the local database
        // rather than asking the relay for them.
        parser.parseSyncData(relay.reply("GETBASEDATA;demo;pw@x@8003"));
        parser.saveParsedData();
    }

    private void open(String firmId) {
        activity = Robolectric.buildActivity(CarActivity.class,
                new Intent().putExtra("FirmId", firmId)).setup().get();
        list = (ListView) activity.findViewById(R.id.CarList);
        map = (MapView) activity.findViewById(R.id.map);
    }

    private String row(int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void refreshSetsGpsStateOrderAddressesAndMarkers() {
        open("F01");
        // Two markers means the refresh has finished: A-111 and B-222 have points and D-444 has
        // none.
        waitFor(() -> map.getMap().getMapScreenMarkers().size() == 2);
        // Sorted by licence; A-111 moved 5 minutes ago, B-222's point is years old.
        assertEquals("A-111", row(0, R.id.CarLicense));
        assertEquals("速度:40km/h", row(0, R.id.CarSpeed));
        assertEquals("油量:150.0L", row(0, R.id.CarOil));
        // Only the first 15 characters are compared, up to the tens digit of the minutes, so a
        // time a few seconds off still matches.
        assertEquals(minutesAgo(5).substring(0, 15), row(0, R.id.CarUTime).substring(0, 15));
        assertEquals("B-222", row(1, R.id.CarLicense));
        assertEquals("油量:60.0L", row(1, R.id.CarOil));
        // A row reused for a car with no point shows none of the last car's values.
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals("D-444", text(reused, R.id.CarLicense));
        assertEquals("", text(reused, R.id.CarSpeed) + text(reused, R.id.CarOil) + text(reused, R.id.CarUTime));
        // Addresses arrive after the rows, so this waits again; each begins with the latitude to
        // four places, 31.3 becoming 31.3000.
        waitFor(() -> row(0, R.id.CarAddress).startsWith("北纬31.3000")
                && row(1, R.id.CarAddress).startsWith("北纬30.2000"));

        List<Marker> markers = map.getMap().getMapScreenMarkers();
        assertEquals("100001", markers.get(0).getSnippet());
        // The recent car gets the green marker, and its heading of 90 is drawn as a rotation of
        // -90 degrees; the car whose point is years old gets the grey one.
        assertEquals(R.drawable.marker_green, markers.get(0).getIcon().getResourceId());
        assertEquals(-90f, markers.get(0).getRotateAngle(), 0);
        assertEquals(R.drawable.marker_grey, markers.get(1).getIcon().getResourceId());
        assertEquals(31.3, markers.get(0).getPosition().latitude, 1e-9);

        // The refresh button, and then every 30 seconds.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.CarTime).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // 32 seconds of looper time passes the 30-second refresh period once, adding exactly one
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void toggleShowsMapTapsSelectThenOpenFunctionsAndCloseFinishes() {
        open("F01");
        waitFor(() -> map.getMap().getMapScreenMarkers().size() == 2);
        // The map starts hidden; the toggle shows it and gives the list a bottom margin of half
        // the screen height, so the two share the screen.
        assertEquals(View.GONE, map.getVisibility());
        activity.findViewById(R.id.CarButToggle).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(OilApplication.screenHeight / 2,
                ((RelativeLayout.LayoutParams) list.getLayoutParams()).bottomMargin);

        shadowOf(list).performItemClick(0);
        // Selected: the row turns blue and the car's window opens on the map, centred on it.
        assertEquals(R.drawable.blue, shadowOf(list.getAdapter().getView(0, null, list).getBackground()).getCreatedFromResId());
        assertEquals(1, map.getChildCount());
        assertEquals("A-111", text(map.getChildAt(0), R.id.ItemLicense));
        assertEquals("油量：150.0L", text(map.getChildAt(0), R.id.ItemOil));
        assertEquals(121.6, map.getMap().getCameraPosition().target.longitude, 1e-9);

        // The window's click opens the function list; so does a second tap on the row.
        map.getChildAt(0).performClick();
        // The dialog's history entry starts CarRecordMenu; below, its real-time entry starts
        // CarMonitor.
        ShadowDialog.getLatestDialog().findViewById(R.id.historicalrecord).performClick();
        assertEquals(CarRecordMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.Realmonitoring).performClick();
        assertEquals(CarMonitor.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.CarButToggle).performClick();
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(0, ((RelativeLayout.LayoutParams) list.getLayoutParams()).bottomMargin);
        // With the map hidden, a row tap opens the function dialog directly instead of first
        // selecting the car.
        shadowOf(list).performItemClick(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.CarClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void monitorNeedsAPosition() {
        open("F02");
        // Waiting for a toast as well as for the single row ensures the refresh has finished,
        // since C-333 gives no marker to wait for.
        waitFor(() -> ShadowToast.shownToastCount() > 0 && list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // C-333 has no point: no marker, and monitoring says so.
        assertEquals(0, map.getMap().getMapScreenMarkers().size());
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.Realmonitoring).performClick();
        assertEquals("经纬度未识别.", ShadowToast.getTextOfLatestToast());
        // No activity was started, because the car has no coordinates.
        assertFalse(shadowOf(activity).getNextStartedActivity() != null);
    }
}
