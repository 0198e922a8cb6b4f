/*
 * Settings screen that logs out, clears the cached firm and car tables, opens the offline map
 * activity and shows the version name. Logout and clearing each ask for confirmation in an
 * AlertDialog, and both empty the local tables. After that, MainHome's next load finds no firms
 * and requests base data from the server again.
 */
package com.control.oil.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.control.oil.R;
import com.control.oil.base.BaseFragment;
import com.control.oil.data.OilApplication;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.control.oil.util.CommonUtils;

public class MainSetting extends BaseFragment implements View.OnClickListener {

	private Button logoutButton ,
	 clearCacheButton,
	 offlineMapButton;
	private TextView versionText;
	private View rootView;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Inflated once and reused; the views and listeners are set up again on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_setting, null);
			this.activity = this.getActivity();
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		initViews();
		setupListeners();
		return rootView;
	}

	private void initViews() {

		offlineMapButton = (Button) rootView.findViewById(R.id.SettingOffLineMap);
		logoutButton = (Button) rootView.findViewById(R.id.SettingUserName);
		clearCacheButton = (Button) rootView.findViewById(R.id.SettingDel);
		versionText = (TextView) rootView.findViewById(R.id.SettingVersion);
	}

	private void setupListeners(){
		offlineMapButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		versionText.setText("当前版本号： " + CommonUtils.getVersionName());
	}
	
	@Override
	public void onClick(View view) {
		if (view == logoutButton) {
			new AlertDialog.Builder(activity).setTitle("注销账号")
					.setMessage("确定清除当前账户信息吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							// commit writes the emptied credentials synchronously before the login
							// screen opens, and the in-memory copies are blanked as well, so
							// requests built later use the empty values.
							OilApplication.preferences.edit().putString("userName", "").putString("passWord","").commit();
							OilApplication.userName="";
							OilApplication.password="";

							OilApplication.dbHelper.deleteAllFirms();
							OilApplication.dbHelper.deleteAllCars();
							
							startActivity(new Intent(activity,LoginActivity.class));
							// Finishes the hosting activity once the login screen has been
							// started.
							activity.finish();
						}
					}).setNegativeButton("取消", null).show();
		}
		
		if (view == clearCacheButton) {
			new AlertDialog.Builder(activity).setTitle("清楚缓存")
					.setMessage("清除缓存数据吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							// Unlike logout, this keeps the stored user name and password, so only
							// the base data has to be fetched again.
							OilApplication.dbHelper.deleteAllFirms();
							OilApplication.dbHelper.deleteAllCars();
							
							Toast.makeText(getActivity(), "清理完成.", Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton("取消", null).show();		
		}
		
		if(view==this.offlineMapButton){
			// Opens the offline map manager from the AMap library.
			startActivity(new Intent(activity,OfflineMapActivity.class));
		}

	}
	
}
