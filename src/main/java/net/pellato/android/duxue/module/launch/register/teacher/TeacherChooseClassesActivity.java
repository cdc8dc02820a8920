/*
 * Lets a teacher pick one class from a server-loaded list and start a join request for it.
 * initView wires the views and gives the adapter the same schoolClassAudits list, then calls
 * loadClasses, whose Volley listener refills that list in place and switches between the list,
 * hint and empty views. Tapping a status-10 row checks it and clears every other entry. Submit
 * sends the first checked entry's index, id and name to JoinClassCheckActivity under request code
 * 1, and onActivityResult uses the returned index to set that row to status 0 and uncheck it.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.SchoolClassAudit;
import net.pellato.android.duxue.entity.request.UsersShowSchoolClassAuditRequest;
import net.pellato.android.duxue.entity.response.UsersShowSchoolClassAuditResponse;
import net.pellato.android.duxue.module.launch.register.teacher.adapter.TeacherChooseClassesAdapter;

public class TeacherChooseClassesActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView;
	private ListView classListView ;
	View hintLayout;
	View noClassView;
	View haveClassLayout;
	/**
	 * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned,
	 * and each change is followed by notifyDataSetChanged.
	 */
	ArrayList<SchoolClassAudit> schoolClassAudits;
	TeacherChooseClassesAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_choose_classes);
		initView();
	}


	private void initView() {
		titleView = (TextView) findViewById(R.id.tv_top_bar_title);
		noClassView = findViewById(R.id.tv_no_class);
		hintLayout = findViewById(R.id.ll_hint);
		haveClassLayout = findViewById(R.id.ll_have_class);
		// Created before the adapter at the next steps because the adapter keeps this exact
		// reference.
		schoolClassAudits = new ArrayList<>();
		classListView = (ListView) findViewById(R.id.lv_choose_classess);
		adapter = new TeacherChooseClassesAdapter(this, schoolClassAudits);
		classListView.setAdapter(adapter);
		int resId = ThemeUtils.resolveThemeAttr(this,R.attr.highlightedTextColor).resourceId;
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SchoolClassAudit sca = adapter.getAudit(position);
				// Only status 10 rows are selectable; taps on any other row leave the check flags
				// unchanged but still refresh the list.
				if(sca.getStatus()==10){
					// Tapping the row that is already checked does nothing, so a selection can be
					// moved but not cleared. For example, with rows 0 to 2 and row 1 checked,
					// tapping row 2 leaves the flags false, false, true.
					if(!sca.isCheck()){
						for(int i=0;i<schoolClassAudits.size();i++){
							if(position==i){
								schoolClassAudits.get(i).setCheck(true);
							}else{
								schoolClassAudits.get(i).setCheck(false);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.tv_not_find).setOnClickListener(this);
		findViewById(R.id.tv_apply_record).setOnClickListener(this);
		findViewById(R.id.iv_top_bar_right).setOnClickListener(this);
		findViewById(R.id.iv_top_right).setOnClickListener(this);
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		hintLayout.setOnClickListener(this);
	    Intent intentInfo=getIntent();
	    // The title text comes from the caller's "title" extra.
	    String classname=intentInfo.getStringExtra("title");
	    titleView.setText(classname);
	    
		loadClasses();
	}
	
	private void loadClasses() {
		// The request is keyed by the client id held in AppConfig.
		UsersShowSchoolClassAuditRequest request = new UsersShowSchoolClassAuditRequest(AppConfig.getInstance().getClientId(), new ResponseListener() {

			@Override
			public void onSuccess(Object o) {
				UsersShowSchoolClassAuditResponse response = (UsersShowSchoolClassAuditResponse) o;
				showClassesOrEmpty(response);
			}

			@Override
			public void onCache(Object o) {
				UsersShowSchoolClassAuditResponse response = (UsersShowSchoolClassAuditResponse) o;
				// The cached path uses showClasses, which shows the list layout but leaves the
				// hint and empty views as they are and ignores a null response.
				showClasses(response);
			}

			@Override
			public void onStart() {
				
			}

			public void showClasses(UsersShowSchoolClassAuditResponse response) {
				haveClassLayout.setVisibility(View.VISIBLE);
				if(response!=null&&response.getSchoolClassAudits()!=null){
					schoolClassAudits.clear();
					schoolClassAudits.addAll(response.getSchoolClassAudits());
					adapter.notifyDataSetChanged();
				}
			}
			
			// A null response or a null list hides the list and shows the hint and empty views. An
			// empty but non-null list still shows the list layout, with no rows.
			public void showClassesOrEmpty(UsersShowSchoolClassAuditResponse response) {
				if(response!=null&&response.getSchoolClassAudits()!=null){
					haveClassLayout.setVisibility(View.VISIBLE);
					hintLayout.setVisibility(View.GONE);
					noClassView.setVisibility(View.GONE);
					schoolClassAudits.clear();
					schoolClassAudits.addAll(response.getSchoolClassAudits());
					adapter.notifyDataSetChanged();
				}else{
					haveClassLayout.setVisibility(View.GONE);
					hintLayout.setVisibility(View.VISIBLE);
					noClassView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(VolleyError e) {
				// A CustomError with a non-empty server message shows that message; any other
				// failure is logged and shows the generic internet_error text.
				if (e instanceof CustomError) {
					CustomError ce = (CustomError) e;
					if (ce != null && ce.getResponse() != null
							&& ce.getResponse().getError() != null
							&& !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
						Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
					} else {
						LogUtil.e("error", "getUserClassInfo");
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					LogUtil.e("error", "getUserClassInfo");
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish2() {
				// Closes the shared ProgressDialog singleton when the request finishes.
				ProgressDialog.getInstance().dismiss();
			}

		});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.tv_submit:
				// -1 means nothing is chosen; the loop keeps the first checked entry it finds.
				int position=-1;
				for(int i=0;i<schoolClassAudits.size();i++){
					if(schoolClassAudits.get(i).isCheck()){
						position=i;
						break;
					}
				}
				if(position==-1){
					showToastResId(R.string.please_choose_apply_class);
					return;
				}
				Bundle bundle = new Bundle();
				// The index travels with the request so the result can name which row to update.
				bundle.putInt("position", position);
				bundle.putInt("class_id", schoolClassAudits.get(position).getClassId());
				bundle.putString("class_name", schoolClassAudits.get(position).getClassName());
				openActivityForResultWithBundle(JoinClassCheckActivity.class, bundle, 1);
				break;
			// There is no break here: this button hides the hint, then falls through and also
			// opens CreateClassesActivity, the same as the top-bar right button.
			case R.id.iv_top_right:
				hintLayout.setVisibility(View.GONE);
			case R.id.iv_top_bar_right:
				openActivity(CreateClassesActivity.class);
				break;
			case R.id.tv_not_find:
				hintLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_apply_record:
				openActivity(ApplyRecordActivity.class);
				break;
			case R.id.ll_hint:
				hintLayout.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. resultCode is not checked, so any returned data carrying
		// a "position" other than -1 updates that row.
		switch (requestCode) {
		case 1:
			if(data!=null){
				int position = data.getIntExtra("position", -1);
				if(position!=-1){
					// Status 0 makes the row untappable for selection, and the adapter then shows
					// it with the have_send label.
					schoolClassAudits.get(position).setStatus(0);
					schoolClassAudits.get(position).setCheck(false);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
