/*
 * Lists the classes of one school and hands the tapped class back to the screen that opened it.
 * The school id arrives as the "school_id" extra, and loadClasses sends one cached Volley request
 * for that school's classes. A cached copy is drawn by showClasses and a fresh network answer by
 * showClassesOrToast; both replace the classes field and the list adapter together. Tapping a row
 * sends that row's class back as the result and closes the screen, and the back arrow closes it
 * with no result.
 */
package net.pellato.android.duxue.module.launch.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.AppShowSchoolClassesRequest;
import net.pellato.android.duxue.entity.response.AppShowSchoolClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

public class ChooseSchoolClassActivity extends BaseActivity implements View.OnClickListener {

	ListView classListView;
	private View emptyView;
	/**
	 * Row positions index into this list, so it is only ever replaced together with the adapter
	 * that displays it.
	 */
	List<TeachersShowTeacherClassesResponse.Clazz> classes;

    private String schoolId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_register_choose_classes);
		initViews();
        readIntent();
	}

	private void initViews() {
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		classListView = (ListView) findViewById(R.id.lv_choose_classes);
		classListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The empty view shows while no adapter is set or the adapter has no rows, so it covers
		// both the loading wait and a school with no classes.
		emptyView = findViewById(R.id.empty);
		classListView.setEmptyView(emptyView);
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Only the tapped class is returned, as a Serializable under the "classes" key
				// with RESULT_OK. A caller that used startActivityForResult receives it.
				intent.putExtra("classes", (Serializable)classes.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

    /**
     * This runs after initViews because the request callbacks write to classListView.
     */
    private void readIntent() {
        schoolId = getIntent().getStringExtra("school_id");
        loadClasses();
    }

    private void loadClasses() {
        final AppShowSchoolClassesRequest appShowSchoolClassesRequest = new AppShowSchoolClassesRequest(schoolId, new ResponseListener<AppShowSchoolClassesResponse>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(AppShowSchoolClassesResponse appShowSchoolClassesResponse) {
				showClassesOrToast(appShowSchoolClassesResponse);
			}

			@Override
			public void onError(VolleyError volleyError) {
				// A CustomError that carries a non-empty server message shows that message. Every
				// other failure, including a CustomError without text, falls through to the
				// generic internet_error toast.
				if (volleyError instanceof CustomError) {
					CustomError customError = (CustomError) volleyError;
					if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null) {
						if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
							Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

			@Override
			public void onCache(AppShowSchoolClassesResponse appShowSchoolClassesResponse) {
				showClasses(appShowSchoolClassesResponse);
			}

			@Override
			public void onFinish2() {

			}

			// Used for the cached copy. A missing or empty cached list changes nothing and shows
			// no message, so the list is left for the network answer to fill.
			public void showClasses(AppShowSchoolClassesResponse appShowSchoolClassesResponse) {
				if (appShowSchoolClassesResponse == null || appShowSchoolClassesResponse.getSchoolClasses() == null || appShowSchoolClassesResponse.getSchoolClasses().size() == 0) {
                    return;
				}
				classes = appShowSchoolClassesResponse.getSchoolClasses();
				ClassesListAdapter classesListAdapter = new ClassesListAdapter(ChooseSchoolClassActivity.this, R.layout.item_lv_choose_classes, R.id.ctv_title, classes);
				classListView.setAdapter(classesListAdapter);
			}

			// Used for the network answer. A missing response or list shows get_classes_fail. An
			// empty list is still installed, so the empty view appears.
			public void showClassesOrToast(AppShowSchoolClassesResponse appShowSchoolClassesResponse) {
				if (appShowSchoolClassesResponse == null || appShowSchoolClassesResponse.getSchoolClasses() == null) {
					Toast.makeText(ChooseSchoolClassActivity.this, R.string.get_classes_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				classes = appShowSchoolClassesResponse.getSchoolClasses();
				ClassesListAdapter classesListAdapter = new ClassesListAdapter(ChooseSchoolClassActivity.this, R.layout.item_lv_choose_classes, R.id.ctv_title, classes);
				classListView.setAdapter(classesListAdapter);
			}



		});
        // Caching is switched on so that a stored answer can also arrive through onCache, next to
        // the network one.
        appShowSchoolClassesRequest.setShouldCache(true);
        VolleyUtil.addRequest(appShowSchoolClassesRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_top_bar_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Item ids equal row positions and are reported as stable, so the list view's id-based state
	 * is keyed by position.
	 */
	public class ClassesListAdapter extends ArrayAdapter<TeachersShowTeacherClassesResponse.Clazz> {

		public ClassesListAdapter(Context context, int resource, int textViewResourceId, List<TeachersShowTeacherClassesResponse.Clazz> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}


}
