/*
 * A first-run screen where the user picks a city and a school, or skips choosing, before the main
 * screen opens. On create it restores a saved city from preferences, starts a one-shot network
 * location if none is saved, and always requests the city list. matchCity joins the located city
 * name with that list once both have arrived. City and school picks come back from the picker
 * activities through onActivityResult. Tapping look-around runs GetAccessConfigTask, which
 * resolves the app id and secret, uses a cached access config or fetches one, and then
 * saveConfigAndEnterMain copies the config into AppConfig and replaces the task stack with
 * MainActivity.
 */
package net.pellato.android.duxue.module.launch;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.JsonUtil;

import java.util.Collection;
import java.util.Iterator;

import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.CompanyArea;
import net.pellato.android.duxue.entity.request.AppShowSchoolCitiesRequest;
import net.pellato.android.duxue.entity.request.InterfaceRequest;
import net.pellato.android.duxue.entity.request.OauthAccessConfigRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;
import net.pellato.android.duxue.entity.response.AppShowSchoolCitiesResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * @Description 用户选择配置
 */
public class InitActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Used both as the log tag and as the tag that every Volley request from this screen is added
     * under.
     */
    private static final String TAG = InitActivity.class.getSimpleName();

    /**
     * Set only by startLocation and released by stopLocation; stays null when a saved city was
     * restored.
     */
    private LocationManagerProxy locationManager;

    private RelativeLayout chooseCityLayout, chooseSchoolLayout;
    private TextView cityText, schoolText, lookAroundText;

    /**
     * City list from requestSchoolCities, filled by whichever of onCache or onSuccess fires; null
     * until then.
     */
    private Collection<CompanyArea> companyAreas;
    /**
     * City name from a successful location fix; matchCity needs it together with companyAreas.
     */
    private String locatedCityName;

    /**
     * Current city: restored from preferences, matched from location, or picked in
     * ChooseCityActivity. Once it is non-null, matchCity no longer replaces it.
     */
    private CompanyArea chosenArea;
    /**
     * Null until a school is picked or look-around fills it with fixed credentials;
     * buildAccessConfigRequest fills its actual id and secret when they are empty.
     */
    private AppShowCitySchoolsResponse.School chosenSchool;//这个school里带了App_id 和 App_secret.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that layout inflation sees the chosen theme.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_init);

        // Views are bound first because initData may write cityText.
        initViews();
        initData();
    }

    private void initViews() {
        chooseCityLayout = (RelativeLayout) findViewById(R.id.rl_choose_city);
        chooseSchoolLayout = (RelativeLayout) findViewById(R.id.rl_choose_school);
        cityText = (TextView) findViewById(R.id.tv_choose_city_content);
        schoolText = (TextView) findViewById(R.id.tv_choose_school_content);
        lookAroundText = (TextView) findViewById(R.id.tv_look_around);

        chooseCityLayout.setOnClickListener(this);
        chooseSchoolLayout.setOnClickListener(this);
        lookAroundText.setOnClickListener(this);
    }

    private void initData() {
        //从缓存中读取之前选择的城市
        String json = PreferencesUtil.getString("companyarea");
        // An empty preference means no city was saved by an earlier entry into a school; otherwise
        // the JSON written in onClick is parsed back.
        if (!TextUtils.isEmpty(json)) {
            chosenArea = (CompanyArea) new JsonUtil<CompanyArea>().fromJson(json, CompanyArea.class.getName());
        }

        // A restored area with an empty name counts as missing, so the location is started and
        // matchCity can fill it in later.
        if (chosenArea == null || TextUtils.isEmpty(chosenArea.getAreaName())) {
            //缓存找不到城市时，定位当前城市
            startLocation();
        } else {
            cityText.setText(chosenArea.getAreaName());
        }

        // Sent whether or not a city was restored; when one was, the chosenArea guard in matchCity
        // leaves it untouched.
        requestSchoolCities();
    }

    private void startLocation() {
        locationManager = LocationManagerProxy.getInstance((Activity) this);

        // With GPS off, only the network provider named in the next call is used.
        locationManager.setGpsEnable(false);
        // 网络定位，间隔为-1时只定位一次
        locationManager.requestLocationData("lbs", -1L, -1.0F, this);
    }


    /**
     * The request is built off the main thread because it may decrypt, and it is sent from
     * onPostExecute. The dialog shown in onPreExecute is dismissed in onFinish2 or in
     * saveConfigAndEnterMain.
     */
    private class GetAccessConfigTask extends AsyncTask<String, Void, InterfaceRequest> {
        @Override
        protected InterfaceRequest doInBackground(String... params) {
            return buildAccessConfigRequest(params);
        }

        @Override
        protected void onPostExecute(InterfaceRequest request) {
            // A null request, from a missing school or a cached config, sends nothing.
            sendRequest(request);
        }

        @Override
        protected void onPreExecute() {
            ProgressDialog.getInstance().show(InitActivity.this, R.string.getting_data);
        }

        protected void sendRequest(InterfaceRequest request) {
            if (request != null) {
                VolleyUtil.addRequest(request, TAG);
            }
        }

        /**
         * 获取access_config
         */
        protected InterfaceRequest buildAccessConfigRequest(String... params) {
            OauthAccessConfigRequest request = null;
            // With no school there are no credentials, so no request is built.
            if (chosenSchool == null) {
                return request;
            }

            String appId;
            String appSecret;

            // When both plain values are present (look-around sets them directly), decryption is
            // skipped; if either is empty, both are decrypted from the stored encrypted fields.
            if (!TextUtils.isEmpty(chosenSchool.getActualAppId()) && !TextUtils.isEmpty(chosenSchool.getActualAppSecret())) {
                LogUtil.e(TAG, "mSchool.getActualAppId(): " + chosenSchool.getActualAppId());

                appId = chosenSchool.getActualAppId();
                appSecret = chosenSchool.getActualAppSecret();

            } else {
                LogUtil.e(TAG, "mSchool.getAppId(): " + chosenSchool.getAppId());

                // 学校的App ID和App Secret是加密的，需先解密
                appId = AesCrypt.decrypt("Cy920Fe1d", chosenSchool.getAppId());
                appSecret = AesCrypt.decrypt("Cy920Fe1d", chosenSchool.getAppSecret());

                // Written back so a later run skips decryption and AccessConfigResponseListener
                // can read the plain values.
                chosenSchool.setActualAppId(appId);
                chosenSchool.setActualAppSecret(appSecret);
            }

            LogUtil.e(TAG, "appId: " + appId);

            // Per-app cache key; AccessConfigResponseListener.onSuccess stores under the same key,
            // e.g. appId "abc" gives "access_config_new_abc".
            String url = "access_config_new_" + appId;

            AccessConfig config = (AccessConfig) CacheUtil.get(url, AccessConfig.class);
            if (config == null) {
                request = new OauthAccessConfigRequest(appId, appSecret, new AccessConfigResponseListener());
                request.setShouldCache(false);
            } else {
                // With a cached config the main screen is entered at once, and the null request
                // left in place makes sendRequest do nothing.
                saveConfigAndEnterMain(appId, appSecret);
            }

            return request;
        }
    }

    private class AccessConfigResponseListener implements ResponseListener<AccessConfig> {
        @Override
        public void onSuccess(AccessConfig response) {
            // Stored before saveConfigAndEnterMain because that method reads the config from
            // AppConfig, not from a parameter.
            AppConfig.getInstance().setAccessConfig(response);

            // The plain id and secret were set by buildAccessConfigRequest before the request was
            // created; they also form the cache key.
            if(chosenSchool != null
                    && chosenSchool.getActualAppId() != null
                    && chosenSchool.getActualAppSecret() != null){
                CacheUtil.put("access_config_new_" + chosenSchool.getActualAppId(), response);
                saveConfigAndEnterMain(chosenSchool.getActualAppId(), chosenSchool.getActualAppSecret());
            }
        }

        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the parsed server response, whose error text is shown; any
            // other Volley error shows the generic network message.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError)error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCache(AccessConfig cacheResponse) {
            LogUtil.e(TAG, "onCacheResponse: " + cacheResponse);
        }

        @Override
        public void onFinish2() {
            // onFinish2 dismisses the dialog after both success and error.
            ProgressDialog.getInstance().dismiss();
        }
    }

    /**
     * Copies the plain credentials and the current access config into AppConfig, then leaves for
     * the main screen.
     */
    private void saveConfigAndEnterMain(String appId, String appSecret){
        AppConfig.getInstance().setClientId(appId);
        AppConfig.getInstance().setClientSecret(appSecret);

        AccessConfig config = AppConfig.getInstance().getAccessConfig();
        String domain = config.getDomain();
        if (!domain.endsWith("/")) {
            domain = domain + "/";
        }
        AppConfig.getInstance().setDomain(domain);
        AppConfig.getInstance().setConfigVersion(config.getConfigVersion());

        // With an IM section whose server name is "chat", the suffixes become "@chat" and
        // "@dxconference.chat"; without one, both are left as they were.
        if(config.getIm() != null) {
            AppConfig.getInstance().setImSuffix("@" + config.getIm().getServerName());
            AppConfig.getInstance().setConferenceSuffix("@" + "dxconference." + config.getIm().getServerName());
        }
        // Dismissed here as well, because the cached-config path gets no network callback that
        // would close the dialog.
        ProgressDialog.getInstance().dismiss();
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so Back in
        // MainActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        InitActivity.this.finish();
    }

    private void stopLocation() {
        // removeUpdates comes before destroy; clearing the field afterward makes a second call do
        // nothing.
        if (locationManager != null) {
            locationManager.removeUpdates((AMapLocationListener) this);
            locationManager.destroy();
        }
        locationManager = null;
    }



    /**
     * Loads the city list that matchCity searches for the located city name.
     */
    public void requestSchoolCities() {
        AppShowSchoolCitiesRequest request = new AppShowSchoolCitiesRequest(new AppShowSchoolCitiesResponseListener());
        // With caching on, onCache and then onSuccess may both fire, so matchCity can run
        // twice. The chosenArea guard makes the second run a no-op.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private class AppShowSchoolCitiesResponseListener implements ResponseListener<AppShowSchoolCitiesResponse> {
        @Override
        public void onSuccess(AppShowSchoolCitiesResponse response) {
            // Replaces any list already set by onCache, then retries the match with the fresh
            // data.
            companyAreas = response.getCompanyAreas();

            LogUtil.e(TAG, "response.getResult().getUpdateTime()" + response.getUpdateTime());
            LogUtil.e(TAG, "response.getResult().getCompanyAreas().size()" + response.getCompanyAreas().size());
            matchCity();
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError)error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCache(AppShowSchoolCitiesResponse cacheResponse) {
            LogUtil.e(TAG, "onCacheResponse: " + cacheResponse);
            companyAreas = cacheResponse.getCompanyAreas();
            // A cached list allows a match before the network reply arrives.
            matchCity();
        }

        @Override
        public void onFinish2() {

        }
    }

    @Override
    public void onClick(View v) {
        // The request codes used here must match the cases in onActivityResult.
        switch (v.getId()) {
            case R.id.rl_choose_city:
                Intent intent = new Intent(this, ChooseCityActivity.class);
            startActivityForResult(intent, 22222);
            break;
            case R.id.rl_choose_school:
         // The school picker is scoped by the city's area number, so a city is required first.
         if(chosenArea == null){
             Toast.makeText(getApplicationContext(), R.string.please_choose_city_first, Toast.LENGTH_SHORT)
                     .show();
         }else {
             Intent intent2 = new Intent(this, ChooseSchoolActivity.class);
             intent2.putExtra("area_number", chosenArea.getAreaNumber());
             startActivityForResult(intent2, 22223);
         }
            break;
            case R.id.tv_look_around:
                //未选择学校时点击『随处看看』，使用『产品中心』的APP ID和APP KEY；
                //否则进入所选的学校，并保存所选城市
                if(chosenSchool == null){
                    // School is an inner class, so an enclosing response instance is needed to
                    // create one.
                    chosenSchool = new AppShowCitySchoolsResponse().new School();
                    chosenSchool.setActualAppId("YOUR_APP_ID");
                    chosenSchool.setActualAppSecret("YOUR_APP_SECRET");
                    // Records which mode was used; the look-around path also saves no city, so the
                    // next launch falls back to location.
                    PreferencesUtil.putBoolean("is_look_around", true);
                    LogUtil.e(TAG, "mSchool == null");
                }else{
                    PreferencesUtil.putBoolean("is_look_around", false);
                    // This JSON is what initData reads back on the next launch.
                    PreferencesUtil.putString("companyarea", new JsonUtil<CompanyArea>().toJson(chosenArea));
                }

                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                GetAccessConfigTask accessConfigTask = new GetAccessConfigTask();
                accessConfigTask.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Not used; fixes are handled by the AMapLocation overload below.
     */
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

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LogUtil.e(TAG, "onLocationChanged"
                + " aMapLocation == null: " + (aMapLocation == null)
                + " , getErrorCode(): "
                + (aMapLocation == null ? null : aMapLocation.getAMapException().getErrorCode()));

        // Only an error code of 0 is treated as a usable fix; a null location or any other code is
        // ignored.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {

            LogUtil.e(TAG, "aMapLocation.getCity(): " + aMapLocation.getCity() + aMapLocation.getAddress());

            // A fix without a city name cannot match any area, so matchCity is not called.
            if(!TextUtils.isEmpty(aMapLocation.getCity())){
                locatedCityName = aMapLocation.getCity();
                matchCity();
            }
        }
    }

    private void matchCity() {
        LogUtil.e(TAG, "matchCity()");
        // Runs from three callbacks in any order; the match happens only when both the list and
        // the located name are present and no city is chosen yet.
        if (chosenArea == null && companyAreas != null && companyAreas.size() > 0
                && !TextUtils.isEmpty(locatedCityName)) {
            Iterator<CompanyArea> iterator = companyAreas.iterator();
            while (iterator.hasNext()) {
                CompanyArea next = iterator.next();
                // Exact string equality: the located name must equal an area name character for
                // character.
                if (next.getAreaName().equals(locatedCityName)) {
                    cityText.setText(next.getAreaName());
                    this.chosenArea = next;
                    return;
                }
            }
            //定位到的城市不在列表中
            cityText.setText("请选择城市");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends location updates that a one-shot request may still hold registered.
        stopLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or a missing result Intent leaves the current choices unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode){
                case 22222:
                    if(data.hasExtra("chosen_city")
                            && data.getSerializableExtra("chosen_city") != null){
                        CompanyArea companyArea = (CompanyArea) data.getSerializableExtra("chosen_city");

                        //如果选的城市和之前不同，则清空已选学校
                        if(chosenArea == null || chosenArea.getAreaNumber() != companyArea.getAreaNumber()){
                            chosenSchool = null;
                            schoolText.setText(ThemeUtils.resolveThemeAttr(this, R.attr.pleaseChooseSchoolString).string);
                            lookAroundText.setText(R.string.look_look);
                        }
                        this.chosenArea = companyArea;
                        cityText.setText(companyArea.getAreaName());
                    }
                    break;
                case 22223:
                    if(data.hasExtra("chosen_school")
                            && data.getSerializableExtra("chosen_school") != null){
                        // Picking a school turns the look-around action into entering that school,
                        // as the relabel below shows.
                        this.chosenSchool = (AppShowCitySchoolsResponse.School) data.getSerializableExtra("chosen_school");
                        schoolText.setText(chosenSchool.getSchoolName());
                        lookAroundText.setText(ThemeUtils.resolveThemeAttr(this, R.attr.enterSchoolString).string);
                    }
                    break;
            }
        }
    }
}
