/*
 * Lists the cars of one firm from the local database and keeps their position, oil and moving
 * state current by polling a server over a socket, with an optional half-screen map above the
 * list. onCreate reads the firm id and sets up the map. loadCars then fills cars and builds
 * terminalIds, the quoted ids that refreshData puts into its query: at load, when each countdown
 * ends and when the time button is pressed. SocketMessageHandler gathers the reply in
 * pendingReport until it holds GETOVER; handleReport then parses it, writes it into cars, sorts
 * them, starts an address lookup per car and passes the list to showCars. The adapter, the item
 * click listener and the geocode callbacks all use this one cars list.
 */
package com.control.oil.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.control.oil.R;
import com.control.oil.adapter.CarAdapter;
import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.network.AndroidSocket;
import com.control.oil.pojo.CarGPSPojo;
import com.control.oil.pojo.CarPojo;
import com.control.oil.util.CommonUtils;
import com.control.oil.util.OilDataParser;
import com.control.oil.util.OilDbHelper;
import com.control.oil.view.AMapActivity;
import com.control.oil.view.OilDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @describe 车辆列表
 */
public class CarActivity extends AMapActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * views
     */
    private ListView carListView;// 车辆列表显示
    private Button timeButton, closeButton;// 刷新倒计时；退出
    private CarAdapter carAdapter;// 车辆列表适配器
    private ToggleButton toggleButton;// toggle
    private MapView mapView;// 地图
    private RelativeLayout.LayoutParams listLayoutParams;// 列表布局参数
    /**
     * Replaced by a new instance for each car in reverseGeocodeAll, so afterwards it holds the
     * last search created.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * classes
     */
    private AndroidSocket socket;// socket通讯类
    private OilDbHelper dbHelper;// 数据库操作类
    /**
     * Runs the refresh countdown shown on timeButton and also shows the per-car function list.
     */
    private OilDialogs refreshTimer;

    /**
     * local
     */
    private String terminalIds = "";// 车辆终端id
    private String firmId;// 车辆公司id
    /**
     * Shared with carAdapter: filled once by loadCars in query order, then updated in place and
     * re-sorted on each report, so a list position means whatever car sortCars last put there.
     */
    private List<CarPojo> cars = new ArrayList<CarPojo>();
    private String command;
    /**
     * Holds a server reply that arrives over several messages: set by a message containing
     * GETGPSREPORTOK, extended by later messages, then handled and reset to null once a message
     * contains GETOVER.
     */
    private String pendingReport = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_car);
        // The "FirmId" extra is required: getStringExtra returns null when it is absent, and
        // calling trim() on null throws.
        firmId = getIntent().getStringExtra("FirmId").trim();

        mapView = (MapView) findViewById(R.id.map);
        // Full width and half the screen height, the same half that onCheckedChanged reserves as
        // the list's bottom margin when the map is shown.
        CommonUtils.setViewSize(mapView, OilApplication.screenWidth,
                OilApplication.screenHeight / 2);
        this.initMap(mapView, savedInstanceState);

        // initViews has to come first, because loadCars uses the dbHelper, carAdapter,
        // refreshTimer, timeButton and list view it sets up.
        initViews();
        loadCars();
    }

    /**
     * 初始化views
     */
    private void initViews() {

        socket = new AndroidSocket(ServerConfig.serverIp,
                ServerConfig.backupPort, new SocketMessageHandler());
        geocodeSearch = new GeocodeSearch(this);

        timeButton = (Button) findViewById(R.id.CarTime);
        closeButton = (Button) findViewById(R.id.CarClose);
        timeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        carListView = (ListView) findViewById(R.id.CarList);

        dbHelper = new OilDbHelper(this);
        carAdapter = new CarAdapter(this, cars);

        toggleButton = (ToggleButton) findViewById(R.id.CarButToggle);
        toggleButton.setOnCheckedChangeListener(this);

        refreshTimer = new OilDialogs(this);
        // onCheckedChanged changes this same object and applies it to the list again.
        listLayoutParams = (RelativeLayout.LayoutParams) carListView
                .getLayoutParams();
    }

    /**
     * 加载车辆列表
     */
    private void loadCars() {
        dbHelper.getReadableDatabase();
        Cursor carCursor = dbHelper.queryCarsByFirm(firmId);
        while (carCursor.moveToNext()) {
            // Columns 1 to 9 go to the constructor in order; column 1 is also the value quoted
            // into terminalIds for the server query.
            cars.add(new CarPojo(carCursor.getString(1), carCursor
                    .getString(2), carCursor.getString(3),
                    carCursor.getString(4), carCursor.getString(5), carCursor
                    .getString(6), carCursor.getString(7),
                    carCursor.getString(8), carCursor.getString(9)));
            // Builds a comma-separated list with a trailing comma: ids 1001 and 1002 give
            // '1001','1002', and the last comma is cut below.
            terminalIds += toSqlLiteral(carCursor.getString(1)) + ",";
        }
        carCursor.close();
        carListView.setAdapter(carAdapter);

        // With no cars there is no query, no countdown and no item click listener.
        if (!terminalIds.equals("")) {
            terminalIds = terminalIds
                    .substring(0, terminalIds.length() - 1);
            refreshData();
            refreshTimer.startCountdown(timeButton,
                    new OilDialogs.ActionCallback() {
                        @Override
                        public void onFinish() {
                            refreshData();
                            super.onFinish();
                        }
                    });
            carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // With the map shown, a tap on an unhighlighted car highlights it and calls
                    // focusCarMarker with its terminal id, and a tap on the highlighted car clears
                    // it and opens the function list; with the map hidden, every tap clears the
                    // highlight and opens the list.
                    if (toggleButton.isChecked()) {
                        if (cars.get(position).getItemB()) {
                            updateSelection(position, false);
                            refreshTimer.showFunList(cars
                                    .get(position), new CarActionListener());
                        } else {
                            updateSelection(position, true);
                            focusCarMarker(cars.get(position)
                                    .getTerminalId());
                        }
                    } else {
                        updateSelection(position, false);
                        refreshTimer.showFunList(cars.get(position),
                                new CarActionListener());
                    }
                }
            });
        }
    }

    /**
     * Wraps a value in single quotes and doubles any quote inside, so O'B becomes 'O''B'; a null
     * value becomes 'null' through String.valueOf.
     */
    private static String toSqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 更新车辆列表中项的背景
     *
     * @param position 选中的车辆位置
     * @param selected true/false
     */
    private void updateSelection(int position, Boolean selected) {
        // At most one car is highlighted: every flag is cleared first, and selected false leaves none
        // set.
        for (CarPojo pojo : cars) {
            pojo.setItemB(false);
        }
        if (selected) {
            cars.get(position).setItemB(true);
        }
        carAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the countdown, so it is reset and started again when the activity comes
        // back, as loadCars started it: only for a firm with cars.
        refreshTimer.resetCountdown();
        if (terminalIds.equals("")) {
            return;
        }
        refreshTimer.startCountdown(timeButton,
                new OilDialogs.ActionCallback() {
                    @Override
                    public void onFinish() {
                        refreshData();
                        super.onFinish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshTimer.stopCountdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshTimer.stopCountdown();
    }

    /**
     * 刷新车辆列表数据
     */
    private void refreshData() {
        // A firm with no cars has nothing to ask for: an empty IN list is no query.
        if (terminalIds.equals("")) {
            return;
        }
        Toast.makeText(getApplicationContext(), "刷新数据", Toast.LENGTH_SHORT)
                .show();
        // The query is followed by @, the server IP and @8003: terminalIds '1001','1002' gives
        // ...DeviceID in('1001','1002');@, then the IP and @8003.
        command = "GETGPSREPORT;Tab_CurrentGPS;SELECT * FROM [GPSNew].[dbo].[Tab_CurrentGPS]where DeviceID"
                + " in("
                + terminalIds
                + ");"
                + "@"
                + OilApplication.serverIp + "@" + "8003";
        socket.conAndSend(command, "刷新汽车列表.");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == toggleButton) {
            if (isChecked) {
                mapView.setVisibility(View.VISIBLE);
                // Keeps the list out of the bottom half that the map takes; the margin goes back
                // to 0 below when the map is hidden.
                listLayoutParams.bottomMargin = OilApplication.screenHeight / 2;
                carListView.setLayoutParams(listLayoutParams);
            } else {
                mapView.setVisibility(View.GONE);
                listLayoutParams.bottomMargin = 0;
                carListView.setLayoutParams(listLayoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.CarTime:
                refreshTimer.resetCountdown();
                refreshData();
                break;

            case R.id.CarClose:
                finish();
                break;
        }
    }

    /**
     * 将GPS数据写入车辆列表并更新状态
     */
    private void applyGpsData(List<CarGPSPojo> gpsList) {
        // Each car takes its values from every GPS entry with the same terminal id, so the last
        // match wins; cars with no match keep their previous values and state.
        for (int i = 0; i < cars.size(); i++) {
            // A null or empty list changes no car, but the cars are still sorted below.
            if (gpsList != null && !gpsList.isEmpty()) {
                for (CarGPSPojo pojo : gpsList) {
                    if (pojo.getTerminalId().equals(
                            cars.get(i).getTerminalId())) {
                        cars.get(i).setGpsLongiTude(pojo.getLongiTude());
                        cars.get(i).setGpsLatiTude(pojo.getLatiTude());
                        cars.get(i).setGpsSpeed(pojo.getSpeed());
                        cars.get(i).setGpsAngle(pojo.getAngle());
                        cars.get(i).setGpsOil(
                                computeOil(cars.get(i), pojo));
                        cars.get(i).setGpsUTime(pojo.getUTime());

                        // State 2 is a recent report with speed above 0, 1 is a recent report at
                        // speed 0, and 0 is a report that isRecent rejects. The speed must be an
                        // integer string, or parseInt throws.
                        if (CommonUtils.isRecent(pojo.getUTime())) {
                            if (Integer.parseInt(pojo.getSpeed()) > 0) {
                                cars.get(i).setState(2);
                            } else {
                                cars.get(i).setState(1);
                            }
                        } else {
                            cars.get(i).setState(0);
                        }
                    }
                }
            }
        }
        // Sorting reorders cars in place, so list positions refer to the new order afterwards.
        sortCars();
    }

    /**
     * Starts one asynchronous address lookup for each car that has both coordinates, after
     * converting them with toMapLatLng; the coordinates must parse as doubles. Each callback
     * writes into the CarPojo it captured, so a later re-sort of cars can't put an address on the
     * wrong row.
     */
    private void reverseGeocodeAll() {
        for (final CarPojo car : cars) {
            if (car.getGpsLatiTude() != null
                    && car.getGpsLongiTude() != null) {
                LatLng convertLatLng = toMapLatLng(new LatLng(Double.parseDouble(car.getGpsLatiTude()), Double.parseDouble(car.getGpsLongiTude())));
                // Searches within a radius of 200 around the point, with the input marked as GPS
                // coordinates.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(convertLatLng.latitude, convertLatLng.longitude), 200, GeocodeSearch.GPS);
                // One search per car: a search answers the listener it holds, so a shared one would
                // hand every car's address to the last car.
                geocodeSearch = new GeocodeSearch(this);
                geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // Only result code 1000 counts as success; any other code, or a result
                        // without a formatted address, leaves the address as it was.
                        if (rCode == 1000) {
                            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                                car.setAddress(addressName);
                                carAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
            }
        }
    }

    /**
     * GPS data is written and the cars sorted before the redraw, the lookups and showCars, so all
     * three see the new values and order.
     */
    private void handleReport(String report) {
        List<CarGPSPojo> gpsList = OilDataParser.parseGpsPositions(report);
        applyGpsData(gpsList);
        carAdapter.notifyDataSetChanged();
        reverseGeocodeAll();
        showCars(cars);
    }

    private void sortCars() {
        for (CarPojo pojo : cars) {
            computeOrderNum(pojo);
        }
        Collections.sort(cars, new Comparator<CarPojo>() {
            @Override
            public int compare(CarPojo first, CarPojo second) {
                return compareByOrder(first, second);
            }

            public int compareByOrder(CarPojo first, CarPojo second) {
                // Returns the sign instead of casting the long difference to int: order values
                // reach about 1e12, and a cast could flip the sign.
                long difference = first.getOrderNum() - second.getOrderNum();
                return (difference == 0) ? 0 : ((difference > 0) ? 1 : -1);
            }
        });
    }

    /**
     * 根据车牌前7个字符计算排序值
     */
    private void computeOrderNum(CarPojo pojo) {
        // Each of the first seven license characters adds
        // log10(char code) * 100^(6-i), so earlier characters weigh more. E.g. for license "A":
        // log10(65) * 100^6 ≈ 1.813e12. The += truncates each sum back to a long.
        long order_num = 0;
        // A shorter license adds only the characters it has, so an empty license gives 0 and sorts
        // first.
        for (int i = 0; i < pojo.getLicense().length() && i < 7; i++) {
            order_num += (Math.log10(pojo.getLicense().charAt(i)) * Math
                    .pow(100, 6 - i));
            Log.e("", "");
        }
        pojo.setOrderNum(order_num);
    }

    /**
     * Returns offset plus reported oil times revise, as text; any field that fails to parse counts
     * as 0. For example, offset 5, oil 40 and revise 1.5 give "65.0"; a missing revise makes the
     * result just the offset, and a null reported oil gives "0".
     */
    private String computeOil(CarPojo car, CarGPSPojo gps) {
        String oil = "0";
        if (gps.getOil() != null) {
            float revise = 0f;
            try {
                revise = Float.parseFloat(car.getRevise());
            } catch (Exception e) {
            }
            float oil_now = 0;
            try {
                oil_now = Float.parseFloat(gps.getOil());
            } catch (Exception e) {
            }
            float offset = 0;
            try {
                offset = Float.parseFloat(car.getOffset());
            } catch (Exception e) {
            }
            oil = (offset + oil_now * revise) + "";
        }
        return oil;
    }

    /**
     * Receives each server message for the GPS query and puts the reply, which may come in several
     * parts, back together before handing it to handleReport.
     */
    class SocketMessageHandler extends AndroidSocket.AndroidSocketMessage {
        @Override
        public void getMessage(String message) {
            super.getMessage(message);
            socket.unconnect();
            // Later parts are appended only while a reply is pending; a message holding
            // GETGPSREPORTOK starts a new reply below and drops any unfinished one. For example,
            // the parts "GETGPSREPORTOK…" and then "…GETOVER" reach handleReport joined.
            if (pendingReport != null && !message.contains("GETGPSREPORTOK")) {
                pendingReport += message;
                if (message.contains("GETOVER")) {
                    handleReport(pendingReport);
                    pendingReport = null;
                }
            }
            if (message.contains("GETGPSREPORTOK")) {
                pendingReport = message;
                // A reply that starts and ends in one message is handled at once.
                if (message.contains("GETOVER")) {
                    handleReport(pendingReport);
                    pendingReport = null;
                }
            }
        }

        @Override
        public void getException(final String message) {
            super.getException(message);
            // runOnUiThread shows the Toast on the UI thread, whichever thread reported the error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
