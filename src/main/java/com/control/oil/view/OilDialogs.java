/*
 * Builds the app's modal dialogs on one Context: a server list loaded from the database, an
 * add-server form that writes to it, and a per-car function menu, plus a one-second countdown that
 * relabels a refresh button. Results go back through ActionCallback, whose hooks do nothing unless
 * overridden, so each caller overrides only the one it uses. The server list and the function menu
 * both keep their dialog in the loginDialog field. The countdown's handler, task and counter live
 * in fields, so startCountdown is meant to be paired with stopCountdown.
 */
package com.control.oil.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.control.oil.R;
import com.control.oil.adapter.ServerAdapter;
import com.control.oil.data.OilApplication;
import com.control.oil.pojo.CarPojo;

import java.util.ArrayList;
import java.util.HashMap;

public class OilDialogs {

    private Context context;

    private Dialog loginDialog;
    private Dialog addServerDialog;
    private Handler handler;

    /**
     * Seconds shown on the refresh button; it runs from 30 down to 0 and then restarts at 30, and
     * stopCountdown leaves it as it is.
     */
    private int countdown = 30;
    private Runnable refreshTask;

    public OilDialogs(Context context) {
        this.context = context;
    }

    /**
     * Opens the server list and fills it once from queryServers, reading columns 0 to 3 by
     * position as id, name, ip and port, so the query's column order must match. Choosing an entry
     * calls onFinish and closes the dialog, but the chosen view is not passed to the callback.
     */
    public void showServerList(final ActionCallback callback) {
        loginDialog = new Dialog(context, R.style.MyDialog);
        loginDialog.setContentView(R.layout.dialog_login_setting);
        loginDialog.show();

        ListView serverList = (ListView) loginDialog.findViewById(R.id.dialog_login_setting_list);
        Button close = (Button) loginDialog.findViewById(R.id.dialog_login_setting_close);
        Button add = (Button) loginDialog.findViewById(R.id.dialog_login_setting_add);

        Cursor cursor = OilApplication.dbHelper.queryServers();
        // The same list instance is held by the adapter and by the add callback below; refreshing
        // clears and refills it in place, so the adapter sees the new rows once
        // notifyDataSetChanged runs.
        final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", cursor.getString(0));
            map.put("ServerName", cursor.getString(1));
            map.put("ServerIp", cursor.getString(2));
            map.put("ServerProt", cursor.getString(3));
            list.add(map);
        }
        cursor.close();
        final ServerAdapter adapter = new ServerAdapter(context, list, new ServerAdapter.OnChooseListener() {
            @Override
            public void onChoose(View v) {
                callback.onFinish();
                loginDialog.dismiss();
            }
        });
        serverList.setAdapter(adapter);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only after a successful save and reloads every row instead of appending
                // one, so the list keeps the database's order.
                showAddServerDialog(new ActionCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Cursor cursor = OilApplication.dbHelper.queryServers();
                        list.clear();
                        while (cursor.moveToNext()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("id", cursor.getString(0));
                            map.put("ServerName", cursor.getString(1));
                            map.put("ServerIp", cursor.getString(2));
                            map.put("ServerProt", cursor.getString(3));
                            list.add(map);
                        }
                        cursor.close();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Form for a new server entry. Save stores the three texts as strings, with the port not
     * parsed as a number, then notifies the caller and closes; close drops the input and calls
     * nothing.
     */
    private void showAddServerDialog(final ActionCallback callback) {
        addServerDialog = new Dialog(context, R.style.MyDialog);
        addServerDialog.setContentView(R.layout.dialog_login_setting_add);
        addServerDialog.show();

        Button close = (Button) addServerDialog.findViewById(R.id.dialog_login_setting_add_close);
        Button save = (Button) addServerDialog.findViewById(R.id.dialog_login_setting_add_ok);
        final EditText describeEdit = (EditText) addServerDialog.findViewById(R.id.dialog_login_setting_add_describe);
        final EditText ipEdit = (EditText) addServerDialog.findViewById(R.id.dialog_login_setting_add_ipaddress);
        final EditText portEdit = (EditText) addServerDialog.findViewById(R.id.dialog_login_setting_add_port);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addServerDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any field is empty, nothing is saved and the dialog stays open with a toast;
                // text made only of spaces is not empty and passes.
                if (describeEdit.getText().toString() == null || describeEdit.getText().toString().equals("") || ipEdit.getText().toString() == null || ipEdit.getText().toString().equals("") || portEdit.getText().toString() == null || portEdit.getText().toString().equals("")) {
                    Toast.makeText(context, "数据均不可为空！", Toast.LENGTH_LONG).show();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("ServerName", describeEdit.getText().toString());
                    values.put("ServerIp", ipEdit.getText().toString());
                    values.put("ServerProt", portEdit.getText().toString());
                    OilApplication.dbHelper.insertServer(values);
                    callback.onFinish();
                    addServerDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts a tick every second on the Handler of the calling thread, so this must run on a thread
     * with a Looper, such as the main thread. Example from 30: the first tick shows 29, the
     * thirtieth shows 0, onFinish fires and the counter goes back to 30, and the next tick shows
     * 29.
     */
    public void startCountdown(final Button button, final ActionCallback callback) {
        handler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                button.setText("刷新(" + countdown + ")");
                Log.e("倒计时", countdown + "");
                // The next tick is scheduled before the zero check, so ticking goes on after
                // onFinish; only stopCountdown ends it.
                handler.postDelayed(this, 1000);
                if (countdown == 0) {
                    countdown = 30;
                    Log.e("倒计时", "结束");
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Removes the pending tick and drops the handler and task, but countdown keeps its value, so a
     * later start resumes from that number unless resetCountdown is called first.
     */
    public void stopCountdown() {
        if (refreshTask != null && handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        handler = null;
        refreshTask = null;
    }

    // One above the start value, so the next tick shows 30 again
    public void resetCountdown() {
        this.countdown = 31;
    }

    /**
     * Menu for one car: each of the three buttons passes the same carPojo with its option code to
     * onSelect and then closes the dialog; close calls nothing.
     */
    public void showFunList(final CarPojo carPojo, final ActionCallback callback) {
        loginDialog = new Dialog(context, R.style.MyDialog);
        loginDialog.setContentView(R.layout.dialog_fun_list);
        loginDialog.show();

        Button close = (Button) loginDialog.findViewById(R.id.fun_list_close);
        Button monitorButton = (Button) loginDialog.findViewById(R.id.Realmonitoring);
        Button historyButton = (Button) loginDialog.findViewById(R.id.historicalrecord);
        Button reportButton = (Button) loginDialog.findViewById(R.id.Comprehensive);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option codes are 1 for monitoring, 2 for the history records and 3 for the
                // report. Receivers of onSelect switch on these values.
                callback.onSelect(carPojo, 1);
                loginDialog.dismiss();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelect(carPojo, 2);
                loginDialog.dismiss();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelect(carPojo, 3);
                loginDialog.dismiss();
            }
        });
    }

    /**
     * Callers subclass this and override only the hook they need; the empty bodies make the other
     * hook a no-op.
     */
    public static abstract class ActionCallback {
        public void onFinish() {

        }

        public void onSelect(CarPojo carPojo, int option) {

        }
    }
}
