/*
 * Follows one car live on the map. The car comes from the serializable "pojo" extra; without it
 * the activity shows an error and finishes. setupView draws the car's marker and then sends a
 * UserValidate login. When a reply contains UserValidateOK, the handler sends BEGINNEWWATCH for
 * the car's terminal; each later message containing 60ea is parsed into GPS data which, for the
 * same terminal, updates car and redraws its marker. The three toggles switch traffic, satellite
 * view and auto refresh, and onDestroy closes the socket.
 */
package com.control.oil.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.MapView;
import com.control.oil.R;
import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.network.AndroidSocket;
import com.control.oil.pojo.CarGPSPojo;
import com.control.oil.pojo.CarPojo;
import com.control.oil.util.CommonUtils;
import com.control.oil.view.AMapActivity;

public class CarMonitor extends AMapActivity implements CompoundButton.OnCheckedChangeListener {
	public static final String EXTRA_FROM_RETRIEVE = "comefromretrieve";
	private TextView titleText;
	private Button closeButton;
	private ToggleButton trafficToggle, typeToggle, perspectiveToggle;
	private MapView mapView;
	/**
	 * When true, setupView gives the car the fixed position values below before the first marker,
	 * and updateGps sets the state from the speed.
	 */
	private boolean fromRetrieve = false;

	private CarPojo car;
	private AndroidSocket socket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_car_map);
		car = (CarPojo) getIntent().getSerializableExtra("pojo");
		fromRetrieve = getIntent().getBooleanExtra(EXTRA_FROM_RETRIEVE, false);
		mapView = (MapView) findViewById(R.id.CarMap);
		this.initMap(mapView, savedInstanceState);
		initViews();
		setupView();
	}

	private void initViews() {
		socket = new AndroidSocket(ServerConfig.serverIp,
				ServerConfig.serverPort, new MonitorMessageHandler());
		titleText = (TextView) findViewById(R.id.CarMapTitle);
		trafficToggle = (ToggleButton) findViewById(R.id.CarMapTraffic);
		typeToggle = (ToggleButton) findViewById(R.id.CarMapType);
		perspectiveToggle = (ToggleButton) findViewById(R.id.CarMapPerspec);
		closeButton = (Button) findViewById(R.id.CarMapGpsClose);
	}

	private void setupView() {

		if (car != null) {
			if (fromRetrieve) {
				car.setGpsLatiTude("30.89236");
				car.setGpsLongiTude("121.84750");
				car.setGpsSpeed("0");
				car.setGpsAngle("0");
				car.setGpsOil("0");
				car.setGpsUTime("2018-05-29 13:19:38");
			}
			updateCarMarker(car);
		} else {
			Toast.makeText(getApplicationContext(), "车辆信息有误.",
					Toast.LENGTH_LONG).show();
			finish();
			// Returning here skips the listeners, the login and the later uses of car, which is
			// null.
			return;
		}

		trafficToggle.setOnCheckedChangeListener(this);
		typeToggle.setOnCheckedChangeListener(this);
		perspectiveToggle.setOnCheckedChangeListener(this);
		titleText.setText(car.getLicense());

		// The login text has the form UserValidate:name:password@serverIp@serverPort.
		socket.conAndSend("UserValidate:" + OilApplication.userName + ":"
				+ OilApplication.password + "@" + OilApplication.serverIp + "@"
				+ OilApplication.serverPort, "");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Set after the listener is attached, so turning it on calls setAutoRefresh(true);
		// setChecked notifies only when the state actually changes.
		perspectiveToggle.setChecked(true);
	}

	private void sendBeginWatch() {
		// Each watch request is sent from a new thread of its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				socket.send("BEGINNEWWATCH:00061000:" + car.getTerminalId()
						+ "@" + OilApplication.serverIp + "@"
						+ OilApplication.serverPort);
			}
		}).start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == trafficToggle) {
			if (isChecked) {
				setTrafficVisible(true);
			} else {
				setTrafficVisible(false);
			}
		} else if (buttonView == typeToggle) {
			if (isChecked) {
				setSatelliteMode(true);
			} else {
				setSatelliteMode(false);
			}
		} else if (buttonView == perspectiveToggle) {
			if (isChecked) {
				setAutoRefresh(true);
			} else {
				setAutoRefresh(false);
			}
		}
	}

	/**
	 * The most recently parsed packet, whether or not it matched this car.
	 */
	CarGPSPojo gpsData = null;

	/**
	 * 用最新GPS数据更新车辆信息
	 */
	private void updateGps(CarGPSPojo gps) {
		if (gps != null) {
			car.setGpsLongiTude(gps.getLongiTude());
			car.setGpsLatiTude(gps.getLatiTude());
			car.setGpsSpeed(gps.getSpeed());
			car.setGpsAngle(gps.getAngle());
			car.setGpsOil(gps.getOil());
			car.setGpsUTime(gps.getUTime());
			// The state is set only for a car opened from retrieve: 2 when the speed is above 0,
			// else 0. Otherwise the state stays as it came. The speed must be an integer string.
			if (fromRetrieve) {
				if (Integer.parseInt(gps.getSpeed()) > 0) {
					car.setState(2);
				} else {
					car.setState(0);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		socket.unconnect();
	}

	class MonitorMessageHandler extends AndroidSocket.AndroidSocketMessage {
		@Override
		public void getMessage(String message) {
			super.getMessage(message);
			if (message.contains("UserValidateOK")) {
				sendBeginWatch();
			} else if (message.contains("60ea")) {
				gpsData = CommonUtils.parseGpsData(message, car);
				// Packets for other terminals are ignored; parseGpsData must return a non-null
				// value here.
				if (car.getTerminalId().equals(gpsData.getTerminalId())) {
					updateGps(gpsData);
					updateCarMarker(car);
				}
			}
		}

		@Override
		public void getException(final String message) {
			super.getException(message);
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
