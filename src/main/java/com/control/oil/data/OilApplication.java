/*
 * Application object for the whole process. On creation it loads the connection and login settings
 * from private shared preferences into public static fields, opens the local database helper once,
 * seeds server records on the first launch, and records the screen size. Other code reads these
 * statics directly and reaches the instance through getInstance, which returns null until onCreate
 * has run. Activities register through addActivity and removeActivity, so the app can tell whether
 * a Main screen is open or finish every tracked activity at once.
 */
package com.control.oil.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.control.oil.util.OilDataParser;
import com.control.oil.util.OilDbHelper;
import com.control.oil.ui.Main;

import java.util.LinkedList;
import java.util.List;

public class OilApplication extends Application {

    public static OilDbHelper dbHelper;
    public static SharedPreferences preferences;
    public static String appDescription;
    public static String serverIp;
    public static String serverPort;
    public static String userName;
    public static String password;
    public static int screenWidth;
    public static int screenHeight;

    private Boolean isFirstLaunch;
    protected static OilApplication instance;
    /**
     * Activities are kept in registration order. Only removeActivity takes entries out, and
     * finishAllActivities does not clear the list, so callers must pair each add with a remove.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        preferences = getSharedPreferences(ServerConfig.prefsName, Context.MODE_PRIVATE);
        appDescription = preferences.getString("appDescribe", "上海131");
        serverIp = preferences.getString("appIp", "203.0.113.131");
        serverPort = preferences.getString("appPort", "4040");
        userName = preferences.getString("userName", "");
        password = preferences.getString("passWord", "");

        // The flag defaults to true when the preference has never been written, which marks a
        // fresh install.
        isFirstLaunch = preferences.getBoolean("FIRST", true);
        // The helper is created only while the static is still null. Calling getReadableDatabase
        // forces the database to be opened or created now rather than on the first query.
        if (dbHelper == null) {
            dbHelper = new OilDbHelper(this);
            dbHelper.getReadableDatabase();
        }

        if (isFirstLaunch) {
            // The flag is written synchronously before seeding, so a later launch does not seed
            // again even if this run stops partway through.
            preferences.edit().putBoolean("FIRST", false).commit();
            OilDataParser parser = new OilDataParser();
            parser.seedServers();
        }
        initScreenSize();
    }

    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static OilApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        this.activities.remove(activity);
    }

    public boolean hasMainActivity() {
        // Searches backwards from the most recently added activity. Any registered Main instance
        // counts.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof Main) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivities() {
        try {
            for (Activity activity : this.activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
