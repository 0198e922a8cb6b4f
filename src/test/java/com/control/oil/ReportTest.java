/*
 * Drives the monthly oil report of one car, with rows of this month and last month added in
 * data(). The checks cover the day list and the month totals, paging between months, and the
 * refuel-only view with its map. They also cover the month picker and a request that names no
 * terminal.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.control.oil.pojo.CarPojo;
import com.control.oil.ui.CarReport;
import com.control.oil.ui.CarReportMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReportTest extends AppTest {
    private CarReport report;
    private ListView list;

    private static String monthStart(int shift) {
        // The day is set to 1 before the shift, so shifting from a 31st cannot roll over into the
        // month after. The result is that month's first day as yyyy-MM-01.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, shift);
        return new SimpleDateFormat("yyyy-MM-").format(month.getTime()) + "01";
    }

    /** This month: two rows at one time (summed) and a refuel later; last month: one refuel. */
    @Override
    protected String data() {
        // Worked: this month, 30 and 10 used at one time merge into a 40.00 row. A noon row adds
        // 100 refuelled and 20 used, giving totals of 60.00 used, 100.00 refuelled and 2.00 short.
        // Last month holds one refuel of 50; the 100002 row belongs to another car and stays out.
        String now = monthStart(0), last = monthStart(-1);
        return super.data()
                + "oil,100001," + now + " 00:00:00,0,0,0,30,0,0,121.1,31.1\n"
                + "oil,100001," + now + " 00:00:00,0,0,0,10,2,0,121.1,31.1\n"
                + "oil,100001," + now + " 12:00:00," + now + " 09:30:00,0,100,20,0,1,121.2,31.2\n"
                + "oil,100001," + last + " 00:00:00," + last + " 08:00:00,0,50,5,0,1,121.4,31.4\n"
                + "oil,100002," + now + " 00:00:00,0,0,70,1,0,1,121.4,31.4\n";
    }

    private void open(String terminalId) {
        report = Robolectric.buildActivity(CarReport.class, new Intent().putExtra("pojo",
                new CarPojo(terminalId, "A-111", "", "80", "1", "F01", "300", "0.5", "10"))).setup().get();
        list = (ListView) report.findViewById(R.id.ReportList);
    }

    private void waitForRows(int rows) {
        // Rows are counted only once the progress view is hidden, when loading has finished.
        waitForProgressToHide();
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void monthRowsTotalsMonthsRefuelsAndTheirMap() {
        open("100001");
        waitForRows(2);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to match the shown month.
        assertEquals("" + (now.get(Calendar.MONTH) + 1), text(report, R.id.ReportMonth));
        assertEquals("1日", text(list.getAdapter().getView(0, null, list), R.id.Ritem_day));
        assertEquals("40.00", text(list.getAdapter().getView(0, null, list), R.id.Ritem_2));
        assertEquals("用油(L)\n60.00", text(report, R.id.PortItem_2));
        assertEquals("加油(L)\n100.00", text(report, R.id.PortItem_3));
        assertEquals("少油(L)\n2.00", text(report, R.id.PortItem_4));

        report.findViewById(R.id.ReportUp).performClick();
        waitForRows(1);
        assertEquals("加油(L)\n50.00", text(report, R.id.PortItem_3));
        report.findViewById(R.id.ReportDown).performClick();
        waitForRows(2);

        // The refuel rows, red, and their places on the map.
        report.findViewById(R.id.ReportButToggle).performClick();
        // Only the noon row refuelled, so the toggle leaves one row, drawn in MinRed.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(report.getResources().getColor(R.color.MinRed), ((ColorDrawable) row.findViewById(R.id.Ritem_day).getBackground()).getColor());
        assertEquals(View.VISIBLE, report.findViewById(R.id.AddOilButton).getVisibility());
        report.findViewById(R.id.AddOilButton).performClick();
        // Robolectric only records the started intent, so the test builds the map screen from it
        // itself.
        CarReportMap map = Robolectric.buildActivity(CarReportMap.class, shadowOf(report).getNextStartedActivity()).setup().get();
        assertEquals("A-111", text(map, R.id.ReportMapTitle));
        MapView mapView = (MapView) map.findViewById(R.id.ReportMapMap);
        Marker marker = mapView.getMap().getMapScreenMarkers().get(0);
        assertEquals(31.2, marker.getPosition().latitude, 1e-9);
        marker.showInfoWindow();
        assertEquals("加油量：100L", text(mapView.getChildAt(0), R.id.RecordOil));
        // The window shows the refuel time, not the row's noon time.
        assertEquals("加油时间：" + monthStart(0) + " 09:30:00", text(mapView.getChildAt(0), R.id.RecordTime));
    }

    @Test
    public void monthPickerLoadsTheChosenMonth() {
        open("100001");
        waitForRows(2);
        report.findViewById(R.id.ReportMonth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String last = monthStart(-1);
        // DatePicker months are zero-based: characters 5 to 7 of the yyyy-MM-01 text give the
        // month, minus one.
        picker.updateDate(Integer.parseInt(last.substring(0, 4)), Integer.parseInt(last.substring(5, 7)) - 1, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitForRows(1);
        assertEquals("" + Integer.parseInt(last.substring(5, 7)), text(report, R.id.ReportMonth));
    }

    @Test
    public void anUnreadableRequestSaysDataError() {
        open(""); // names no terminal
        waitForToast("数据错误.");
        // The totals keep an unformatted 0.0, unlike the two-decimal figures after a load.
        assertEquals("用油(L)\n0.0", text(report, R.id.PortItem_2));
    }
}
