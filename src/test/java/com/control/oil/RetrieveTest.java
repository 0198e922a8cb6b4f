/*
 * Drives Main's search view after the first sync. The chosen segment decides whether typed text
 * matches licences, firm names or terminal ids. A licence row opens the car's function dialog and
 * a firm row opens that firm's car list.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.control.oil.data.OilApplication;
import com.control.oil.ui.CarActivity;
import com.control.oil.ui.CarRecordMenu;
import com.control.oil.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RetrieveTest extends AppTest {

    @Test
    public void segmentPicksWhatTypingSearchesAndRowsOpenTheirScreens() throws Exception {
        OilApplication.userName = "demo";
        OilApplication.password = "pw";
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // The search needs the synced firms, so the test waits until both are stored.
        waitFor(() -> OilApplication.dbHelper.queryFirms().getCount() == 2);
        main.findViewById(R.id.linChoiceness).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText search = (EditText) main.findViewById(R.id.materialEditText);
        ViewGroup segments = (ViewGroup) main.findViewById(R.id.segmentControl);
        ListView results = (ListView) main.findViewById(R.id.listview);
        // Coming back to the screen doesn't add another search.
        int watchers = shadowOf(search).getWatchers().size();
        // Pause and resume must not register a second TextWatcher, or each change would run the
        // search twice.
        controller.pause().resume();
        assertEquals(watchers, shadowOf(search).getWatchers().size());

        // Licence (the default): the car opens the function list.
        search.setText("A-1");
        // setText runs the search at once, so the count is checked without waiting.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("A-111", text(results.getAdapter().getView(0, null, results), R.id.CarLicense));
        // A licence row opens a dialog of functions; its history item starts CarRecordMenu.
        shadowOf(results).performItemClick(0);
        Dialog functions = ShadowDialog.getLatestDialog();
        functions.findViewById(R.id.historicalrecord).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarRecordMenu.class.getName(), next.getComponent().getClassName());

        // Firm name: the firm opens its car list.
        Thread.sleep(600); // the segment control ignores a second tap within 500 ms
        segments.getChildAt(1).performClick();
        // Changing the segment clears the typed text.
        assertEquals("", search.getText().toString());
        search.setText("Beta");
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
        // The firm's id reaches the car list as the FirmId extra.
        assertEquals("F02", next.getStringExtra("FirmId"));

        // Terminal id.
        Thread.sleep(600);
        segments.getChildAt(2).performClick();
        search.setText("1000");
        assertEquals(2, results.getAdapter().getCount());
        search.setText("");
        // Empty text lists nothing rather than every car.
        assertEquals(0, results.getAdapter().getCount());
    }
}
