/*
 * A form for a leave whose type was chosen earlier. The user picks one or more child types in
 * ChooseSymptomActivity, types a place, and picks a start and an end time. The chosen child types
 * come back as an EventBus LeaveTypeBuffer, which fills selectedTypes and the label. The screen
 * registers with EventBus in onCreate and unregisters in onDestroy. Pressing the right top-bar
 * button validates the input and sends a ClassesCreateStudentLeaveRequest, with different
 * arguments in student and teacher mode. On success it posts a leaves record through EventBus and
 * closes itself and AskForLeaveTotalTypeActivity.instance; on error it shows a toast and closes
 * itself.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.ui.view.date.TimePicker;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ClassesCreateStudentLeaveRequest;
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse.LeaveType;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity.Mode;
import net.pellato.android.duxue.module.home.leave.bean.LeaveTypeBuffer;

public class AskForLeaveTypeHurtActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The same object as this screen, used as the context for starting ChooseSymptomActivity and
	 * for showing the progress dialog.
	 */
	private Activity hostActivity;
	/**
	 * Read from the leave_types extra. It is used only to find the children of selectedLeaveType.
	 */
	private ArrayList<LeaveType> leaveTypes;  //网络请求的全部类型
	private LeaveType selectedLeaveType;      //选择的父类型
	
	private TextView hurtTypeView; //显示已选择的子类型
    private EditText placeEdit; //受伤地点
	/**
	 * Replaced as a whole by showSelectedTypes on each matching event. While it is empty,
	 * submission is refused.
	 */
	private ArrayList<LeaveType> selectedTypes; //已选择的类型
	/**
	 * Captured when the user submits. It is sent both as its own request field and as the start of
	 * the reason.
	 */
	private String placeText;
	private Mode mode;
	
	/**
	 * Both times are seconds since the epoch as int. A value of 0 means not picked yet.
	 */
	int startTime;   //请假开始时间戳
	int endTime;      //请假结束时间
	DatePicker datePicker;
	TimePicker timePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_leave_hurt_type);
		
		// Registers before anything can post, so a returned selection is not missed.
		EventBus.getDefault().register(this);
		mode = (Mode) getIntent().getSerializableExtra("mode");
		leaveTypes = (ArrayList<LeaveType>) getIntent().getSerializableExtra("leave_types");
		selectedLeaveType = (LeaveType) getIntent().getSerializableExtra("leave_type");
		hostActivity = AskForLeaveTypeHurtActivity.this;
		selectedTypes = new ArrayList<LeaveType>();
		initViews();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initViews(){
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		
		hurtTypeView = (TextView) findViewById(R.id.tv_is_hurt_type);
		hurtTypeView.setOnClickListener(this);
		((TextView)findViewById(R.id.tv_start_time)).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_end_time)).setOnClickListener(this);
		findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
		placeEdit = (EditText) findViewById(R.id.et_place);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
			
		case R.id.tv_top_bar_right:
			/**
			 * 校验输入后提交假条
			 */
			placeText = placeEdit.getText().toString();
			String hurtType = hurtTypeView.getText().toString();
			// Checks run in order: the types, then the place, then the times. The first failure
			// shows a toast and nothing is sent. For example, a start of 1000 and an end of 1000
			// is rejected because start is not less than end.
			if (selectedTypes.size() == 0) {
				Toast.makeText(MyApplication.getInstance(), R.string.please_make_sure_hurt_type, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(placeText)) {
				Toast.makeText(MyApplication.getInstance(), R.string.please_input_hurt_part, Toast.LENGTH_SHORT).show();
			} else if (startTime>=endTime || startTime==0 || endTime==0) {
				Toast.makeText(MyApplication.getInstance(), R.string.please_choose_leave_time, Toast.LENGTH_SHORT).show();
			} else {
				// The reason is the place, a space, then the type label. For example, place P with
				// label "A、B" gives "P A、B".
				String reason = placeText + " " + hurtType;
				submitLeave(joinSelectedTypeIds(), hurtType, reason, startTime, endTime);
				
			}
			break;
			
		case R.id.tv_start_time:
			// The second argument tells the picker which field to fill: 0 fills startTime and 1
			// fills endTime.
			showDateTimePicker((TextView) v, 0);
			break;
			
		case R.id.tv_end_time:
			showDateTimePicker((TextView) v, 1);
			break;
			
		case R.id.tv_is_hurt_type:
			Intent intent = new Intent(hostActivity, ChooseSymptomActivity.class);
			// Only the children of the chosen parent type are sent. onEventMainThread accepts only
			// buffers whose type is 3, the same value passed here as mode.
			intent.putExtra("leave_types", getChildTypes(selectedLeaveType.getId()));
			intent.putExtra("leave_type", selectedLeaveType);
			intent.putExtra("mode", 3);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 提交假条
	 */
	private void submitLeave(String typeData, String typeName, String reason, int startTime, int endTime){
		ClassesCreateStudentLeaveRequest request;
		// In student mode the first argument is the selected type id. In teacher mode the student
		// id from the intent comes first, and the other arguments move one position later.
		if (mode == Mode.STUDENT) {
			request = new ClassesCreateStudentLeaveRequest(
					String.valueOf(selectedLeaveType.getId()),
					typeData, 
					typeName, 
					null, 
					null, 
					Integer.parseInt(NormalUtil.getCurrentUserId()), 
					reason, 
					startTime, 
					endTime, 
					null, 
					0,
					0, 
					0, 
					null,
					placeText, 
					null, 
					null, 
					new AppUsersCreateStudentLeaveResponseListener());
		} else {
			int studentId = getIntent().getIntExtra("student_id", 0);
			request = new ClassesCreateStudentLeaveRequest(
					String.valueOf(studentId),
					String.valueOf(selectedLeaveType.getId()),
					typeData, 
					typeName, 
					null, 
					null, 
					Integer.parseInt(NormalUtil.getCurrentUserId()), 
					reason, 
					startTime, 
					endTime, 
					null, 
					0, 
					0, 
					0, 
					null,
					placeText, 
					null, 
					null, 
					new AppUsersCreateStudentLeaveResponseListener());
		}
		// A submission is never cached, so each press sends a new request.
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}
	
	@Subscribe
	public void onEventMainThread(LeaveTypeBuffer leaveTypeBuffer){
		// Buffers of other types are ignored. A matching buffer updates both the label and
		// selectedTypes.
		if (leaveTypeBuffer.getType() == 3) {
			hurtTypeView.setText(showSelectedTypes(leaveTypeBuffer.getLeaveTypes()));
		}
	}
	
	/**
	 * 选择时间
	 */
	private void showDateTimePicker(final TextView textView, final int type){
		
		// The keyboard is hidden first so that it does not cover the dialog.
		ViewUtils.hideKeyboard(placeEdit);
		final Dialog dialog = new Dialog(AskForLeaveTypeHurtActivity.this,R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		
		// The pickers open at the current date and time. The hours are limited to 8 through 18.
		// The minute picker gets the minute divided by ten, so minute 37 gives 3.
		final Calendar calendar = Calendar.getInstance();
		datePicker.getYearPicker().setValue(calendar.get(Calendar.YEAR));
		datePicker.getMonthPicker().setValue(calendar.get(Calendar.MONTH));
		datePicker.getDayPicker().setValue(calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24Hour(true);
		timePicker.getHourPicker().setMinValue(8);
		timePicker.getHourPicker().setMaxValue(18);
		timePicker.getHourPicker().setValue(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.getMinPicker().setValue(calendar.get(Calendar.MINUTE)/10);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Year, month, day, hour and minute come from the pickers; the seconds are cleared,
				// so two picks of the same minute are equal.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.YEAR, datePicker.getYear());
				calendar.set(Calendar.MONTH, datePicker.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
				calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
				calendar.set(Calendar.MINUTE, timePicker.getMinute());
				Date date = calendar.getTime();
				switch (type) {
				case 0:
					// Milliseconds are divided by 1000 and cast to int. For example, 12345678 ms
					// becomes 12345.
					startTime = (int)(date.getTime()/1000);
					break;
				case 1:
					endTime = (int)(date.getTime()/1000);
					break;
				default:
					break;
				}
				// The tapped label shows the picked time, whichever field was set.
				textView.setText(TimeUtil.formatDateTime(date));
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * 筛选指定父类型下的子类型
	 */
	private ArrayList<LeaveType> getChildTypes(int parentId){
		// Returns the types whose parent id matches, in list order and unsorted. It returns an
		// empty list if leaveTypes is null.
		ArrayList<LeaveType> childs = new ArrayList<LeaveType>();
		if (leaveTypes != null) {
			for (LeaveType parent : leaveTypes) {
				if (parent.getParentId() == parentId) {
					childs.add(parent);
				}
			}
		}
		
		return childs;
	}
	
	/**
	 * 遍历已选择的类型,拼接类型 id 字符串
	 */
	private String joinSelectedTypeIds(){
		// Joins the ids with commas and drops the trailing comma. For example, ids 5 and 7 give
		// "5,7", and an empty selection gives "".
		StringBuffer stringBuffer = new StringBuffer();
		for (LeaveType leaveType : selectedTypes) {
			stringBuffer.append(leaveType.getId());
			stringBuffer.append(",");
		}
		if (stringBuffer.length() > 0) {
			stringBuffer.delete(stringBuffer.length()-1, stringBuffer.length());
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Replaces selectedTypes with the given list, then joins the names with "、". For example,
	 * names A and B give "A、B".
	 */
	private String showSelectedTypes(List<LeaveType> leaveTypes){
		StringBuilder stringBuilder = new StringBuilder();
		selectedTypes.clear();
		selectedTypes.addAll(leaveTypes);
		for (LeaveType leaveType : leaveTypes) {
			stringBuilder.append(leaveType.getName());
			stringBuilder.append("、");
		}
		if (stringBuilder.length() > 0) {
			stringBuilder.delete(stringBuilder.length()-1, stringBuilder.length());
		}
		return stringBuilder.toString();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters so that a closed screen receives no further events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private class AppUsersCreateStudentLeaveResponseListener implements ResponseListener<ClassesCreateStudentLeaveResponse>{

		@Override
		public void onSuccess(ClassesCreateStudentLeaveResponse response) {
			
			// Nothing happens unless the response carries a studentleave. The posted record copies
			// its date line, reason and status, and uses the displayed type label as the type
			// data.
			if (response != null && response.getStudentleave() != null) {

				ClassesCreateStudentLeaveResponse.StudentLeave ms = response.getStudentleave();
				UsersShowMyLeavesResponse.leaves studentLeave = new UsersShowMyLeavesResponse().new leaves();
				studentLeave.setDateLine(ms.getDateLine());
				studentLeave.setReason(ms.getReason());
				studentLeave.setStatus(ms.getStatus());
				studentLeave.setTypeData(hurtTypeView.getText().toString());
							
				//通知请假状态界面刷新显示状态
				EventBus.getDefault().post(studentLeave);
				
				//完成请假成功后关闭所有请假相关的界面
				if (AskForLeaveTotalTypeActivity.instance != null) AskForLeaveTotalTypeActivity.instance.finish();
				AskForLeaveTypeHurtActivity.this.finish();
			}
			
		}

		@Override
		public void onError(VolleyError error) {
			// Shows the server's error text for a CustomError, or the generic network message
			// otherwise. The screen closes in either case.
			if (error instanceof CustomError) {
				InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
				Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
			
			AskForLeaveTypeHurtActivity.this.finish();
		}

		@Override
		public void onStart() {
			// The progress dialog stays up from onStart until onFinish2 dismisses it.
			ProgressDialog.getInstance().show(hostActivity, R.string.progressing);
		}

		@Override
		public void onCache(ClassesCreateStudentLeaveResponse response) {
			
			if(!response.getStudentleave().toString().isEmpty() && response.toString().isEmpty()){
			}
			
		}
		
		@Override
		public void onFinish2() {
			ProgressDialog.getInstance().dismiss();
		}
		
	}
}
