/*
 * Collects a city and a school for registration, then forwards them to the next step according to
 * the "mode" extra. The city comes from a network location fix matched against the loaded city
 * list, from an EventBus city event, or, when completing or updating info, from the passed "info".
 * The school comes back from ChooseSchoolActivity, and its app id is then decrypted on a
 * background thread into actualAppId. The commit button is blocked until city, school and
 * decryption are all ready. onCreate registers with EventBus and starts location updates, and
 * onDestroy undoes both.
 */
package net.pellato.android.duxue.module.launch.register;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.CompanyArea;
import net.pellato.android.duxue.entity.request.SchoolShowCitiesRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;
import net.pellato.android.duxue.module.launch.ChooseSchoolActivity;
import net.pellato.android.duxue.module.launch.register.teacher.RegisterTeacherConfirmCodeActivity;

public class RegisterChoseClassActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    public static final int MODE_STUDENT = 0;
    public static final int MODE_COMPLETE_INFO = 1;
    public static final int MODE_UPDATE_INFO = 2;
    public static final int MODE_TEACHER = 3;

    /**
     * Overwritten in initFromMode by the "mode" extra, which becomes -1 when the extra is missing.
     * No case in initFromMode matches -1, and the commit switch sends it to its default branch.
     */
    private int mode = MODE_STUDENT;
    private TextView titleView;
    private TextView commitButton;
    private TextView schoolView;
    private TextView cityView;
    /**
     * Set by a location match, by a city event, or from the passed info. Choosing a school
     * requires it.
     */
    private SchoolShowCitiesResponse.Location chosenCity;
    AppShowCitySchoolsResponse.School chosenSchool;
	/**
	 * Decrypted school app id. It is written by the background thread in startSchoolDecrypt, or
	 * taken as is when the returned school already carries an actual app id.
	 */
	String actualAppId;
	final String TAG = RegisterChoseClassActivity.class.getSimpleName();
	/**
	 * Gate for commit. It is reset when a new school arrives and set to true only after
	 * actualAppId has been assigned.
	 */
	boolean appIdDecrypted = false;
    private String mobile;
    private int auditId;
	private LocationManagerProxy locationManager;
	/**
	 * City name from the last successful location fix. It is matched by exact name against the
	 * loaded cities.
	 */
	private String currentCity;
	/**
	 * Once true, matchCityFromLocation stops changing chosenCity, so a late location fix cannot
	 * override a city the user picked or one taken from the passed info.
	 */
	private boolean cityChosenByUser = false;

    /**
     * Only the complete and update modes fill this from the intent. Commit in those modes edits it
     * and passes it on.
     */
    private OauthAccessTokenResponse.Info info;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_parents_register);
        EventBus.getDefault().register(this);
		initViews();
        // Runs after initViews because it writes to the title, commit, city and school views.
        initFromMode();
		startLocation();
        loadCities();
	}

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		cityView = (TextView) findViewById(R.id.tv_choose_city);
		cityView.setOnClickListener(this);
		schoolView = (TextView) findViewById(R.id.tv_choose_school);
		schoolView.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.btn_commit_class);
        commitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_top_bar_title);
    }

    ArrayList<SchoolShowCitiesResponse.Location> cities;

    private void initFromMode() {
        cities = new ArrayList<>();
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", -1);
        switch (mode) {
            case MODE_STUDENT:
                break;
            case MODE_TEACHER:
                titleView.setText(R.string.register_teacher);
                commitButton.setText(R.string.register_teacher_commit);
                break;
            case MODE_COMPLETE_INFO:
            case MODE_UPDATE_INFO:
                mobile = intent.getStringExtra("mobile");
                auditId = intent.getIntExtra("audit_id", 0);
                info = (OauthAccessTokenResponse.Info) intent.getSerializableExtra("info");
                // Rebuilds the stored area as a city entry. The passed info must carry both a
                // company area and a school, since their getters are read here and below without a
                // check.
                chosenCity = new SchoolShowCitiesResponse().new Location();
                chosenCity.setType(0);
                chosenCity.setAreaName(info.getCompanyArea().getAreaName());
                chosenCity.setAreaNumber(info.getCompanyArea().getAreaNumber());
                // The stored city is the user's earlier choice, so no location fix replaces it.
                cityChosenByUser = true;
                chosenSchool = info.getSchool();
				Logger.d("mInfo.getSchool() == null: %s", info.getSchool() == null);
                if (info.getSchool()  != null) {
                    appIdDecrypted = false;
                }
                cityView.setText(chosenCity.getAreaName());
                schoolView.setText(chosenSchool.getSchoolName());
				// The stored school's app id must also be decrypted before commit, because
				// validateSelection checks appIdDecrypted.
				startSchoolDecrypt();
                break;
        }
    }

	public void loadCities() {
		LogUtil.e(TAG, "getData");
        final SchoolShowCitiesRequest schoolShowCitiesRequest = new SchoolShowCitiesRequest(new ResponseListener<SchoolShowCitiesResponse>() {

			@Override
			public void onStart() {
				LogUtil.e(TAG, "start");
			}

			@Override
			public void onSuccess(SchoolShowCitiesResponse schoolShowCitiesResponse) {
				LogUtil.e(TAG, "onResponse");
				// Both a fresh and a cached answer replace the whole list and retry the location
				// match. A null response or null list keeps the previous list.
				boolean notEmpty = schoolShowCitiesResponse != null && schoolShowCitiesResponse.getCitys() != null;
				if (notEmpty) {
					cities.clear();
					cities.addAll(schoolShowCitiesResponse.getCitys());
                    matchCityFromLocation();
				}

			}

			@Override
			public void onError(VolleyError volleyError) {
				LogUtil.e(TAG, "onErrorResponse");
				if (volleyError instanceof CustomError) {
					InterfaceResponse interfaceResponse = ((CustomError) volleyError).getResponse();
					// A CustomError shows the server's error text. Any other failure shows
					// internet_error.
					Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

            @Override
            public void onCache(SchoolShowCitiesResponse schoolShowCitiesResponse) {
                LogUtil.e(TAG, "onCacheResponse");
                boolean notEmpty = schoolShowCitiesResponse != null && schoolShowCitiesResponse.getCitys() != null;
                if (notEmpty) {
                    cities.clear();
                    cities.addAll(schoolShowCitiesResponse.getCitys());
                    matchCityFromLocation();
                }
            }

            @Override
			public void onFinish2() {
				LogUtil.e(TAG, "onFinish");
			}
		});
        schoolShowCitiesRequest.setShouldCache(true);
        VolleyUtil.addRequest(schoolShowCitiesRequest, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.tv_choose_city:
				Intent intent = new Intent(this, ChooseCityActivity.class);
				// The city list and the located city are passed only when known. This screen reads
				// no result from the chooser, and a chosen city reaches it through
				// onEventMainThread.
				if (!cities.isEmpty()) intent.putExtra("city_list", cities);
				if (currentCity != null) intent.putExtra("current_city", currentCity);
				startActivity(intent);
				break;
            case R.id.tv_choose_school:
                if (chosenCity == null) {
                    Toast.makeText(getApplicationContext(), R.string.please_choose_city_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent1 = new Intent(this, ChooseSchoolActivity.class);
                intent1.putExtra("area_number", chosenCity.getAreaNumber());
                // The mode is read again from the intent, so the school chooser gets -1 when the
                // extra was missing, as this screen does.
                intent1.putExtra("mode", getIntent().getIntExtra("mode", -1));
				intent1.putExtra("chosen_city", chosenCity);
                startActivityForResult(intent1, CHOOSE_SCHOOL_REQ_CODE);
                break;
            case R.id.btn_commit_class:
                switch (mode) {
                    case MODE_STUDENT:
                        // validateSelection returns true when something is missing, so the click
                        // stops after its toast.
                        if (validateSelection()) return;
                        openActivityWithBundle(RegisterConfirmCodeActivity.class, buildInfoBundle());
                        break;
                    case MODE_TEACHER:
                        if (validateSelection()) return;
						// A school whose isAuth value is 1 cannot be used for teacher
						// registration. The user stays on this screen with a toast.
						if (chosenSchool.getIsAuth() == 1) {
							showToastResId(R.string.school_can_not_reg);
							break;
						}
						Bundle bundle = new Bundle();
						bundle.putString("app_id", actualAppId);
                        openActivityWithBundle(RegisterTeacherConfirmCodeActivity.class, bundle);
                        break;
                    case MODE_COMPLETE_INFO:
                    case MODE_UPDATE_INFO:
                    default:
                        if (validateSelection()) return;
                        Intent intent2 = new Intent(this, RegisterCompleteActivity.class);
                        intent2.putExtra("mode", mode);
                        // This runs before info.setSchool, while info still holds the previous
                        // school. If the app id changed, the old class is dropped so that a class
                        // from another school is not sent on. TextUtils.equals treats two null ids
                        // as equal.
                        if (!TextUtils.equals(chosenSchool.getAppId(), info.getSchool().getAppId())) {
                            info.setSchoolClass(null);
                        }
                        chosenSchool.setActualAppId(actualAppId);
                        info.setSchool(chosenSchool);
                        CompanyArea chosenArea = new CompanyArea();
                        chosenArea.setAreaName(chosenCity.getAreaName());
                        chosenArea.setAreaNumber(chosenCity.getAreaNumber());
                        info.setCompanyArea(chosenArea);
                        intent2.putExtra("info", info);
                        intent2.putExtra("mobile", mobile);
                        intent2.putExtra("audit_id", auditId);
                        startActivity(intent2);
                        break;
                }
                break;
			case R.id.tv_choose_class:
				if (chosenSchool == null) {
					Toast.makeText(getApplicationContext(), R.string.please_choose_school_first, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!appIdDecrypted) {
					Toast.makeText(getApplicationContext(), R.string.get_decryption_now, Toast.LENGTH_SHORT).show();
					return;
				}
                if (chosenCity == null) {
                    Toast.makeText(getApplicationContext(), R.string.please_choose_city_first, Toast.LENGTH_SHORT).show();
                    return;
                }
				Intent chooseClass = new Intent(this, ChooseSchoolClassActivity.class);
                chooseClass.putExtra("school_id", actualAppId);
				startActivityForResult(chooseClass, CHOOSE_SCHOOL_CLASS_REQ_CODE);
				break;
		}
	}

    /**
     * Builds a fresh info from the choice for the student path. It holds only the area name and
     * number plus the school's app id, name and actual app id.
     */
    private Bundle buildInfoBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        OauthAccessTokenResponse.Info info = new OauthAccessTokenResponse().new Info();
        CompanyArea companyArea = new CompanyArea();
        companyArea.setAreaName(chosenCity.getAreaName());
        companyArea.setAreaNumber(chosenCity.getAreaNumber());
        info.setCompanyArea(companyArea);
        AppShowCitySchoolsResponse.School school = new AppShowCitySchoolsResponse().new School();
        school.setAppId(chosenSchool.getAppId());
        school.setSchoolName(chosenSchool.getSchoolName());
		school.setActualAppId(actualAppId);
        info.setSchool(school);
        bundle.putSerializable("info", info);
        return bundle;
    }

    // 返回 true 表示选择尚不完整，并提示第一个缺少的项
    private boolean validateSelection() {
        // The checks run in the order city, school, decryption. A school picked moments ago whose
        // background decryption is still running is therefore reported as get_decryption_now.
        boolean incomplete = true;
        if (chosenCity == null) {
            showToastResId(R.string.please_choose_city_first);
        } else if (chosenSchool == null) {
            showToastResId(R.string.please_choose_school_first);
        } else if (!appIdDecrypted) {
            showToastResId(R.string.get_decryption_now);
        } else {
            incomplete = false;
        }
		return incomplete;
    }

	private void placeHolder() {
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            //data从子活动里传
            switch (requestCode) {
                case CHOOSE_SCHOOL_REQ_CODE:
                    if (data.hasExtra("chosen_school") && data.getSerializableExtra("chosen_school") != null) {
                        // Cleared before the new school is stored, so commit waits until this
                        // school's id is ready.
                        appIdDecrypted = false;
                        AppShowCitySchoolsResponse.School school = (AppShowCitySchoolsResponse.School) data.getSerializableExtra("chosen_school");
                        chosenSchool = school;
						// A school with no app id but an actual app id is used directly and needs
						// no decryption. Otherwise the encrypted app id is decrypted in the
						// background.
						if (school.getAppId() == null && school.getActualAppId() != null) {
							actualAppId = school.getActualAppId();
							appIdDecrypted = true;
						} else {
							startSchoolDecrypt();
						}
						schoolView.setText(chosenSchool.getSchoolName());
                    }
                    break;
                case CHOOSE_SCHOOL_CLASS_REQ_CODE:
                    break;
            }
        }
    }

    @Subscribe public void onEventMainThread(SchoolShowCitiesResponse.Location city) {
        // Switching to a city with a different area number clears the school, since the school
        // belonged to the old city. When no city was chosen before, nothing is cleared.
        if (chosenCity != null && city != null && city.getAreaNumber() != chosenCity.getAreaNumber()) {
            chosenSchool = null;
            schoolView.setText("");
        }
        chosenCity = city;
        // From now on, location matches no longer override the city.
        cityChosenByUser = true;
        cityView.setText(chosenCity.getAreaName());// 显示所选的城市
    }

    private static final int CHOOSE_SCHOOL_REQ_CODE = 22223;
    private static final int CHOOSE_SCHOOL_CLASS_REQ_CODE = 22229;
	/**
	 * Decrypts the current chosenSchool's app id off the main thread. actualAppId is assigned
	 * before appIdDecrypted is set, so commit stays blocked until the id has been written.
	 */
	private void startSchoolDecrypt() {
		new Thread() {
			public void run() {
				actualAppId = AesCrypt.decrypt("YOUR_AES_KEY", chosenSchool.getAppId());
				appIdDecrypted = true;
			}
		}.start();
	}

	@Override
    protected void onDestroy() {
		// Balances the register call in onCreate, so the destroyed screen no longer receives city
		// events.
		EventBus.getDefault().unregister(this);
		stopLocation();
        super.onDestroy();
    }


	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The error code and message are logged for every non-null fix, including successful ones.
		if (amapLocation != null) LogUtil.e(TAG, "onLocationChanged error: " + amapLocation.getAMapException().getErrorCode() + amapLocation.getAMapException().getErrorMessage());
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			String location = amapLocation.getCity();
			if (!TextUtils.isEmpty(location)) {
				currentCity = location;
				matchCityFromLocation();
			}
		}
	}

	/**
	 * Does nothing until both the city list and currentCity are known, or once the user has
	 * picked a city. It is called from both sides, so their arrival order does not matter.
	 */
	final void matchCityFromLocation() {
		if (!cityChosenByUser && !cities.isEmpty() && currentCity != null) {
			// Names are compared exactly, and the loop does not break, so the last matching entry
			// wins. If no entry matches and no city was set before, there_is_no_city is shown.
			for (SchoolShowCitiesResponse.Location location : cities) {
				if (location.getAreaName().equals(currentCity)) chosenCity = location;
			}
			if (chosenCity == null) {
				showToastResId(R.string.there_is_no_city);
			} else {
				cityView.setText(chosenCity.getAreaName());
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	private void startLocation() {
		locationManager = LocationManagerProxy.getInstance((Activity) this);
		// GPS is turned off, so only the "lbs" provider below supplies a fix.
		locationManager.setGpsEnable(false);
// 参数依次为：定位provider、时间间隔、距离间隔、定位监听者
		locationManager.requestLocationData("lbs", -1, -1, this);
	}

	private void stopLocation() {
		// The null check lets this run when location was never started.
		if (locationManager != null) {
			locationManager.removeUpdates((AMapLocationListener) this);
			locationManager.destroy();
		}
		// Clearing the field makes a second call do nothing.
		locationManager = null;
	}
}
