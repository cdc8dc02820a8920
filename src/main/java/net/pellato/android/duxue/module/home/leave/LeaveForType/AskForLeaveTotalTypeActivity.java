/*
 * Lets the user pick a top-level leave type and then moves on to the next leave screen. On
 * creation it reads the mode extra, stores itself in the static instance and builds an empty list.
 * It then requests every leave type with caching on. Both the cached and the fresh response
 * replace allLeaveTypes and show only the entries whose parent id is 0, sorted by display order. A
 * tap opens DiseaseTypeActivity for id 126, or CreateStudentLeaveActivity for any other id, and
 * forwards the mode. The static instance lets later screens close this one, and onDestroy clears
 * it.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.StudentsShowStudentLeaveTypeRequest;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse.LeaveType;
import net.pellato.android.duxue.module.home.leave.adapter.LeaveTypeAdapter;

/**
 * 请假记录类型选择
 */
public class AskForLeaveTotalTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Static handle to the live screen, set in onCreate. AskForLeaveTypeHurtActivity calls finish
	 * on it after a leave is created.
	 */
	public static AskForLeaveTotalTypeActivity instance;
	
	private LoadMoreListView listView;
	private Mode mode;
	
	/**
	 * allLeaveTypes holds every type from the response, while leaveTypes holds only the
	 * parent-id-0 subset that the list shows. The subset is cleared and refilled in place before
	 * notifyDataSetChanged, so the adapter keeps its list.
	 */
	ArrayList<LeaveType> allLeaveTypes;
	List<LeaveType> leaveTypes;
	LeaveTypeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_show_leave_type);
		
		// The mode can be null if the extra is absent. It is only forwarded and compared with
		// TEACHER.
		mode = (Mode) getIntent().getSerializableExtra("mode");
		instance = this;
		initViews();
		// This must run after initViews, because the response handlers write into the lists and
		// the adapter created there.
		requestLeaveTypes();
	}
	
	private void initViews() {
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		listView = (LoadMoreListView) findViewById(R.id.lmlv_leave_type);
		allLeaveTypes = new ArrayList<LeaveType>();
		leaveTypes = new ArrayList<LeaveType>();
		adapter = new LeaveTypeAdapter(this, leaveTypes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	
	/**
	 * 请求假条类型列表
	 */
	private void requestLeaveTypes(){
		
		StudentsShowStudentLeaveTypeRequest request = new StudentsShowStudentLeaveTypeRequest(
				new ResponseListener<StudentsShowLeaveTypeResponse>() {
					@Override
					public void onSuccess(StudentsShowLeaveTypeResponse response) {
						handleRefreshedLeaveTypes(response);
					}
					
					@Override
					public void onCache(StudentsShowLeaveTypeResponse response) {
						// A cached response fills the list first. A later onSuccess replaces it
						// with the same steps.
						handleLeaveTypes(response);
					}
					
					@Override
					public void onError(VolleyError error) {
						// If the server sent an error text it is shown; otherwise the generic
						// network message is shown.
						if (error instanceof CustomError) {
							CustomError customError = (CustomError) error;
							if (customError != null && customError.getResponse() != null 
									&& customError.getResponse().getError() != null 
									&& !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
								Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onStart() {
						ProgressDialog.getInstance().show(AskForLeaveTotalTypeActivity.this, R.string.progressing);
					}
					
					@Override
					public void onFinish2() {
						ProgressDialog.getInstance().dismiss();
					}
					
					public void handleLeaveTypes(StudentsShowLeaveTypeResponse response){
						if (response != null && response.getLeaveTypes() != null) {
							allLeaveTypes.clear();
							allLeaveTypes.addAll(response.getLeaveTypes());
							leaveTypes.clear();
							leaveTypes.addAll(getChildTypes(0));
							adapter.notifyDataSetChanged();
						}
					}
					
					public void handleRefreshedLeaveTypes(StudentsShowLeaveTypeResponse response){
						if (response != null && response.getLeaveTypes() != null) {
							allLeaveTypes.clear();
							allLeaveTypes.addAll(response.getLeaveTypes());
							leaveTypes.clear();
							leaveTypes.addAll(getChildTypes(0));
							adapter.notifyDataSetChanged();
						}
					}
				});
		// Caching is enabled so that onCache can show the last list before the network answers.
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}
	
	/**
	 * Returns the types whose parent id equals parentId, in ascending display order. It returns an
	 * empty list when none match. For example, children with display orders 3, 1 and 2 come back
	 * ordered 1, 2, 3.
	 */
	final List<LeaveType> getChildTypes(int parentId){
		List<LeaveType> childs = new ArrayList<LeaveType>();
		if (allLeaveTypes != null) {
			for (LeaveType parent : allLeaveTypes) {
				if (parent.getParentId() == parentId) {
					childs.add(parent);
				}
			}
		}
		
		Collections.sort(childs,new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareDisplayOrder((LeaveType) o1, (LeaveType) o2);
			}

			public int compareDisplayOrder(LeaveType leaveType1,
					LeaveType leaveType2) {
				return leaveType1.getDisplayOrder() - leaveType2.getDisplayOrder();
			}
		});
		
		return childs;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent;

		// Id 126 goes to DiseaseTypeActivity, and the full list goes with it so that screen can
		// find the children. Every other id opens CreateStudentLeaveActivity directly.
		switch (leaveTypes.get(position).getId()) {
		case 126:
			intent = new Intent(AskForLeaveTotalTypeActivity.this,
					DiseaseTypeActivity.class);
			intent.putExtra("leave_types", allLeaveTypes);
			intent.putExtra("leave_type", leaveTypes.get(position));
			break;
			
		default:
			intent = new Intent(AskForLeaveTotalTypeActivity.this,
					CreateStudentLeaveActivity.class);
			intent.putExtra("leave_type", leaveTypes.get(position));
			break;
		}
		// The mode is always forwarded. The student id is added only in TEACHER mode and defaults
		// to 0 when the extra is absent.
		intent.putExtra("mode", mode);
		if(mode == Mode.TEACHER){
			Logger.d(getIntent().getIntExtra("student_id", 0)+"", new Object[0]);
			intent.putExtra("student_id", getIntent().getIntExtra("student_id", 0));
		}
		startActivity(intent);
		
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points at this screen, so a newer instance is
		// not lost.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so any click closes the screen.
		finish();
	}
	
	public enum Mode{
		TEACHER,STUDENT
	}
}
