/*
 * Collects a city and four school fields (name, email, phone, address), sends them as a create
 * request, and on success returns the chosen city and a new school object to the caller as the
 * activity result. On start it registers with EventBus, loads the city list from a cached request
 * and starts a network-only AMap location request. Both the list arriving and a location fix call
 * selectLocatedCity, which fills chosenCity only while it is still null. A city picked on
 * ChooseCityActivity comes back as an EventBus event. The list, the located city name and the
 * chosen city are the shared state between these callbacks.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.CreateMinisunRequest;
import net.pellato.android.duxue.entity.request.SchoolShowCitiesRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.CreateMinisunResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;

/**
 * Only the AMap callback does work; the platform Location callbacks the interface also requires
 * are left empty.
 */
public class RegisterAddSchoolActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so a city posted from the city picker reaches onEventMainThread;
        // onDestroy undoes this.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_add_school);

        initViews();

        // Runs after initViews because a fix calls selectLocatedCity, which reads cityList and
        // writes tvChooseCity, both set up there.
        startLocating();
    }

    private void initViews() {
        findViewById(R.id.ll_choose_city).setOnClickListener(this);

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        tvChooseCity = (TextView) findViewById(R.id.tv_choose_city);

        etSchoolName = (EditText) findViewById(R.id.et_school_name);
        etSchoolEmail = (EditText) findViewById(R.id.et_school_email);
        etSchoolPhone = (EditText) findViewById(R.id.et_school_phone);
        etSchoolAddress = (EditText) findViewById(R.id.et_school_address);

        // A caller can preset the city through the "chosen_city" extra; selectLocatedCity then
        // leaves it alone, since it only acts while chosenCity is null.
        chosenCity = (SchoolShowCitiesResponse.Location) getIntent().getSerializableExtra("chosen_city");
        if (chosenCity != null) {
            tvChooseCity.setText(chosenCity.getAreaName());
        }

        // Must exist before loadCities and any location fix, because selectLocatedCity calls
        // isEmpty on it.
        cityList = new ArrayList<>();

        loadCities();
    }

    public void loadCities() {
        LogUtil.e(TAG, "getData");
        SchoolShowCitiesRequest showCitiesRequest =
                new SchoolShowCitiesRequest(new ResponseListener() {
                    @Override
                    public void onStart() {
                        LogUtil.e(TAG, "start");
                    }

                    public void handleCacheResponse(SchoolShowCitiesResponse resp) {
                        LogUtil.e(TAG, "onCacheResponse");
                        if (resp != null && resp.getCitys() != null) {
                            // Clearing before adding means a cached result followed by the network
                            // result leaves only the network list, not both.
                            cityList.clear();
                            cityList.addAll(resp.getCitys());
                            selectLocatedCity();
                        }
                    }

                    @Override
                    public void onCache(Object resp) {
                        handleCacheResponse((SchoolShowCitiesResponse) resp);
                    }

                    public void handleResponse(SchoolShowCitiesResponse resp) {
                        LogUtil.e(TAG, "onResponse");
                        if (resp != null && resp.getCitys() != null) {
                            // Same handling as the cache path, so a match is retried once the
                            // fresh list is in.
                            cityList.clear();
                            cityList.addAll(resp.getCitys());
                            selectLocatedCity();
                        }
                    }
                    
                    @Override
                    public void onSuccess(Object resp) {
                        handleResponse((SchoolShowCitiesResponse) resp);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LogUtil.e(TAG, "onErrorResponse");
                        // A CustomError carries the server's own message, which is shown as is;
                        // any other failure shows the generic internet_error text.
                        if (error instanceof CustomError) {
                            InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(),
                                    interfaceResponse.getError().getError(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish2() {
                        LogUtil.e(TAG, "onFinish");
                    }
                });
        // With caching on, onCache can fill the list before the network answers.
        showCitiesRequest.setShouldCache(true);
        VolleyUtil.addRequest(showCitiesRequest, TAG);
    }

    EditText etSchoolName;
    private EditText etSchoolEmail;
    private EditText etSchoolPhone;
    private EditText etSchoolAddress;
    TextView tvSubmit;

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.ll_choose_city:
                bundle = new Bundle();
                // The list is only passed once loaded, and the located name only once a fix has
                // set it, so the picker may get neither key.
                if (!cityList.isEmpty()) {
                    bundle.putSerializable("city_list", cityList);
                }
                Logger.d("" + currentCity);
                if (currentCity != null) {
                    Logger.d("" + currentCity);
                    bundle.putString("current_city", currentCity);
                }
                openActivityWithBundle(ChooseCityActivity.class, bundle);
                break;
            case R.id.tv_submit:
                // Checks run in form order and stop at the first failure, showing that field's
                // hint. Only an exactly empty string fails, so a value of spaces passes.
                if (chosenCity == null) {
                    showToastResId(R.string.please_choose_city);
                    return;
                }
                if (etSchoolName.getText().toString().equals("")) {
                    showToastResId(R.string.hint_school_name);
                    return;
                }
                if (etSchoolEmail.getText().toString().equals("")) {
                    showToastResId(R.string.hint_school_email);
                    return;
                }
                if (etSchoolPhone.getText().toString().equals("")) {
                    showToastResId(R.string.hint_school_phone);
                    return;
                }
                if (etSchoolAddress.getText().toString().equals("")) {
                    showToastResId(R.string.hint_school_address);
                    return;
                }
                submitSchool();
                break;
        }
    }

    private TextView tvChooseCity;

    /**
     * The dialog is dismissed and the button re-enabled in onFinish2, and onStart disables the
     * button, so a second tap cannot send another request while one is in flight.
     */
    private void submitSchool() {
        ProgressDialog.getInstance().show(RegisterAddSchoolActivity.this, R.string.wait_for_submit);
        // The city is sent as its area number, and the field texts are read at the moment of
        // submitting, not at validation.
        CreateMinisunRequest request = new CreateMinisunRequest(chosenCity.getAreaNumber(),
                etSchoolName.getText().toString(),
                etSchoolEmail.getText().toString(),
                etSchoolPhone.getText().toString(),
                etSchoolAddress.getText().toString(),
                new ResponseListener() {
                    @Override
                    public void onStart() {
                        tvSubmit.setClickable(false);
                    }

                    public void handleCreateResponse(CreateMinisunResponse resp) {
                    }

                    @Override
                    public void onCache(Object resp) {
                        handleCreateResponse((CreateMinisunResponse) resp);
                    }

                    @Override
                    public void onSuccess(Object resp) {
                        handleCreateSuccess((CreateMinisunResponse) resp);
                    }

                    public void handleCreateSuccess(CreateMinisunResponse response) {
                        // The screen only closes when the response holds a school; otherwise
                        // onFinish2 still dismisses the dialog and the form stays open for another
                        // try.
                        if (response != null && response.getSchool() != null) {
                            AppShowCitySchoolsResponse resp = new AppShowCitySchoolsResponse();
                            // School is an inner class, so it needs an outer response instance,
                            // which exists only for this.
                            AppShowCitySchoolsResponse.School school = resp.new School();
                            school.setSchoolName(etSchoolName.getText().toString());
                            // The numeric app id becomes a string, so appId 42 is stored as "42",
                            // next to the name the user typed.
                            school.setActualAppId(String.valueOf(response.getSchool().getAppId()));
                            Intent intent = new Intent();
                            intent.putExtra("chosen_city", chosenCity);
                            intent.putExtra("chosen_school", school);
                            // The caller receives both the city and the school under the same keys
                            // this screen reads its own preset city from.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (error instanceof CustomError) {
                            CustomError customError = (CustomError) error;
                            // Falls back to the generic toast whenever any level of the error is
                            // missing or its text is empty.
                            if (customError != null && customError.getResponse() != null &&
                                    customError.getResponse().getError() != null && !TextUtils
                                    .isEmpty(customError.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(),
                                        customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        LogUtil.e("error", "createSchool");
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                        tvSubmit.setClickable(true);
                    }
                });
        // Caching is off here so a create response is never stored for a later request.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Any city posted on the bus replaces the located or passed-in one and updates the label. It
     * must not be null, because the label is read from it.
     */
    @Subscribe
    public void onEventMainThread(SchoolShowCitiesResponse.Location city) {
        if (chosenCity != null && city != null && city.getAreaNumber() != chosenCity.getAreaNumber()) {
        }
        chosenCity = city;
        tvChooseCity.setText(chosenCity.getAreaName());
    }

    ArrayList<SchoolShowCitiesResponse.Location> cityList;
    /**
     * Serves as the log tag and as the tag the city request is queued under.
     */
    final String TAG = RegisterAddSchoolActivity.class.getSimpleName();
    SchoolShowCitiesResponse.Location chosenCity;

    @Override
    protected void onDestroy() {
        // Unregisters and releases the location manager before the base class tears down.
        EventBus.getDefault().unregister(this);
        stopLocating();
        super.onDestroy();
    }

    /**
     * Name of the city from the last usable fix; null until one arrives, which keeps
     * selectLocatedCity from matching.
     */
    private String currentCity;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            LogUtil.e(TAG, "onLocationChanged error: " + amapLocation.getAMapException().getErrorCode() + amapLocation.getAMapException().getErrorMessage());
            // Only a fix with error code 0 and a non-empty city name updates currentCity; anything
            // else is just logged.
            if (amapLocation.getAMapException().getErrorCode() == 0) {
                if (!TextUtils.isEmpty(amapLocation.getCity())) {
                    currentCity = amapLocation.getCity();
                    // If the list is not loaded yet, this does nothing and the match happens when
                    // the list arrives.
                    selectLocatedCity();
                }
            }
        }
    }

    /**
     * Called both after the city list loads and after a location fix arrives, so whichever comes
     * second finds both ready. The located name must equal a listed area name exactly, and if
     * several match, the last one wins. A city already chosen (passed in or picked) is kept; with
     * no match the "no city" toast shows.
     */
    final void selectLocatedCity() {
        if (chosenCity == null && !cityList.isEmpty() && currentCity != null) {
            for (SchoolShowCitiesResponse.Location city : cityList) {
                if (city.getAreaName().equals(currentCity)) {
                    chosenCity = city;
                }
            }

            if (chosenCity == null) {
                showToastResId(R.string.there_is_no_city);
            } else {
                tvChooseCity.setText(chosenCity.getAreaName());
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

    /**
     * 开始定位
     */
    private void startLocating() {

        locationManager = LocationManagerProxy.getInstance(this);
        // GPS is off, so the fix comes from the network-based "lbs" provider, which gives a city
        // name without satellite lock.
        locationManager.setGpsEnable(false);

        //第一个参数定位provider的类型，第二个参数是定位间隔时间，第三个参数是距离戒 收到更新的距离，第四个参数是定位监听者
        locationManager.requestLocationData("lbs", -1L, -1f, this);
    }

    /**
     * 销毁定位
     */
    private void stopLocating() {
        // Guarded because the manager is null if locating never started or was already stopped.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        // Clearing the field makes a second call a no-op.
        locationManager = null;
    }

    /**
     * Created in startLocating and released in stopLocating.
     */
    private com.amap.api.location.LocationManagerProxy locationManager;

}
