/*
 * Shows one row per ReportPojo as a day-of-month label and formatted oil consumption, added and
 * reduced amounts. getView binds text through CommonUtils.formatDecimal and tints every cell of
 * the row red when the added amount is above zero. formatDay turns the record's full timestamp
 * into a "N日" label using CommonUtils.fullDateFormat.
 */
package com.control.oil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.control.oil.R;
import com.control.oil.pojo.ReportPojo;
import com.control.oil.util.CommonUtils;

import java.text.ParseException;
import java.util.List;

/**
 * 报表显示ListView的Adapter
 */
public class ReportAdapter extends BaseAdapter{
	
	/**
	 * Caller-owned list; getCount and every position lookup read it directly.
	 */
	private List<ReportPojo> reports;
	private ViewHolder holder;
	private Context context;
	
	public ReportAdapter(Context context,List<ReportPojo> reports){
		this.reports = reports;
		this.context = context;
	}
	@Override
	public int getCount() {
		return reports.size();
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
		if (view == null) {	
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_report, null);
			holder.dayText = (TextView) view.findViewById(R.id.Ritem_day);
			holder.firstText  = (TextView)view.findViewById(R.id.Ritem_1);
			// The firstText cell only ever receives a background colour below; no text is set on
			// it.
			holder.consumeText = (TextView)view.findViewById(R.id.Ritem_2);
			holder.addText = (TextView)view.findViewById(R.id.Ritem_3);
			holder.reduceText = (TextView)view.findViewById(R.id.Ritem_4);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.dayText.setText(formatDay(reports.get(position).getTimeGps()));
		holder.consumeText.setText(CommonUtils.formatDecimal(reports.get(position).getOilConsum()));
		holder.addText.setText(CommonUtils.formatDecimal(reports.get(position).getOilAdd()));
		holder.reduceText.setText(CommonUtils.formatDecimal(reports.get(position).getOilRedu()));
		// getOilAdd must be a numeric string here. For "12.5" the row turns MinRed and the add
		// cell gets the add_oil icon, while "0" or a negative value takes the white branch.
		if (Float.parseFloat(reports.get(position).getOilAdd())>0) {
			holder.addText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.add_oil),null, null, null);
			holder.dayText.setBackgroundColor(context.getResources().getColor(R.color.MinRed));
			holder.firstText.setBackgroundColor(context.getResources().getColor(R.color.MinRed));
			holder.consumeText.setBackgroundColor(context.getResources().getColor(R.color.MinRed));
			holder.addText.setBackgroundColor(context.getResources().getColor(R.color.MinRed));
			holder.reduceText.setBackgroundColor(context.getResources().getColor(R.color.MinRed));
		}else {
			// Both branches set the icon and all five backgrounds, because a recycled row would
			// otherwise keep the red styling of an earlier refuel day.
			holder.addText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			holder.dayText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.firstText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.consumeText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.addText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.reduceText.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		return view;
	}
	/**根据日期获取天数*/
	private String formatDay(String time){
		String day = "0";
		try {
			day = CommonUtils.fullDateFormat.parse(time).getDate()+"日";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	private static class ViewHolder {
		TextView dayText;
		TextView firstText;
		TextView consumeText;
		TextView addText;
		TextView reduceText;
	}
}
