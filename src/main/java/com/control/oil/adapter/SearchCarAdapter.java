/*
 * Binds CarPojo records to search-result rows inflated from search_item_car, caching child views
 * in a ViewHolder stored as the row's tag. Only the license and terminal ID are written for each
 * row.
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
 * 搜索车辆ListView的Adapter
 */
public class SearchCarAdapter extends BaseAdapter{
	
	/**
	 * The list passed in by the caller; getCount returns its size.
	 */
	private List<CarPojo> cars;
	private ViewHolder holder;
	private Context context;
	
	public SearchCarAdapter(Context context,List<CarPojo> cars){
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
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates and looks up all seven child views once per new row; later calls reuse them
		// from the tag.
		if (view == null) {	
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.search_item_car, null);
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
		// Both values are trimmed, so neither field may be null.
		holder.license.setText(cars.get(position).getLicense().trim());
		holder.terminalId.setText(cars.get(position).getTerminalId().trim());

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
