/*
 * Date picker dialog whose title shows only the selected year and month, updated on every change.
 */
package com.control.oil.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class YearMonthDatePicker extends DatePickerDialog{
	
	
	public YearMonthDatePicker(Context context,OnDateSetListener listener,int year, int monthOfYear,
			int dayOfMonth){
		super(context,listener,year, monthOfYear,dayOfMonth);
	}

	/**
	 * 日期选择改变监听
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		// DatePicker months start at 0, so month 0 is shown as "1月".
		setTitle(year + "年" + (month + 1) + "月");
	}
}
