/*
 * Checks pieces of the app on their own under Robolectric: the dialog and toast helpers, the
 * two-page pager adapter, and the application's registry of live activities. None of these tests
 * starts a relay server; each builds the activities it needs.
 */
package com.control.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.control.oil.adapter.TwoPageAdapter;
import com.control.oil.data.OilApplication;
import com.control.oil.ui.LoginActivity;
import com.control.oil.ui.Main;
import com.control.oil.util.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    @Test
    public void dialogsAndToasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog progress = DialogUtils.showProgressDialog(activity, "t", "loading", false);
        assertTrue(progress.isShowing());
        Dialog message = DialogUtils.showMessageDialog(activity, "hello");
        assertTrue(message.isShowing());
        TextView view = new TextView(activity);
        Dialog content = DialogUtils.showContentDialog(activity, view);
        assertTrue(content.isShowing());
        // Robolectric keeps the most recently shown dialog, so this proves the content dialog was
        // the last one shown.
        assertSame(content, ShadowDialog.getLatestDialog());
        DialogUtils.showToastCentered(activity, "centred");
        assertEquals("centred", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        activity.finish();
        // Once the activity is finishing, the titled-dialog helper returns null instead of a
        // dialog.
        assertNull(DialogUtils.showTitledDialog(activity, "t", "gone"));
    }

    @Test
    public void twoPageAdapterHoldsTwoViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        View first = new View(activity), second = new View(activity);
        TwoPageAdapter adapter = new TwoPageAdapter(pager, first, second);
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.isViewFromObject(first, adapter.instantiateItem(pager, 0)));
        assertTrue(adapter.isViewFromObject(second, adapter.instantiateItem(pager, 1)));
        // With page 0 destroyed, the second view becomes the pager's first child, showing that
        // destroyItem removes the view from the pager.
        adapter.destroyItem(pager, 0, first);
        assertSame(second, pager.getChildAt(0));
    }

    @Test
    public void activityRegistryKnowsMainAndFinishesAll() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Main registered itself on creation; destroying it must unregister it, while
        // LoginActivity stays registered until finishAllActivities marks it finishing.
        assertTrue(OilApplication.getInstance().hasMainActivity());
        main.pause().stop().destroy();
        assertFalse(OilApplication.getInstance().hasMainActivity());
        OilApplication.getInstance().finishAllActivities();
        assertTrue(login.isFinishing());
        // Cleared because the helper sits in a static and would otherwise carry over into the next
        // test's app.
        OilApplication.dbHelper = null;
    }
}
