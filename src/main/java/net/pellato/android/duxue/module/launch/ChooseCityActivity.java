/*
 * Lets the user pick a city from a letter-sorted, searchable list and either returns it over
 * EventBus or, in school-checking mode, opens the saved school or a school list for it. Both city
 * lists hold one shared header entry for the located city, then saved school rows, then sorted
 * cities; resetCityList rebuilds that prefix and callers append cities after it. Cities come from
 * the launching intent or a cached network request, and the header is filled from the intent or an
 * AMap location callback. initViews must run before initData, which uses listView.
 */
package net.pellato.android.duxue.module.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.SideBar;
import com.renvenia.sort.SideBar.OnTouchingLetterChangedListener;
import com.renvenia.ui.activity.SchoolIntroduceActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.SchoolShowCitiesRequest;
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse.School;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse.Location;
import net.pellato.android.duxue.module.launch.adapter.ChooseCityListAdapter;

public class ChooseCityActivity extends BaseActivity implements OnClickListener,
    AMapLocationListener {

  /**
   * Area number marking the header while no city is known yet; tapping the header then only shows
   * a wait message.
   */
  private static final int LOCATING = -1;
  /**
   * Area number the header takes once a city name is known, from the intent or from location; it
   * is not a real area number, so a tap must look the name up in allCities.
   */
  private static final int CURRENT_CITY = -2;
  /**
   * Set in onCreate and cleared in onDestroy only while it still refers to the same activity, so
   * destroying an older instance does not wipe a newer one.
   */
  public static ChooseCityActivity instance;
  static final String TAG = ChooseCityActivity.class.getSimpleName();
  /**
   * Holds the header, school rows and every loaded city; filterCities searches this list without
   * changing it.
   */
  ArrayList<Location> allCities;
  /**
   * The list the adapter shows; position 0 is the header, the same object as allCities index 0, so
   * updating one updates both.
   */
  ArrayList<Location> displayedCities;
  ListView listView;
  ChooseCityListAdapter adapter;
  List<School> schools;
  EditText searchView;
  ImageView clearButton;
  boolean isCheckSchool = false;
  boolean isLoading = false;
  private TextView dialogText;
  private CharacterParser characterParser;
  private PinyinComparatorCity comparator;
  private SideBar sideBar;
  private String currentCity;
  
  private LocationManagerProxy locationManager;

  OnTouchingLetterChangedListener letterListener =
      new OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
          // Only the first character of the touched letter is used; -1 means no row has that
          // section, so the list stays where it is.
          int position = adapter.getPositionForSection(s.charAt(0));
          if (position != -1) {
            listView.setSelection(position);
          }
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_choose_province);
    instance = this;
    // When true, taps open school screens instead of returning the city, and saved schools are
    // listed under the header.
    isCheckSchool = getIntent().getBooleanExtra("is_check_school", false);
    initViews();
    initData();
  }
  
  private void initViews(){
    sideBar = (SideBar) findViewById(R.id.sidrbar);
    dialogText = (TextView) findViewById(R.id.dialog);
    sideBar.setTextView(dialogText);
    sideBar.setOnTouchingLetterChangedListener(letterListener);
    findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    
    clearButton = (ImageView) findViewById(R.id.close);
    clearButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        searchView.setText("");
      }
    });
    listView = (ListView) findViewById(R.id.country_lvcountry);
    
    searchView = (EditText) findViewById(R.id.searchView);
    searchView.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable arg0) {

      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
          int arg3) {

      }

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // The clear button follows the raw text while filtering uses the trimmed text, so typing
        // only spaces shows the button but lists every city.
        if (searchView.getText().toString().equals("")) {
          clearButton.setVisibility(View.INVISIBLE);
        } else {
          clearButton.setVisibility(View.VISIBLE);
        }
        filterCities(searchView.getText().toString().trim());
      }
    });
  }
  
  private void initData(){
    comparator = new PinyinComparatorCity();
    characterParser = CharacterParser.getInstance();
    allCities = new ArrayList<Location>();
    displayedCities = new ArrayList<Location>();
    // This header entry stays at index 0 of both lists through every reset; it is never passed to
    // sortCities, so its "-" letter is left as is.
    Location location = new SchoolShowCitiesResponse().new Location();
    location.setAreaName(getString(R.string.getting_location));
    location.setAreaNumber(LOCATING);
    location.setScreenPingYing("-");
    displayedCities.add(location);
    allCities.add(location);
    adapter = new ChooseCityListAdapter(this, displayedCities);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {

        Location location = displayedCities.get(position);
        // Row 0 is the header: while locating it only shows a message; otherwise its name is
        // looked up in allCities keeping the last match, so a located city that exists in the list
        // becomes that city's real entry.
        if (position == 0) {
          if (location.getAreaNumber() == LOCATING) {
            Toast.makeText(getApplicationContext(), R.string.wait_for_getting_location,
                Toast.LENGTH_SHORT).show();
            return;
          } else {
            // Resolve the located city to its entry in the full city list
            for (Location l : allCities) {
              if (l.getAreaName().equals(location.getAreaName())) {
                location = l;
              }
            }
            // The lookup also matches the header itself, so if no loaded city has the located name
            // the area number is still CURRENT_CITY and the tap is refused.
            if (location.getAreaNumber() == CURRENT_CITY) {
              Toast.makeText(getApplicationContext(), R.string.there_is_no_city,
                  Toast.LENGTH_SHORT).show();
              return;
            }
          }
        }
        if (isCheckSchool) {
          // School rows have type 1 and sit at positions 1 to n right after the header, in the
          // same order as schools, so position - 1 picks the matching school; filtering keeps them
          // there because resetCityList re-adds them.
          if (location.getType() == 1) {
            Intent intent =
                new Intent(ChooseCityActivity.this, SchoolIntroduceActivity.class);
            intent.putExtra("chosen_school", schools.get(position - 1));
            startActivity(intent);
          } else {
            Intent intent =
                new Intent(ChooseCityActivity.this, ChooseSchoolActivity.class);
            intent.putExtra("area_number", location.getAreaNumber());
            intent.putExtra("is_check_school", true);
            startActivity(intent);
          }
        } else {
          // Any other row, including a resolved header, is posted to Location subscribers before
          // the screen closes.
          EventBus.getDefault().post(location);
          finish();
        }
      }
    });
    Intent intent = getIntent();
    // A passed-in city list skips the network request; sorting twice is harmless because
    // sortCities keeps a letter that is already set.
    if(intent.hasExtra("city_list") && intent.getSerializableExtra("city_list") != null){
      resetCityList(allCities);
      resetCityList(displayedCities);
      allCities.addAll(sortCities((ArrayList<Location>) intent.getSerializableExtra("city_list")));
      displayedCities.addAll(sortCities((ArrayList<Location>) intent.getSerializableExtra("city_list")));
      adapter.notifyDataSetChanged();
    }else{
      loadCities();
    }
    // A known current city fills the header directly and no location request is made; otherwise
    // the header shows the locating text until onLocationChanged replaces it.
    if(intent.hasExtra("current_city") && intent.getStringExtra("current_city") != null){
      currentCity = intent.getStringExtra("current_city");
      location.setAreaName(currentCity);
      location.setAreaNumber(CURRENT_CITY);
    }else{
      startLocation();
    }
    
  }
  
  private void startLocation(){
    locationManager = LocationManagerProxy.getInstance(this);
    locationManager.setGpsEnable(false);
    // Uses network-based location only, since GPS is turned off above; results arrive in
    // onLocationChanged(AMapLocation).
    locationManager.requestLocationData("lbs", -1L, -1.0F, this);
  }
  
  /**
   * Rewrites each entry's ScreenPingYing to a single grouping letter and sets type 0, then sorts
   * the given list in place and returns it. For example a spelling "beijing" becomes "B", while a
   * spelling starting with a digit gets "#". Collections.sort is stable, so cities with the same
   * letter keep their incoming order.
   */
  private List<Location> sortCities(List<Location> cities){
    for (int i = 0; i < cities.size(); i++) {
      Location location = cities.get(i);
      // A missing letter is computed from the area name's spelling.
      if (TextUtils.isEmpty(location.getScreenPingYing())) {
        location.setScreenPingYing(characterParser.getSpelling(location.getAreaName()));
      }
      String pinyin = location.getScreenPingYing().substring(0, 1)
          .toUpperCase();
      if (pinyin.matches("[A-Z]")) {
        location.setScreenPingYing(pinyin.toUpperCase());
      } else {
        location.setScreenPingYing("#");
      }
      location.setType(0);
    }
    Collections.sort(cities, comparator);
    return cities;
  }

  public void loadCities() {
    LogUtil.e(TAG, "getData");
    // isLoading is set in onStart and cleared in onFinish2, so only one request runs at a time.
    if(isLoading){
      return;
    }
    SchoolShowCitiesRequest request = new SchoolShowCitiesRequest(
        new ResponseListener() {

          @Override
          public void onSuccess(Object response) {
            handleResponse((SchoolShowCitiesResponse) response);
          }

          @Override
          public void onCache(Object response) {
            handleCacheResponse((SchoolShowCitiesResponse) response);
          }

          @Override
          public void onStart() {
            isLoading = true;
            LogUtil.e(TAG, "start");
          }

          // Cached and fresh responses rebuild both lists the same way, so a cached result can
          // show first and be replaced when the network answer arrives; a null response or null
          // city list leaves the current lists unchanged.
          public void handleCacheResponse(SchoolShowCitiesResponse response) {
            LogUtil.e(TAG, "onCacheResponse");
            boolean success = response != null && response.getCitys() != null;
            if (success) {
              resetCityList(allCities);
              resetCityList(displayedCities);
              allCities.addAll(sortCities(response.getCitys()));
              displayedCities.addAll(sortCities(response.getCitys()));
              adapter.notifyDataSetChanged();
            }
          }

          public void handleResponse(SchoolShowCitiesResponse response) {
            LogUtil.e(TAG, "onResponse");
            boolean success = response != null && response.getCitys() != null;
            if (success) {
              resetCityList(allCities);
              resetCityList(displayedCities);
              allCities.addAll(sortCities(response.getCitys()));
              displayedCities.addAll(sortCities(response.getCitys()));
              adapter.notifyDataSetChanged();
                
            }

          }

          @Override
          public void onError(VolleyError error) {
            LogUtil.e(TAG, "onErrorResponse");
            // CustomError carries the server's own error message; any other failure shows a
            // generic network message.
            if (error instanceof CustomError) {
              InterfaceResponse errorResponse = ((CustomError) error).getResponse();
              Toast.makeText(MyApplication.getInstance(),
                  errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                  Toast.LENGTH_SHORT).show();
            }
          }

          @Override
          public void onFinish2() {
            LogUtil.e(TAG, "onFinish");
            ProgressDialog.getInstance().dismiss();
            isLoading = false;
          }
        });
    // Lets Volley store the response so it can be reused by later requests.
    request.setShouldCache(true);
    // Dismissed in onFinish2.
    ProgressDialog.getInstance().show(this, R.string.progressing);
    VolleyUtil.addRequest(request, TAG);
  }

  /**
   * Re-reads schools from the "chosen_school" preference JSON on each call, or uses an empty list
   * if none is saved, and in school-checking mode turns each into a "*" row of type 1 named after
   * the school; otherwise it returns an empty list while still refreshing schools.
   */
  private List<Location> buildSchoolLocations() {
    JsonUtil<School> json = new JsonUtil<School>();
    String schoolString = PreferencesUtil.getString("chosen_school");
    if(schoolString != null){
      schools = json.parseList(schoolString, School.class.getName());  
    }else{
      schools = new ArrayList<School>();
    }
    
    List<Location> locations = new ArrayList<Location>();
    if (isCheckSchool) {
      for (School school : schools) {
        Location selectedCity = new SchoolShowCitiesResponse().new Location();
        selectedCity.setScreenPingYing("*");
        selectedCity.setType(1);
        selectedCity.setAreaNumber(1);
        selectedCity.setAreaName(school.getSchoolName());
        locations.add(selectedCity);
      }
    }
    return locations;
  }

  /**
   * Rebuilds displayedCities from the header and school rows, then adds cities from allCities
   * whose name contains the key, skipping index 0 and type 1 rows because the reset already added
   * them. An empty key matches every city, since contains("") is true.
   */
  private void filterCities(String key) {
    resetCityList(this.displayedCities);
    for (int i = 0; i < allCities.size(); i++) {
      Location location = allCities.get(i);
      if (i != 0 && location.getType() != 1) {
        if (location.getAreaName().contains(key)) {
          displayedCities.add(location);
        }
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Keeps only element 0, so the list must not be empty; initData adds the header before any call.
   * School rows are re-read and appended after it.
   */
  private void resetCityList(List<Location> cities) {
    Location firstCity = cities.get(0);
    cities.clear();
    cities.add(firstCity);
    cities.addAll(buildSchoolLocations());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_top_bar_back:
        ViewUtils.hideSoftKeyboard(this);
        finish();
        break;
      default:
        break;
    }
  }
  
  /**
   * The platform location callbacks are required by the listener interface but do nothing; only
   * the AMap callback below updates the header.
   */
  @Override
  public void onLocationChanged(android.location.Location location) {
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
  public void onLocationChanged(AMapLocation location) {
    if (location != null) {
      // Logs the error code and message on every non-null result, including successful ones with
      // code 0.
      LogUtil.e(TAG, "onLocationChanged error: " + location.getAMapException().getErrorCode() + location.getAMapException().getErrorMessage());
    }
    // Only an error code of 0 with a non-empty city updates the header; otherwise it keeps showing
    // the locating text and header taps keep asking the user to wait.
    if (location != null && location.getAMapException().getErrorCode() == 0) {
      if(!TextUtils.isEmpty(location.getCity())){
        currentCity = location.getCity();
        displayedCities.get(0).setAreaName(currentCity);
        displayedCities.get(0).setAreaNumber(CURRENT_CITY);
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Works even when location was never started, as with a current_city extra, because of the null
   * check.
   */
  private void stopLocation() {
    if (locationManager != null) {
      locationManager.removeUpdates((AMapLocationListener) this);
      locationManager.destroy();
    }
    locationManager = null;
  }

  /**
   * Entries marked "@" sort first and entries marked "#" sort last.
   */
  public class PinyinComparatorCity implements Comparator<Location> {

    @Override
    public int compare(Location lhs, Location rhs) {
      return compareLocations(lhs, rhs);
    }

    public int compareLocations(Location lhs, Location rhs) {
      int result = 0;
      // Equal letters return 0, so same-letter cities keep their order; "A" against "#" takes the
      // second branch and returns -1, and "B" against "C" falls to the string comparison and gives
      // a negative number.
      if (lhs.getScreenPingYing().equals(rhs.getScreenPingYing())) {
        result = 0;
      } else if (lhs.getScreenPingYing().equals("@")
          || rhs.getScreenPingYing().equals("#")) {
        result = -1;
      } else if (lhs.getScreenPingYing().equals("#")
          || rhs.getScreenPingYing().equals("@")) {
        result = 1;
      } else {
        result = lhs.getScreenPingYing().compareTo(rhs.getScreenPingYing());
      }
      return result;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopLocation();
    if (instance == this) {
      instance = null;
    }
  }
}
