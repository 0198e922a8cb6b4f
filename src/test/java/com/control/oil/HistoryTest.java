/*
 * Drives the history screens against the relay. CarRecordMenu fetches a terminal's points for a
 * chosen period into its static recordList; CarChart and CarRecord are started from the menu's
 * intents and draw those same points, as an oil chart and as a map track with playback. Other
 * tests fetch while CarMonitor streams the same terminal, fetch a day chosen in the date dialog,
 * and check the messages for an empty period and for an unreadable terminal id.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.SeekBar;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.control.oil.data.OilApplication;
import com.control.oil.pojo.CarPojo;
import com.control.oil.ui.CarChart;
import com.control.oil.ui.CarMonitor;
import com.control.oil.ui.CarRecord;
import com.control.oil.ui.CarRecordMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

public class HistoryTest extends AppTest {
    private CarRecordMenu menu;

    /** Terminal 300001 drove 90 points over the last 90 minutes, each with raw oil 400 - i. */
    @Override
    protected String data() {
        // The loop writes the oldest point first, 90 minutes back at longitude 121.190, then one
        // point a minute, each 0.001 further west, ending at 121.101.
        StringBuilder data = new StringBuilder(super.data()).append("car,300001,D-444,1,80,1,F01,300,1,0\n");
        for (int i = 90; i >= 1; i--) {
            data.append("gps,300001,").append(minutesAgo(i)).append(",121.").append(100 + i).append(",31.2,30,")
                    .append(i).append(",").append(400 - i).append("\n");
        }
        return data.toString();
    }

    private void openMenu(String terminalId) {
        menu = Robolectric.buildActivity(CarRecordMenu.class, new Intent().putExtra("pojo",
                new CarPojo(terminalId, "D-444", "", "80", "1", "F01", "300", "1", "0"))).setup().get();
    }

    private void fetchLastDay() {
        menu.findViewById(R.id.MenuButton1).performClick();
        // Picks the first entry of the range dialog that the first menu button opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void rangeFetchesPointsThatChartAndPlaybackShow() {
        openMenu("300001");
        fetchLastDay();
        waitFor(() -> CarRecordMenu.recordList.size() == 90);
        // The first point has raw oil 400 - 90 = 310, and with this car's values it is stored as
        // 310.0.
        assertEquals("310.0", CarRecordMenu.recordList.get(0).getOil());

        menu.findViewById(R.id.MenuButton3).performClick();
        Intent chartIntent = shadowOf(menu).getNextStartedActivity();
        CarChart chart = Robolectric.buildActivity(CarChart.class, chartIntent).setup().get();
        List<PointValue> values = ((LineChartView) chart.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
        assertEquals(90, values.size());
        assertEquals(310f, values.get(0).getY(), 0);
        // Moving the preview window moves the main chart and names the point at its left edge.
        PreviewLineChartView preview = (PreviewLineChartView) chart.findViewById(R.id.chart_preview);
        // Viewport takes left, top, right and bottom, so the window starts at point 10.
        preview.setCurrentViewport(new Viewport(10, 400, 40, 0));
        assertEquals(10f, ((LineChartView) chart.findViewById(R.id.chart)).getCurrentViewport().left, 0);
        assertEquals("时间：" + CarRecordMenu.recordList.get(10).getRTime(), text(chart, R.id.ChartTime));
        // Point 10 has i = 80, so its raw oil is 320, shown as 320.0L.
        assertEquals("油量：320.0L", text(chart, R.id.ChartOil));

        menu.findViewById(R.id.MenuButton4).performClick();
        CarRecord record = Robolectric.buildActivity(CarRecord.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        MapView map = (MapView) record.findViewById(R.id.CarRecordMap);
        // The polyline keeps every fetched point; only the markers are thinned.
        assertEquals(90, map.getMap().getPolylines().get(0).getPoints().size());
        // 90 points thin to every third one, first and last left out; the fetched points stay whole.
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        assertEquals(29, markers.size());
        assertEquals(90, CarRecordMenu.recordList.size());
        SeekBar seek = (SeekBar) record.findViewById(R.id.mySeekBar);
        // 29 markers give a seek bar from 0 to 28, one step per marker.
        assertEquals(28, seek.getMax());
        seek.setProgress(2);
        // Seek position p shows record 3p + 3, so progress 2 shows record 9, and marker 4 below
        // belongs to record 15.
        assertEquals(CarRecordMenu.recordList.get(9).getRTime() + ",油量：" + CarRecordMenu.recordList.get(9).getOil() + "L",
                text(record, R.id.myTextView));
        // At progress 2 the first marker is hidden and the current one is shown; RecordNode later
        // makes the first one visible again.
        assertEquals(false, markers.get(0).isVisible());
        assertEquals(true, markers.get(2).isVisible());
        record.findViewById(R.id.SeeNext).performClick();
        assertEquals(3, seek.getProgress());
        record.findViewById(R.id.SeeOn).performClick();
        record.findViewById(R.id.SeeOn).performClick();
        assertEquals(1, seek.getProgress());
        record.findViewById(R.id.RecordNode).performClick();
        assertEquals(true, markers.get(0).isVisible());
        markers.get(4).showInfoWindow();
        assertEquals("油量：" + CarRecordMenu.recordList.get(15).getOil(), text(map.getChildAt(0), R.id.RecordOil));
        // A point's window holds no car: its click does nothing.
        map.getChildAt(0).performClick();
    }

    @Test
    public void aFetchIsAnsweredWhileAWatchStreams() {
        // Set directly because CarMonitor is started here without going through login.
        OilApplication.userName = "demo";
        OilApplication.password = "pw";
        CarPojo car = new CarPojo("300001", "D-444", "", "80", "1", "F01", "300", "1", "0");
        car.setGpsLatiTude("31.2");
        car.setGpsLongiTude("121.1");
        car.setGpsAngle("0");
        MapView map = (MapView) Robolectric.buildActivity(CarMonitor.class, new Intent().putExtra("pojo", car))
                .setup().get().findViewById(R.id.CarMap);
        // The 90 points stream for 15 seconds.
        waitFor(() -> map.getMap().getMapScreenMarkers().get(0).getPosition().longitude > 121.15);
        openMenu("300001");
        fetchLastDay();
        waitFor(() -> CarRecordMenu.recordList.size() == 90);
    }

    @Test
    public void aDayFromThePickerFetchesThatDay() {
        openMenu("300001");
        menu.findViewById(R.id.MenuButton2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String day = minutesAgo(1).substring(0, 10);
        // DatePickerDialog counts months from zero, hence the minus one.
        picker.updateDate(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
                Integer.parseInt(day.substring(8)));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the last nine characters are checked: the shown range ends at 23:59:59 of the
        // chosen day.
        assertEquals(" 23:59:59", text(menu, R.id.MenuTime2).substring(text(menu, R.id.MenuTime2).length() - 9));
        waitFor(() -> CarRecordMenu.recordList.size() > 0);
        for (int i = 0; i < CarRecordMenu.recordList.size(); i++) {
            // The first ten characters of each point's time are its date, and all of them must
            // match the picked day.
            assertEquals(day, CarRecordMenu.recordList.get(i).getRTime().substring(0, 10));
        }
    }

    @Test
    public void noPointsOrAnErrorSaySo() {
        openMenu("100002"); // its only point is years old
        fetchLastDay();
        waitForProgressToHide();
        menu.findViewById(R.id.MenuButton3).performClick();
        assertEquals("该时段内无历史数据", ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.MenuButton4).performClick();
        assertEquals("该时段内无历史数据", ShadowToast.getTextOfLatestToast());

        openMenu("1;2"); // a terminal id the relay can't read
        fetchLastDay();
        // The relay answers this id with an error, which the menu shows as a toast instead of
        // points.
        waitForToast("数据错误.");
    }
}
