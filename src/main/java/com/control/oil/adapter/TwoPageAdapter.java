/*
 * Feeds exactly two fixed, pre-built views to a ViewPager. instantiateItem adds the view for
 * position 0 or 1 to the pager and returns that view as the page key. isViewFromObject then
 * matches pages by identity, and destroyItem removes the view again by position.
 */
package com.control.oil.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class TwoPageAdapter extends PagerAdapter{

	private ViewPager pager;
	private View first;
	private View second;
	
	public TwoPageAdapter(ViewPager pager,View first,View second){
		this.pager = pager;
		this.first = first;
		this.second = second;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Any position other than 0 is treated as the second page.
		if (position == 0) {
			pager.removeView(first);
		}else {
			pager.removeView(second);
		}
	}

	@Override
	public void finishUpdate(View container) {

	}
    //页面的个数
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (position == 0) {
			// The view is added to the stored pager rather than to the container argument.
			pager.addView(first);
			return first;
		}else{
			pager.addView(second);
			return second;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
