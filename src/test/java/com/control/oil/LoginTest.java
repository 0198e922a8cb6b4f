/*
 * Logs in through LoginActivity against the relay. A known user makes the screen start Main,
 * finish, and save the name and password in the shared preferences; a wrong password or a blank
 * field only shows a toast.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.control.oil.data.OilApplication;
import com.control.oil.ui.LoginActivity;
import com.control.oil.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    private LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.LoginUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.LoginPassWord)).setText(password);
        activity.findViewById(R.id.LoginButton).performClick();
        return activity;
    }

    @Test
    public void knownUserIsSavedAndMainOpens() {
        LoginActivity activity = login("demo", "pw");
        // Finishing signals that the relay accepted the login.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", OilApplication.preferences.getString("userName", ""));
        assertEquals("pw", OilApplication.preferences.getString("passWord", ""));
    }

    @Test
    public void refusedOrEmptyLoginSaysSo() {
        login("demo", "wrong");
        waitForToast("账号或密码错误！");
        // A single space counts as empty, and neither refused attempt sets the user name.
        login("demo", " ");
        waitForToast("账号或密码不可为空！");
        assertEquals("", OilApplication.userName);
    }
}
