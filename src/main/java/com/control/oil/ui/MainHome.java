/*
 * Shows the companies stored in the local database as a list and opens CarActivity for a tapped
 * company. When the firm table is empty, or when the reset button is pressed, it sends a
 * GETBASEDATA request with the stored credentials over an AndroidSocket. SocketMessageHandler
 * gathers the reply pieces in receiveData and hands the full text to saveReceivedData, which
 * rewrites the tables through OilDataParser and reloads the list. The rootView is inflated once
 * and reused across view re-creations.
 */
package com.control.oil.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.control.oil.R;
import com.control.oil.base.BaseFragment;
import com.control.oil.data.OilApplication;
import com.control.oil.data.ServerConfig;
import com.control.oil.network.AndroidSocket;
import com.control.oil.util.OilDataParser;

import java.util.ArrayList;
import java.util.HashMap;

public class MainHome extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private SimpleAdapter firmAdapter;
	private ListView firmList;
	private View rootView;
	
	private Activity activity;
	private ArrayList<HashMap<String, Object>> firmData;
	private ProgressDialog progressDialog;
	private AndroidSocket socket;
	private String receiveData=null; 
	
	private Button resetButton ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view and the activity are kept for the fragment's lifetime, so later calls
		// reuse the same list and button.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
			activity = getActivity();
		}
		
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		// Runs on every onCreateView, so each view creation builds a new socket and runs the load
		// check again.
		initViews();
		
		//加载数据(表)
		loadBaseData();
		
		
		return rootView;
	}
	
	private void initViews(){
		socket = new AndroidSocket(ServerConfig.serverIp, ServerConfig.backupPort, new SocketMessageHandler());
		
		this.resetButton = (Button) rootView.findViewById(R.id.HomeReset);
		resetButton.setOnClickListener(this);
		
		this.firmList = (ListView) this.rootView.findViewById(R.id.HomeList);
		firmList.setOnItemClickListener(this);
	}
	
	private void loadBaseData(){
		//检查base 表内是否有值
		Cursor firmCursor = OilApplication.dbHelper.queryFirms();
		// Only the row count is needed here; the cursor is closed before the list is read again.
		int firmCount = firmCursor.getCount();
		firmCursor.close();
		if(firmCount>0){
			loadFirmsFromDb();
		}else {
			// The request text is the command, user name and password joined by semicolons,
			// followed by the server address and 8003 joined by @; the second argument is empty.
			socket.conAndSend("GETBASEDATA;"+ OilApplication.userName + ";" +OilApplication.password+"@"+OilApplication.serverIp+"@8003", "");
		}
		
	}
	
	public void loadFirmsFromDb(){
		Cursor cursor = OilApplication.dbHelper.queryFirms();
		firmData = new ArrayList<HashMap<String, Object>>();
		
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getString(0));
			map.put("FirmId", cursor.getString(1));
			map.put("FirmName", cursor.getString(2));
			firmData.add(map);
		}
		cursor.close();
		firmAdapter = new SimpleAdapter(activity,
				firmData, R.layout.item_home, new String[] {
						"FirmId", "FirmName" }, new int[] {
						R.id.ItemHomeId, R.id.ItemHomeTile });
		
		// The adapter is attached through runOnUiThread so the list is touched on the UI thread,
		// including when this method is reached from the socket callback.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				firmList.setAdapter(firmAdapter);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v == resetButton) {
			this.progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("请稍等...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			socket.conAndSend("GETBASEDATA;"+ OilApplication.userName + ";" +OilApplication.password+"@"+OilApplication.serverIp+"@8003", "");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
		// position indexes firmData, which holds the same rows that were given to firmAdapter.
		String firmId = firmData.get(position).get("FirmId").toString().trim();
		
		//进入下一级界面（车辆信息）
		Intent intent = new Intent(activity, CarActivity.class);
		intent.putExtra("FirmId", firmId);
		startActivity(intent);
	}
	

	/**
	 * socket接受消息，保存到表。
	 * 
	 * */
	class SocketMessageHandler extends AndroidSocket.AndroidSocketMessage {
		@Override
		public void getMessage(String message) {
			super.getMessage(message);
			
			// A message without the start marker is appended only while a reply is in progress;
			// GETOVER ends the reply and saves the joined text.
			if(receiveData!=null && !message.contains("GETBASEDATAOK"))
			{
				receiveData+=message;
				if(message.contains("GETOVER"))
				{
					saveReceivedData(receiveData);
					receiveData=null;				
				}
			}
			
			// A GETBASEDATAOK message starts a new buffer and drops any partial one; if it also
			// holds GETOVER, the whole reply came in one message. Example: the pieces
			// "GETBASEDATAOK a", "b" and "c GETOVER" are saved as "GETBASEDATAOK abc GETOVER".
			if(message.contains("GETBASEDATAOK"))
			{
				receiveData=message;
				if(message.contains("GETOVER"))
				{
					saveReceivedData(receiveData);
					receiveData=null;
					
				}
			}
		}
		
		@Override
		public void getException(final String ex) {
			super.getException(ex);
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, ex, Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();
				}
			});
			
		}
		}
		
	
	/**
	 * Closes the socket first, then parses the text, clears the tables, stores the new rows and
	 * drops firms with no cars, and only then reloads the list from the database.
	 */
	private void saveReceivedData(String data){
		socket.unconnect();
		OilDataParser parser = new OilDataParser();
		//解析
		parser.parseSyncData(data);
		//清除表
		parser.clearTables();
		parser.saveParsedData();
		//删除无车辆信息的公司
		parser.removeFirmsWithoutCars();
		
		//读取Firm列表
		loadFirmsFromDb();
		
		//隐藏同步弹窗
		if (progressDialog != null) progressDialog.dismiss();
	}
	
}
