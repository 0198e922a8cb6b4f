/*
 * Tests the Main screen, which syncs firms and cars from the relay into the local database, lists
 * the firms that have cars, and hosts three tabs. Before each test the user and password are set
 * in OilApplication, as login would set them. Further tests list stored firms without a sync,
 * reset to sync again, switch tab highlighting, close every activity with a double back press, and
 * use the settings tab's version, cache clearing, offline map and logout.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.control.oil.data.OilApplication;
import com.control.oil.ui.CarActivity;
import com.control.oil.ui.LoginActivity;
import com.control.oil.ui.Main;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;

public class MainTest extends AppTest {
    private Main main;

    @Before
    public void logIn() {
        OilApplication.userName = "demo";
        OilApplication.password = "pw";
    }

    private ListView homeList() {
        return (ListView) main.findViewById(R.id.HomeList);
    }

    private Main openMain() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        return main;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void homeSyncStoresFirmsAndCarsAndListsFirmsWithCars() {
        openMain();
        // The list gets its adapter only once the sync has answered, so this marks the end of
        // loading.
        waitFor(() -> homeList().getAdapter() != null);
        // Two cars in F01 and one in F02 make three.
        assertEquals(3, OilApplication.dbHelper.queryCarsByFirm("F01").getCount() + OilApplication.dbHelper.queryCarsByFirm("F02").getCount());
        // Empty Co has no cars and is dropped.
        assertEquals(2, homeList().getAdapter().getCount());
        assertEquals(2, OilApplication.dbHelper.queryFirms().getCount());

        // Tapping position 1 starts CarActivity with F01 as its FirmId extra.
        shadowOf(homeList()).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("F01", next.getStringExtra("FirmId"));
    }

    @Test
    public void storedFirmsListWithoutSyncAndResetSyncsAgain() {
        openMain();
        waitFor(() -> homeList().getAdapter() != null);
        // With F02 deleted locally, the reopened Main lists one firm though the relay knows two,
        // so stored firms are used as they stand.
        OilApplication.dbHelper.deleteFirm("F02");
        main.finish();
        openMain();
        // Firms in the database are listed without asking the relay.
        assertEquals(1, homeList().getAdapter().getCount());
        // Reset syncs again regardless of the stored rows, bringing F02 back.
        main.findViewById(R.id.HomeReset).performClick();
        waitFor(() -> homeList().getAdapter().getCount() == 2);
    }

    @Test
    public void tabsHighlightTheChosenOne() {
        openMain();
        int sky = main.getResources().getColor(R.color.skyblue);
        int grey = main.getResources().getColor(R.color.color_666666);
        // The third tab starts selected; choosing another turns its text sky blue and the previous
        // one grey, and swaps both icons.
        assertEquals(sky, ((TextView) main.findViewById(R.id.txtMine)).getCurrentTextColor());
        main.findViewById(R.id.linChoiceness).performClick();
        assertEquals(sky, ((TextView) main.findViewById(R.id.txtChoiceness)).getCurrentTextColor());
        assertEquals(grey, ((TextView) main.findViewById(R.id.txtMine)).getCurrentTextColor());
        assertEquals(R.drawable.retrieve_01, shadowOf(((android.widget.ImageView) main.findViewById(R.id.btnChoiceness)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.home_02, shadowOf(((android.widget.ImageView) main.findViewById(R.id.btnMine)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.linMarket).performClick();
        assertEquals(sky, ((TextView) main.findViewById(R.id.txtMarket)).getCurrentTextColor());
        assertEquals(grey, ((TextView) main.findViewById(R.id.txtChoiceness)).getCurrentTextColor());
    }

    @Test
    public void backTwiceClosesEveryActivity() {
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        openMain();
        assertTrue(OilApplication.getInstance().hasMainActivity());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and closes nothing; the second closes every registered
        // activity, including the other screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(other.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(other.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingShowsVersionClearsCacheLogsOutAndOpensOfflineMap() {
        openMain();
        waitFor(() -> homeList().getAdapter() != null);
        main.findViewById(R.id.linMarket).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("当前版本号： 2.0", text(main, R.id.SettingVersion));

        main.findViewById(R.id.SettingDel).performClick();
        // After confirmation both firms and cars are gone; an empty licence search would match
        // every car, and here it finds none.
        confirm();
        assertEquals(0, OilApplication.dbHelper.queryFirms().getCount());
        assertEquals(0, OilApplication.dbHelper.searchCarsByLicense("").getCount());

        main.findViewById(R.id.SettingOffLineMap).performClick();
        assertEquals(OfflineMapActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.SettingUserName).performClick();
        confirm();
        // Logout clears the saved name and the in-memory password, then starts LoginActivity and
        // finishes Main.
        assertEquals("", OilApplication.preferences.getString("userName", "x"));
        assertEquals("", OilApplication.password);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
