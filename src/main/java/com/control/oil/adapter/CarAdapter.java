/*
 * Binds a list of CarPojo records to car rows in a list view, reusing inflated rows through a
 * ViewHolder kept in each row's tag. getView fills the text fields from the record at that
 * position. It then colours the row background from the record's state, and the record's getItemB
 * flag can override that colour with blue.
 */
package com.control.oil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.control.oil.R;
import com.control.oil.pojo.CarPojo;

import java.util.List;

/** 
 * 车辆ListView的Adapter
 */
public class CarAdapter extends BaseAdapter{
	
	/**
	 * The same list object the caller passes in; its size drives getCount and its positions map
	 * one-to-one onto rows.
	 */
	private List<CarPojo> cars;
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private Context context;
	public CarAdapter(Context context,List<CarPojo> cars){
		this.cars = cars;
		this.context = context;
	}
	@Override
	public int getCount() {
		return cars.size();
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
		// A fresh row is inflated and its child views are looked up once; recycled rows reuse the
		// holder stored in their tag.
		if (view == null) {  
			holder = new ViewHolder(); 
			view = LayoutInflater.from(context).inflate(R.layout.item_car, null);
			holder.linearLayout = (RelativeLayout) view.findViewById(R.id.ItemCarLinear);
			holder.license = (TextView)view.findViewById(R.id.CarLicense);
			holder.terminalId = (TextView)view.findViewById(R.id.CarTerminalId);
			holder.speed = (TextView)view.findViewById(R.id.CarSpeed);
			holder.oil = (TextView)view.findViewById(R.id.CarOil);
			holder.gpsTime = (TextView)view.findViewById(R.id.CarUTime);
			holder.address = (TextView)view.findViewById(R.id.CarAddress);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		// License and terminal ID are trimmed and must be non-null, since trim is called on them
		// directly.
		holder.license.setText(cars.get(position).getLicense().trim());
		holder.terminalId.setText(cars.get(position).getTerminalId().trim());
		// Null fields write an empty string instead of being skipped, so a recycled row never
		// shows the previous car's values; e.g. speed 60 shows "速度:60km/h".
		if (cars.get(position).getGpsSpeed() != null) {
			holder.speed.setText("速度:"+cars.get(position).getGpsSpeed()+"km/h");
		}else {
			holder.speed.setText("");
		}
		if (cars.get(position).getGpsOil() != null) {
			holder.oil.setText("油量:"+cars.get(position).getGpsOil()+"L");
		}else {
			holder.oil.setText("");
		}
		if (cars.get(position).getGpsUTime() != null) {
			holder.gpsTime.setText(cars.get(position).getGpsUTime());
		}else {
			holder.gpsTime.setText("");
		}
		
		holder.address.setText(cars.get(position).getAddress());
		// State 1 gives white, 2 gives green, and any other value gives gray; e.g. state 0 shows
		// gray.
		switch (cars.get(position).getState()) {
		case 1:
			holder.linearLayout.setBackgroundResource(R.drawable.white);
			break;
		case 2:
			holder.linearLayout.setBackgroundResource(R.drawable.green);
			break;
		default:
			holder.linearLayout.setBackgroundResource(R.drawable.gry);
			break;
		}
		// Runs after the state switch, so when getItemB is true it overwrites the state colour
		// with blue.
		if (cars.get(position).getItemB()) {
			holder.linearLayout.setBackgroundResource(R.drawable.blue);
		}
			
			return view;
		
	}
	private static class ViewHolder {
		TextView license;
		TextView terminalId;
		TextView speed;
		TextView oil;
		TextView gpsTime;
		TextView address;
		RelativeLayout linearLayout;
	}

}
