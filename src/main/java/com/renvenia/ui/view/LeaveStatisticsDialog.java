/*
 * Dialog offering six period choices (today, yesterday, this and last week, this and last month)
 * for leave statistics. The views are looked up and wired only in onCreate, which runs when the
 * dialog is first shown; each period click goes to this class's onClick, which hands the clicked
 * view to the listener given at construction, while cancel only dismisses.
 */
package com.renvenia.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenia.russula.R;

public class LeaveStatisticsDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * 设置监听器
	 */
	public interface LeaveMyDialogListener {
		/**
		 * Receives the clicked view itself, so the caller tells the periods apart by its id.
		 */
		void onPeriodSelected(View v);
	}

	Context context;
	TextView todayView, yesterdayView, weekView, lastWeekView, monthView,
			lastMonthView;
	private TextView cancelView;
	/** 组件单击监听接口,用于在对话框实例中将具体的操作传出对话框类 **/
	private LeaveMyDialogListener listener;

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		listener.onPeriodSelected(v);
	}

	public LeaveStatisticsDialog(Context context, int themeResId,
			LeaveMyDialogListener listener) {
		super(context, themeResId);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_statistics);
		// Stretches the window to full width while letting its height follow the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		todayView = (TextView) findViewById(R.id.tv_today);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		yesterdayView = (TextView) findViewById(R.id.tv_yesterday);
		weekView = (TextView) findViewById(R.id.tv_week);
		lastWeekView = (TextView) findViewById(R.id.tv_last_week);
		monthView = (TextView) findViewById(R.id.tv_month);
		lastMonthView = (TextView) findViewById(R.id.tv_last_month);
		todayView.setOnClickListener(this);
		yesterdayView.setOnClickListener(this);
		weekView.setOnClickListener(this);
		lastWeekView.setOnClickListener(this);
		monthView.setOnClickListener(this);
		lastMonthView.setOnClickListener(this);
		cancelView.setOnClickListener(new LeaveStatisticsDialog$1(this));

	}

}
