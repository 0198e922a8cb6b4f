/*
 * Hosts a three-tab screen whose R.id.content container holds one fragment per tab: MainHome,
 * MainRetrieve and MainSetting. Clicks on the tab layouts go to switchTab. switchTab finds a
 * fragment by a tag equal to the tab constant as text, creates and adds it on first use, hides the
 * current fragment and shows the target, and highlightTab then recolours the bar. The static
 * currentTab records which tab is lit so the previous one can be dimmed. The back key needs two
 * presses within two seconds to close every activity.
 */
package com.control.oil.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.control.oil.R;
import com.control.oil.base.BaseActivity;
import com.control.oil.base.BaseFragment;
import com.control.oil.data.OilApplication;
import com.control.oil.util.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab ids double as fragment tags, so HOME_TAB becomes the tag "100"; there is no 102.
	 */
	public static final int HOME_TAB = 100,
			RETRIEVE_TAB = 101,
			SETTING_TAB = 103;
	/**
	 * Tab highlighted now; it is static, so onCreate resets it to 0, a value that no resetTabState
	 * case matches.
	 */
	public static int currentTab;
	private RelativeLayout homeLayout,retrieveLayout,settingLayout;
	private ImageView homeIcon,retrieveIcon,settingIcon;
	private TextView homeText,retrieveText,settingText;
	/**
	 * Set by the first back press and cleared by exitTimerTask two seconds later.
	 */
	private Boolean exitPressed = false;
	private Timer exitTimer;
	private TimerTask exitTimerTask;

	private BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main);
		currentTab = 0;
		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {

		this.homeLayout = (RelativeLayout) this.findViewById(R.id.linMine);
		this.retrieveLayout = (RelativeLayout) this
				.findViewById(R.id.linChoiceness);
		this.settingLayout = (RelativeLayout) this.findViewById(R.id.linMarket);

		this.homeIcon = (ImageView) this.findViewById(R.id.btnMine);
		this.retrieveIcon = (ImageView) this.findViewById(R.id.btnChoiceness);
		this.settingIcon = (ImageView) this.findViewById(R.id.btnMarket);

		this.homeText = (TextView) this.findViewById(R.id.txtMine);
		this.retrieveText = (TextView) this.findViewById(R.id.txtChoiceness);
		this.settingText = (TextView) this.findViewById(R.id.txtMarket);

		this.homeLayout.setOnClickListener(this);
		this.retrieveLayout.setOnClickListener(this);
		this.settingLayout.setOnClickListener(this);
		
		// On re-creation, each back stack entry is popped before a new home fragment is added.
		if(savedInstanceState != null ){
			FragmentManager fm = getSupportFragmentManager();
			
			for(int i= 0;i<fm.getBackStackEntryCount();i++){
				fm.popBackStack();
			}
		}
		
		//加载首页
		FragmentTransaction fts = getSupportFragmentManager()
				.beginTransaction();
		currentFragment = new MainHome();
		fts.add(R.id.content, currentFragment, HOME_TAB + "");
		// Only this first transaction goes on the back stack; tab switches in switchTab do not.
		fts.addToBackStack(null);
		fts.commitAllowingStateLoss();
		
		highlightTab(HOME_TAB);
		
	}

	public void switchTab(int tabID) {

		// Example: tab 103 looks up the tag "103", which is null on the first visit, so a new
		// MainSetting is built and then added rather than shown.
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("" + tabID);
		boolean hasAdd = true;
		//是否已经存在该Fragment
		if(fragment == null){
			fragment = this.createFragment(tabID);
			hasAdd =false;
		}
		// A null fragment comes from an unknown tab id and is ignored; the identity check skips
		// re-selecting the tab already shown, which also keeps highlightTab from dimming the tab
		// it just lit.
		if (fragment != null && currentFragment != fragment) {
			//对Tab状态进行判断，给予不同的处理方式（高亮，变色等）
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			if (fragment instanceof MainHome) {
				highlightTab(HOME_TAB);
			} else if (fragment instanceof MainRetrieve) {
				highlightTab(RETRIEVE_TAB);
			} else if (fragment instanceof MainSetting) {
				highlightTab(SETTING_TAB);
			}
			trans.hide(currentFragment);
			if(hasAdd){
				trans.show(fragment);
			}else{
				trans.add(R.id.content, fragment, "" + tabID);
			}
			trans.commitAllowingStateLoss();
			
			currentFragment = fragment;
		}
	}
	
	/**
	 * Returns null for any id other than the three tab constants.
	 */
	private BaseFragment createFragment(int tabID){
		BaseFragment fragment = null;
		switch (tabID) {
		case HOME_TAB:
			fragment = new MainHome();
			break;
		case RETRIEVE_TAB:
			fragment = new MainRetrieve();
			break;
		case SETTING_TAB:
			fragment = new MainSetting();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linChoiceness: // 检索
			switchTab(RETRIEVE_TAB); // 直接切换至检索tab
			break;
		
		case R.id.linMarket: // 设置
			switchTab(SETTING_TAB);

			break;

		case R.id.linMine: // 首页
			switchTab(HOME_TAB);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Lights the new tab first, then dims the one held in currentTab, and finally records the new
	 * tab; this order relies on the two being different.
	 */
	private void highlightTab(int tabID) {
		switch (tabID) {
		case HOME_TAB:
			homeText.setTextColor(getResources().getColor(R.color.skyblue));
			homeIcon.setImageResource(R.drawable.home_01);
			break;
		case RETRIEVE_TAB:
			retrieveText.setTextColor(getResources().getColor(
					R.color.skyblue));
			retrieveIcon.setImageResource(R.drawable.retrieve_01);
			break;
		case SETTING_TAB:
			settingText.setTextColor(getResources().getColor(R.color.skyblue));
			settingIcon.setImageResource(R.drawable.setting_01);
			break;
		default:
			break;
		}

		resetTabState(currentTab);

		currentTab = tabID;
	}

	private void resetTabState(int tabID) {
		switch (tabID) {
		case HOME_TAB:	// Home页签
			homeText.setTextColor(this.getResources().getColor(
					R.color.color_666666));
			homeIcon.setImageResource(R.drawable.home_02);
			break;
		case RETRIEVE_TAB:// Retrieve页签
			retrieveText.setTextColor(this.getResources().getColor(
					R.color.color_666666));
			retrieveIcon.setImageResource(R.drawable.retrieve_02);
			break;
		case SETTING_TAB:	// Setting页签
			settingText.setTextColor(this.getResources().getColor(
					R.color.color_666666));
			settingIcon.setImageResource(R.drawable.setting_02);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			//双击退出
			if(!exitPressed){
				exitPressed = true;
				DialogUtils.showToast(this, "再次点击退出程序");
				exitTimer = new Timer();
				exitTimerTask = new TimerTask() {
					
					@Override
					public void run() {
						exitPressed  = false;
						exitTimer.cancel();
					}
				};
				// The task first runs after 2000 ms, clears the flag and cancels the timer, so the
				// 1000 ms period never repeats.
				exitTimer.schedule(exitTimerTask, 2 * 1000, 1 * 1000);
				// Returning true consumes the first back press, so the activity stays open.
				result=true;
				
			}else{
				// Second press within the window: every activity tracked by the application is
				// finished and the key goes on to the default handling.
				OilApplication.getInstance().finishAllActivities();
				result = super.onKeyDown(keyCode, event);
			}
			
		}else {
			result =  super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
