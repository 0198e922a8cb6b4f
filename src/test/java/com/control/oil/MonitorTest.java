/*
 * Opens the car monitor screen under Robolectric and checks the live view of one car. The marker
 * starts at the car's stored position and moves to each point the relay streams. Its info window
 * shows oil and speed at once and the address later. The same test drives the traffic and map-type
 * buttons and the follow camera, then checks that destroying the screen leaves no task on the main
 * looper. The other cases cover an intent with no car and the start used when EXTRA_FROM_RETRIEVE
 * is set.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.control.oil.data.OilApplication;
import com.control.oil.pojo.CarPojo;
import com.control.oil.ui.CarMonitor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MonitorTest extends AppTest {
    private ActivityController<CarMonitor> controller;
    private CarMonitor monitor;
    private MapView mapView;

    /**
     * Login values go into OilApplication's static fields before setup(), which runs create, start
     * and resume at once. The title must match the licence before the first marker, get(0), is
     * taken as the car's; with no marker at all get(0) throws.
     */
    private Marker open(CarPojo car, boolean fromRetrieve) {
        OilApplication.userName = "demo";
        OilApplication.password = "pw";
        controller = Robolectric.buildActivity(CarMonitor.class, new Intent()
                .putExtra("pojo", car).putExtra(CarMonitor.EXTRA_FROM_RETRIEVE, fromRetrieve)).setup();
        monitor = controller.get();
        assertEquals(car.getLicense(), text(monitor, R.id.CarMapTitle));
        mapView = (MapView) monitor.findViewById(R.id.CarMap);
        return mapView.getMap().getMapScreenMarkers().get(0);
    }

    @Test
    public void watchMovesTheCarsMarkerOnEachLineAndTogglesSetTheMap() {
        CarPojo car = new CarPojo("100001", "A-111", "", "80", "1", "F01", "300", "0.5", "10");
        car.setGpsLatiTude("31.0");
        car.setGpsLongiTude("121.0");
        car.setGpsAngle("0");
        Marker marker = open(car, false);
        // The check runs straight after setup, so the marker stands on the car's own latitude.
        assertEquals(31.0, marker.getPosition().latitude, 1e-9);
        // The relay streams the terminal's two points, the last at 31.3, 121.6 heading 90, raw oil 280.
        waitFor(() -> Math.abs(marker.getPosition().latitude - 31.3) < 1e-4);
        assertEquals(121.6, marker.getPosition().longitude, 1e-4);
        // The heading of 90 comes out as a rotation of -90: the marker turns by the negative of
        // the heading.
        assertEquals(-90f, marker.getRotateAngle(), 0);
        marker.showInfoWindow();
        // The window is the view that showInfoWindow added to the MapView, read here as its child
        // 0.
        View window = mapView.getChildAt(0);
        assertEquals("油量：150L", text(window, R.id.GpsOil));
        assertEquals("速度：40km/h", text(window, R.id.GpsSpeed));
        // The address arrives later than oil and speed, so the test waits until it begins with the
        // latitude text.
        waitFor(() -> text(window, R.id.GpsAddress).startsWith("北纬31.3000"));
        // The tracked car's window holds no list index: its click does nothing.
        window.performClick();

        AMap map = mapView.getMap();
        monitor.findViewById(R.id.CarMapTraffic).performClick();
        assertTrue(map.isTrafficEnabled());
        monitor.findViewById(R.id.CarMapType).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        monitor.findViewById(R.id.CarMapType).performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
        // Follow is on from the start: the camera keeps to the car.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(31.3, map.getCameraPosition().target.latitude, 1e-4);
        // Closing the screen ends the following.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextScheduledTaskTime gives Duration.ZERO when nothing is queued, so destroy left no
        // follow task posted.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutACarItSaysSoAndCloses() {
        monitor = Robolectric.buildActivity(CarMonitor.class, new Intent()).setup().get();
        assertEquals("车辆信息有误.", ShadowToast.getTextOfLatestToast());
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void fromRetrieveTheCarStartsAtTheFixedPosition() {
        Marker marker = open(new CarPojo("200001", "C-333", "", "80", "1", "F02", "300", "0.5", "0"), true);
        assertEquals(30.89236, marker.getPosition().latitude, 1e-9);
        assertEquals(121.84750, marker.getPosition().longitude, 1e-9);
    }
}
