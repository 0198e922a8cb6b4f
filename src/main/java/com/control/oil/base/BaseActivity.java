/*
 * Ties each screen's lifetime to OilApplication's activity list: onCreate adds it after the
 * framework setup and onDestroy removes it, so the list holds only live screens.
 */
package com.control.oil.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.control.oil.data.OilApplication;

/**
 * Every screen registers itself with OilApplication while it lives, so finishAllActivities can
 * close them all.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OilApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OilApplication.getInstance().removeActivity(this);
    }
}
