/*
 * Checks the application start and the login screen's server list. The first start seeds ten
 * servers and sets a flag, so a second start adds none and loads the saved preferences into static
 * fields. The login screen shows those values. Its dialog chooses, deletes and adds servers,
 * keeping the list and the database in step.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.control.oil.data.OilApplication;
import com.control.oil.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startSeedsServersOnceAndLoginShowsWhatWasSaved() {
        assertEquals(10, OilApplication.dbHelper.queryServers().getCount());
        // commit writes at once, so the values are in place when onCreate runs again.
        OilApplication.preferences.edit().putString("appDescribe", "Local").putString("appIp", "127.0.0.1")
                .putString("userName", "demo").putString("passWord", "pw").commit();
        // A second start finds the flag set: no more servers, and the saved values are loaded.
        OilApplication.getInstance().onCreate();
        assertEquals(10, OilApplication.dbHelper.queryServers().getCount());
        assertEquals("127.0.0.1", OilApplication.serverIp);
        // A closed helper opens the database again on its next call.
        OilApplication.dbHelper.close();
        assertEquals(10, OilApplication.dbHelper.queryServers().getCount());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login fields show the description, user name and password saved above.
        assertEquals("Local", text(login, R.id.LoginSettingTitel));
        assertEquals("demo", text(login, R.id.LoginUserName));
        assertEquals("pw", text(login, R.id.LoginPassWord));
    }

    @Test
    public void serverListChoosesDeletesAndAdds() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.LoginSettingButton).performClick();
        Dialog servers = ShadowDialog.getLatestDialog();
        ListView list = (ListView) servers.findViewById(R.id.dialog_login_setting_list);
        assertEquals(10, list.getAdapter().getCount());

        // Newest first: row 0 is 云服务器, 203.0.113.8:4040.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ItemLoginSettingChoose).performClick();
        assertEquals("云服务器", text(login, R.id.LoginSettingTitel));
        // Choosing a server writes its IP to the preferences and its port to the static
        // serverPort.
        assertEquals("203.0.113.8", OilApplication.preferences.getString("appIp", ""));
        assertEquals("4040", OilApplication.serverPort);

        list.getAdapter().getView(1, null, list).findViewById(R.id.ItemLoginSettingDel).performClick();
        // Deleting removes the row from the list and from the database together.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(9, OilApplication.dbHelper.queryServers().getCount());

        servers.findViewById(R.id.dialog_login_setting_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_login_setting_add_describe)).setText("Local");
        ((EditText) add.findViewById(R.id.dialog_login_setting_add_ipaddress)).setText("127.0.0.1");
        add.findViewById(R.id.dialog_login_setting_add_ok).performClick();
        // With the port left empty the add is refused with a toast and the list stays at nine.
        assertEquals("数据均不可为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(9, list.getAdapter().getCount());
        ((EditText) add.findViewById(R.id.dialog_login_setting_add_port)).setText("8003");
        add.findViewById(R.id.dialog_login_setting_add_ok).performClick();
        // Once the port is filled in the server is saved and shows first, since the list is newest
        // first.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Local", text(list.getAdapter().getView(0, null, list), R.id.ItemLoginSettingTitle));
    }
}
