/*
 * Tests OilDataParser on fixed reply strings, and two screens on replies that arrive in several
 * lines. The sync case checks that short car records are dropped, that firms left without cars are
 * removed with every car cursor closed, and that clearTables empties the data. The second case
 * checks which field each GPS, record and report value comes from and how report rows of one time
 * merge. serveOnce answers Main and CarRecordMenu with replies that carry newlines before GETOVER.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.pojo.CarGPSPojo;
import com.control.oil.pojo.CarPojo;
import com.control.oil.pojo.RecordPojo;
import com.control.oil.pojo.ReportPojo;
import com.control.oil.ui.CarRecordMenu;
import com.control.oil.ui.Main;
import com.control.oil.util.OilDataParser;
import com.control.oil.util.OilDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The parsers' rules, and replies that come in several lines. */
public class RepliesTest extends AppTest {

    /** Answers one request with the given text, then closes, as the relay does. */
    private static int serveOnce(String reply) throws IOException {
        // The accept thread reads once, up to 4096 bytes, answers, and try-with-resources then
        // closes both the peer and the listening socket, so each call serves one connection. The
        // port is returned before accept runs; the backlog of 1 holds the client until then.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket peer = s.accept()) {
                peer.getInputStream().read(new byte[4096]);
                peer.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    public void syncKeepsWholeCarRecordsAndFirmsWithCars() {
        OilDataParser parser = new OilDataParser();
        // Two firms and two cars; car 100009 has three fields where 100001 has twelve.
        parser.parseSyncData("GETBASEDATAOK;0;1;F01,Alpha,0,1,3,0|F02,Beta,0,1,3,0;"
                + "100001,A-111,138,80,1,F01,-,-,-,300,0.5,10|100009,short,F02;GETOVER");
        parser.saveParsedData();
        List<Cursor> carCursors = new ArrayList<>();
        // The helper is swapped only after saveParsedData, so the save used the earlier one. This
        // subclass records each cursor queryCarsByFirm returns, so the test can check each was
        // closed.
        OilApplication.dbHelper = new OilDbHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public Cursor queryCarsByFirm(String firmId) {
                Cursor cursor = super.queryCarsByFirm(firmId);
                carCursors.add(cursor);
                return cursor;
            }
        };
        parser.removeFirmsWithoutCars();
        // One lookup per firm. F01 keeps car 100001, but F02's only car was the short record,
        // which was not kept, so F02 is removed and one firm and one car remain.
        assertEquals(2, carCursors.size());
        assertTrue(carCursors.get(0).isClosed() && carCursors.get(1).isClosed());
        assertEquals(1, OilApplication.dbHelper.queryFirms().getCount());
        assertEquals(1, OilApplication.dbHelper.searchCarsByLicense("").getCount());
        // A new sync clears the tables first.
        parser.clearTables();
        assertEquals(0, OilApplication.dbHelper.queryFirms().getCount());
    }

    @Test
    public void gpsHistoryAndOilRecordsReadTheirFields() {
        // Field 3 is the longitude, field 4 the latitude and field 9 the time; the trailing |
        // leaves an empty piece that yields no position.
        List<CarGPSPojo> gps = OilDataParser.parseGpsPositions(
                "GETGPSREPORTOK;0;x,100001,121.5,31.2,40,90,280,x,2026-12-15 08:00:00|;GETOVER");
        assertEquals(1, gps.size());
        assertEquals("121.5", gps.get(0).getLongiTude());
        assertEquals("31.2", gps.get(0).getLatiTude());
        assertEquals("2026-12-15 08:00:00", gps.get(0).getUTime());
        // An empty data field gives an empty list.
        assertEquals(0, OilDataParser.parseGpsPositions("GETGPSREPORTOK;0;;GETOVER").size());

        // Records put the longitude and latitude first and the oil amount fifth.
        RecordPojo record = OilDataParser.parseRecords(
                "GETHISTORYOK;0;121.5,31.2,40,90,150.0,-,2026-12-15 08:00:00;GETOVER").get(0);
        assertEquals("31.2", record.getLatiTude());
        assertEquals("121.5", record.getLongiTude());
        assertEquals("150.0", record.getOil());

        // Rows of one time are summed; others stay apart.
        List<ReportPojo> rows = OilDataParser.parseReports("GETGPSREPORTOK;0;"
                + "1,-,-,2026-12-01 00:00:00,0,0,10,30,1,0,121.1,31.1|1,-,-,2026-12-01 00:00:00,0,0,5,2,1,0,121.1,31.1|"
                + "1,-,-,2026-12-02 00:00:00,0,0,0,7,0,0,121.1,31.1;GETOVER");
        // Worked: the two rows of the 1st merge into one with OilAdd 10+5=15, OilConsum 30+2=32
        // and OilRedu 1+1=2, so those sums are read with parseFloat. The row of the 2nd stays
        // alone and keeps its text 7.
        assertEquals(2, rows.size());
        assertEquals(15f, Float.parseFloat(rows.get(0).getOilAdd()), 0);
        assertEquals(32f, Float.parseFloat(rows.get(0).getOilConsum()), 0);
        assertEquals(2f, Float.parseFloat(rows.get(0).getOilRedu()), 0);
        assertEquals("7", rows.get(1).getOilConsum());
    }

    @Test
    public void screensJoinLinesUpToGetover() throws Exception {
        OilApplication.userName = "demo";
        OilApplication.password = "pw";
        // Each reply breaks inside its data, so the records of one list arrive on separate lines.
        // Main shows both firms only if it joins the lines up to GETOVER.
        ServerConfig.backupPort = serveOnce("GETBASEDATAOK;0;1;F01,Alpha,0,1,3,0|\nF02,Beta,0,1,3,0;"
                + "100001,A-111,138,80,1,F01,-,-,-,300,0.5,10|\n200001,C-333,137,80,1,F02,-,-,-,300,0.5,0;GETOVER\n");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView firms = (ListView) main.findViewById(R.id.HomeList);
        waitFor(() -> firms.getAdapter() != null);
        assertEquals(2, firms.getAdapter().getCount());

        ServerConfig.backupPort = serveOnce("GETHISTORYOK;0;121.5,31.2,40,90,150.0,-,2026-12-15 08:00:00|\n"
                + "121.6,31.3,40,90,140.0,-,2026-12-15 08:10:00;GETOVER\n");
        CarRecordMenu menu = Robolectric.buildActivity(CarRecordMenu.class, new Intent().putExtra("pojo",
                new CarPojo("100001", "A-111", "", "80", "1", "F01", "300", "0.5", "10"))).setup().get();
        menu.findViewById(R.id.MenuButton1).performClick();
        // The third item of the menu's dialog loads the history records from the second served
        // reply.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> CarRecordMenu.recordList.size() == 2);
        // The second record comes from the line after the newline.
        assertEquals("140.0", CarRecordMenu.recordList.get(1).getOil());
    }
}
