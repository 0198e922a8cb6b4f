/*
 * Lists saved server entries, each a map with keys "id", "ServerName", "ServerIp" and
 * "ServerProt". Every row gets two click handlers. Delete removes the entry through
 * OilApplication.dbHelper, reloads the whole list from the database into the same list object and
 * refreshes the view. Choose saves the server to preferences and to OilApplication's static
 * fields, then notifies the OnChooseListener passed in by the caller.
 */
package com.control.oil.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.control.oil.R;
import com.control.oil.data.OilApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, Object>> servers;
	private ViewHolder holder;
	private Context context;
	/**
	 * Called after the chosen server has been stored, so the receiver can read the new settings
	 * right away.
	 */
	private OnChooseListener listener;
	
	public interface OnChooseListener{
		public void onChoose(View v);
	}
	public ServerAdapter(Context context,ArrayList<HashMap<String, Object>> servers,OnChooseListener listener){
		this.servers = servers;
		this.context = context;
		this.listener=listener;
	}
	@Override
	public int getCount() {
		return servers.size();
	}
	@Override
	public Object getItem(int position) { 
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {  
			holder = new ViewHolder(); 
			view = LayoutInflater.from(context).inflate(R.layout.item_login_setting, null);
			holder.title = (TextView)view.findViewById(R.id.ItemLoginSettingTitle);
			holder.content = (TextView)view.findViewById(R.id.ItemLoginSettingContent);
			holder.delete = (TextView)view.findViewById(R.id.ItemLoginSettingDel);
			holder.choose = (TextView)view.findViewById(R.id.ItemLoginSettingChoose);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(servers.get(position).get("ServerName").toString());
		holder.content.setText(servers.get(position).get("ServerIp")+":"+servers.get(position).get("ServerProt"));
		// Listeners are set again on every bind, because a recycled row must act on its new
		// position, not the one it was first built for.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OilApplication.dbHelper.deleteServer(servers.get(position).get("id").toString());
				Cursor cursor=OilApplication.dbHelper.queryServers();
				// The caller's list is cleared and refilled in place, so it stays in step with the
				// database. Cursor columns 0 to 3 map to id, name, IP and port in that order.
				servers.clear();
				while(cursor.moveToNext()){
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("id", cursor.getString(0));
					map.put("ServerName", cursor.getString(1));
					map.put("ServerIp", cursor.getString(2));
					map.put("ServerProt", cursor.getString(3));
					servers.add(map);
				}
				cursor.close();
				 notifyDataSetChanged();
			}
		});
		// Stores the row position on the view that is handed to onChoose.
		holder.choose.setTag(position);
		holder.choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes the preferences synchronously before the in-memory fields and the
				// listener are updated.
				OilApplication.preferences.edit().putString("appDescribe",servers.get(position).get("ServerName").toString())
				.putString("appIp",servers.get(position).get("ServerIp").toString())
				.putString("appPort",servers.get(position).get("ServerProt").toString()).commit();

				OilApplication.appDescription = servers.get(position).get("ServerName").toString();
				OilApplication.serverIp = servers.get(position).get("ServerIp").toString();
				OilApplication.serverPort = servers.get(position).get("ServerProt").toString();

				listener.onChoose(v);
			}
		});
		return view;
	}
	private static class ViewHolder {
		public TextView title,content,delete,choose;
	}

}
