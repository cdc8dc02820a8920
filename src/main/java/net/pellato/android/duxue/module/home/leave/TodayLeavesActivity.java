/*
 * Shows today's leaves for one class id in three tabs. The first two tabs are LeavesListFragment
 * pages given 1 and 0, and the third is a statistics page. The class id comes from the class_id
 * extra, or from the current user id when that extra is absent. The pager opens on the second tab,
 * and the right top-bar button opens ChooseStudentActivity in CHOOSE_CONTACT mode. On each
 * creation the screen also marks matching unread leave notifications in the local database as
 * read.
 */
package net.pellato.android.duxue.module.home.leave;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeavesPagerAdapter;

/**
 * 显示今日假条的页面
 * 
 */
public class TodayLeavesActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = TodayLeavesActivity.class.getSimpleName();
	/**
	 * Optional. Only its name is used, as the title.
	 */
	private AppShowAppHomeResponse.Category category;
	private String[] tabTitles;
	/**
	 * Passed to every fragment and to the notification query.
	 */
	private int classId;
	private ArrayList<Fragment> fragments;
	ViewPager viewPager;
	/**
	 * Updated by the tab listener. It stays 0 until onTabSelected fires.
	 */
	int currentTab; 
	private TabLayout tabLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_today_leaves);
		
		Intent intent = getIntent();
		if(intent.hasExtra("categoryObject")) {
			category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
		}
		if(intent.hasExtra("class_id")) {
			classId = intent.getIntExtra("class_id",0);
		} else {
			// Without a class_id extra, the current user id is parsed as an int and used instead.
			classId = Integer.parseInt(NormalUtil.getCurrentUserId());
		}
		
		initViews();
		setupTabs();
		// This runs once per creation, not on resume, so notifications that arrive while the
		// screen is open stay unread.
		markLeaveNotificationsRead();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initViews(){
		TextView tv_title = (TextView) findViewById(R.id.tv_top_bar_title);
		if (category != null && !TextUtils.isEmpty(category.getName())) {
			tv_title.setText(category.getName());
		}
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.vp_today_leaves);
	}
	
	/**
	 * ViewPager
	 */
	public void setupTabs(){
		tabTitles = getResources().getStringArray(R.array.today_leaves_tab_titles);
		fragments = new ArrayList<Fragment>();
		// The two list pages differ only in the second argument, 1 for the first tab and 0 for the
		// second.
		fragments.add(LeavesListFragment.newInstance(classId, 1));
		fragments.add(LeavesListFragment.newInstance(classId, 0));
		fragments.add(LeavesStatisticsFragment.newInstance(classId));   //显示统计页面
		
	    LeavesPagerAdapter  adapter = new LeavesPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages alive, since no page is more than two away from
        // another.
        viewPager.setOffscreenPageLimit(2);
        
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(1);
        // Tab 1 is selected before the listener below exists, so currentTab is not updated by this
        // call.
        tabLayout.getTabAt(1).select();

		// Keeps the pager in step with the tab and records the tab position in currentTab.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				currentTab = tab.getPosition();
				viewPager.setCurrentItem(currentTab);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				
			}

		});
		
		// If currentTab is still 0 here, the second tab and page are selected again so that both
		// show the same tab.
		viewPager.setCurrentItem(1);
		if(currentTab == 0){
			tabLayout.getTabAt(1).select();
			viewPager.setCurrentItem(1);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back: {
			// The keyboard is hidden before the screen closes, as it is in onBackPressed.
			ViewUtils.hideKeyboard(TodayLeavesActivity.this);
			finish();
			break;
		}
		case R.id.tv_top_bar_right: {
			Intent intent = new Intent(TodayLeavesActivity.this, ChooseStudentActivity.class);
			intent.putExtra("mode", ChooseStudentActivity.Mode.CHOOSE_CONTACT);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		ViewUtils.hideKeyboard(TodayLeavesActivity.this);
		super.onBackPressed();
	}
	
	/**
	 * 标记所有与假条有关的推送消息为已读
	 */
	private void markLeaveNotificationsRead() {
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance();
			Dao dao = helper.getDao(Notification.class);
			UpdateBuilder builder = dao.updateBuilder();
			Where stmt = builder.where();
			// Only rows matching all five conditions are updated. They must be for this client and
			// user, have class_id equal to the displayed class id or 0, be of type
			// student_leave_message, and still be unread.
			stmt.and(stmt.eq("app_id", AppConfig.getInstance().getClientId()), 
					stmt.eq("current_user_id", Common.getInstance().getCurrentUserId()), 
					stmt.or(stmt.eq("class_id", classId), stmt.eq("class_id", 0)), 
					stmt.eq("type", "student_leave_message"),
					stmt.eq("read_status", false));
			// One update sets read_status to true on every matching row.
			builder.updateColumnValue("read_status", true);
			// A SQLException is caught and nothing further is done, so the screen still opens.
			builder.update();
		} catch (SQLException e) {
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
