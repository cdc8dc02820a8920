/*
 * Lets the user pick a point on an AMap map and save a circular fence around it, or view one saved
 * fence. The "type" intent extra sets fenceType, and each listener checks it. Modes 0 and 1 can
 * add a fence; mode 2 only draws one entry of the passed fence list. A point reaches
 * showFenceDialog in two ways: a long press is reverse-geocoded first, while a marker tap (a
 * keyword POI result, the located position or the last track point) goes straight there.
 * Confirming the dialog calls submitFence, which returns the updated rangeList to the caller and
 * finishes. currentMarker, rangeList and poiQuery are shared by these callbacks.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;
import net.pellato.android.duxue.entity.request.YunduoAddStudentRangeRequest;
import net.pellato.android.duxue.entity.response.YunduoAddStudentRangeResponse;
import net.pellato.android.duxue.entity.response.YunduoShowStudentLocusResponse;

public class AddFenceActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener,
        AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    /**
     * The MapView gets each lifecycle call this activity receives (create, resume, pause, save
     * state, destroy). aMap is the controller taken from it once in onCreate.
     */
    private MapView mapView;
    private AMap aMap;

    /**
     * Teaching hint. Only mode 0 shows it, and most user actions hide it again.
     */
    private View hintView;
    private LinearLayout searchLayout;

    /**
     * 右上角查找按钮
     */
    private View rightButton;

    /**
     * 四个主界面相关View
     */
    private LinearLayout mainMenuLayout, trackLayout, fenceMenuLayout, headersLayout;

    /**
     * 定位
     */
    private LocationManagerProxy locationManager;
    /**
     * Reverse-geocodes long-pressed points; replies arrive in onRegeocodeSearched.
     */
    private GeocodeSearch geocodeSearch;
    private TextView titleView;

    /**
     * Created once and reused by every showFenceDialog call.
     */
    private Dialog dialog;
    /**
     * 地址控件
     */
    EditText searchEdit;
    /**
     * 搜索
     */
    private PoiResult poiResult; // poi返回的结果
    /**
     * The latest POI query; onPoiSearched uses it to spot replies to older searches. Each search
     * action replaces it.
     */
    PoiSearch.Query poiQuery;
    /**
     * Not changed anywhere in this class, so each search asks for the first page.
     */
    int pageNum = 0;

    /**
     * 当前选中的Marker
     */
    private Marker currentMarker;

    /**
     * 围栏对象
     */
    private Circle fenceCircle;

    /**
     * 家的位置
     */
    private LatLng homeLatLng;

    /**
     * Track points from the "student_yunduo_locuses" extra; showLastLocus uses only the last
     * element.
     */
    private ArrayList<YunduoShowStudentLocusResponse.StudentYunduoLocuse> locusList;

    /**
     * Mode from the "type" extra: 0 and 1 add a fence (0 also shows the hint), 2 views one
     * existing fence, and it is -1 when the extra is absent.
     */
    private int fenceType;

    /**
     * Fence list from the "type_list" extra. A successful submit puts the new fence at index 0 and
     * sends the whole list back as the result.
     */
    ArrayList<StudentYunduoRange> rangeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligence_shoes);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // aMap is still null on first creation, so this always runs here. The empty marker gives
        // currentMarker a value before resetMap or the mode setup destroys or replaces it.
        if (aMap == null) {
            aMap = mapView.getMap();
            if (currentMarker == null) {
                currentMarker = aMap.addMarker(new MarkerOptions());
            }
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Order matters: aMap must exist before initViews moves its camera, and initFenceMode uses
        // the views that initViews looks up.
        initViews();

        initFenceMode();

        // Read last; only showLastLocus reads it, after the shoes button is clicked.
        locusList = (ArrayList<YunduoShowStudentLocusResponse.StudentYunduoLocuse>) getIntent().getSerializableExtra("student_yunduo_locuses");

    }

    private void initViews() {

        findViewById(R.id.rl_progress).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("title"));

        hintView = findViewById(R.id.rl_hint_teach);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        mainMenuLayout = (LinearLayout) findViewById(R.id.ll_main_menu);
        trackLayout = (LinearLayout) findViewById(R.id.ll_track);
        fenceMenuLayout = (LinearLayout) findViewById(R.id.ll_fence_menu);
        headersLayout = (LinearLayout) findViewById(R.id.lv_headers);
        searchEdit = (EditText) findViewById(R.id.et_search);
        // Only the keyboard's search action starts a POI search. An empty query shows a toast and
        // consumes the event; a started search returns false.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.getText().toString().equals("")) {
                        Toast.makeText(AddFenceActivity.this, R.string.please_input_search_please, Toast.LENGTH_SHORT).show();
                        consumed = true;
                    } else {
                        // Keyword-only query, ten results per page. The reply arrives
                        // asynchronously in onPoiSearched, which dismisses the progress dialog
                        // shown below.
                        poiQuery = new PoiSearch.Query(searchEdit.getText().toString(), "", "");
                        poiQuery.setPageSize(10);
                        poiQuery.setPageNum(pageNum);

                        PoiSearch poiSearch = new PoiSearch(AddFenceActivity.this, poiQuery);
                        poiSearch.setOnPoiSearchListener(AddFenceActivity.this);
                        poiSearch.searchPOIAsyn();
                        ProgressDialog.getInstance().show(AddFenceActivity.this, R.string.wait_for_search);
                    }
                }
                return consumed;
            }
        });
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        rightButton = findViewById(R.id.iv_top_bar_right);
        rightButton.setOnClickListener(this);

        findViewById(R.id.iv_telephone).setOnClickListener(this);
        findViewById(R.id.iv_shoes).setOnClickListener(this);

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // The home point is stored per user as "lat,lng". For example, "39.9,116.4" gives latitude
        // 39.9 and longitude 116.4, and the camera centres there at zoom 16. The local string
        // hides the field, hence this.homeLatLng below.
        String homeLatLng = PreferencesUtil.getString("coor" + Common.getInstance().getCurrentUserId());
        if (homeLatLng != null) {
            String[] splitLatLng = homeLatLng.split(",");
            this.homeLatLng = new LatLng(Double.valueOf(splitLatLng[0]), Double.valueOf(splitLatLng[1]));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.homeLatLng, 16));
        }
    }

    /**
     * 初始化围栏操作模式
     */
    private void initFenceMode() {
        // Mode setup must run after initViews. Every known mode calls resetMap first, so later
        // drawing starts on an empty map.
        Intent intent = getIntent();
        fenceType = intent.getIntExtra("type", -1);

        // Case 0 has no break. It shows the hint and then runs the whole case 1 setup as well.
        switch (fenceType) {
            case 0:
                hintView.setVisibility(View.VISIBLE);
            case 1:
                resetMap();
                rightButton.setVisibility(View.VISIBLE);
                fenceMenuLayout.setVisibility(View.VISIBLE);
                rangeList = ((ArrayList<StudentYunduoRange>) intent.getSerializableExtra("type_list"));
                break;
            case 2:
                rightButton.setVisibility(View.GONE);
                fenceMenuLayout.setVisibility(View.GONE);

                resetMap();

                // Index into rangeList of the fence to show; it defaults to the first entry.
                int position = intent.getIntExtra("position", 0);
                rangeList = ((ArrayList<StudentYunduoRange>) intent.getSerializableExtra("type_list"));
                // The saved coordinate uses the same "lat,lng" form as the home point.
                String fenceLatLng = rangeList.get(position).getCoor();
                String[] fenceLatLngs = fenceLatLng.split(",");
                LatLng latLng = new LatLng(Double.valueOf(fenceLatLngs[0]), Double.valueOf(fenceLatLngs[1]));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                // resetMap destroyed the previous marker, so a new one is added. It uses the
                // 32-pixel dot from createDefaultIcon, and the 0.5 anchors centre it on the fence
                // point.
                currentMarker = aMap.addMarker(new MarkerOptions());
                currentMarker.setPosition(latLng);
                currentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createDefaultIcon()));
                currentMarker.setAnchor(0.5f, 0.5f);

                // The radius is stored as a string, so "500" becomes 500. The fill alpha 51 of 255
                // makes it about 20% opaque orange.
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(latLng)
                        .radius(Integer.valueOf(rangeList.get(position).getRangeRadius()))
                        .fillColor(Color.argb(51, 255, 153, 19))
                        .strokeColor(getResources().getColor(R.color.dark_orange))
                        .strokeWidth(2);
                fenceCircle = aMap.addCircle(circleOptions);
                break;
        }
    }

    /**
     * Clears every overlay and hides the menus, track, headers and search bar. It makes this
     * activity the map's click, long-press and marker listener and destroys currentMarker; the
     * field still holds the destroyed marker until it is reassigned.
     */
    private void resetMap() {
        aMap.clear();
        findViewById(R.id.tv_top_bar_right).setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.GONE);
        headersLayout.setVisibility(View.GONE);
        trackLayout.setVisibility(View.GONE);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnMapClickListener(this);
        searchLayout.setVisibility(View.GONE);
        if(currentMarker!=null)
        currentMarker.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_top_bar_right: {
                // The right button toggles the search bar in modes 0 to 2 and hides the hint; with
                // fenceType -1 it does nothing.
                switch (fenceType) {
                    case 0:
                    case 1:
                    case 2:
                        if (searchLayout.getVisibility() == View.VISIBLE) {
                            searchLayout.setVisibility(View.GONE);
                        } else {
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                        hintView.setVisibility(View.GONE);
                        break;
                }
            }
            break;
            case R.id.iv_telephone: {
                hintView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);

                // The progress dialog is dismissed in onLocationChanged(AMapLocation). A manager
                // is created only when none exists, and stopLocation clears it after a fix, so the
                // next tap starts a new request.
                ProgressDialog.getInstance().show(this, R.string.wait_for_getting_location);
                if (locationManager == null) {
                    locationManager = LocationManagerProxy.getInstance((Activity) this);
                    locationManager.setGpsEnable(true);
                    // Requests updates from the "lbs" provider, with an interval of 2000 ms and a
                    // minimum distance of 10 m, delivered to this listener.
                    locationManager.requestLocationData("lbs", 2000, 10, this);
                }
            }
            break;
            case R.id.iv_shoes: {
                hintView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);

                showLastLocus();
            }
            break;
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap only hides the hint in mode 0; it never places anything.
        switch (fenceType) {
            case 0:
                hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Logger.d(latLng.latitude + "--" + latLng.longitude);
        // Mode 0 hides the hint and then falls through to mode 1, which reverse-geocodes the
        // point. The fence dialog opens only when onRegeocodeSearched receives the address. Mode 2
        // ignores long presses.
        switch (fenceType) {
            case 0:
                hintView.setVisibility(View.GONE);
            case 1:
                LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint,
                        200, "autonavi");
                geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                break;
            case 2:
                break;
        }
    }

    /**
     * The four platform Location callbacks below are empty; location is handled only by the
     * AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Unregisters and destroys any manager and nulls the field. It also runs when there is no
     * manager, as in onDestroy.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates((AMapLocationListener) this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    /**
     * Handles a fix: dismisses the progress dialog, centres the camera at zoom 16, places a titled
     * marker and stops updates. For a null location only the dialog is dismissed, and updates keep
     * coming.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ProgressDialog.getInstance().dismiss();

        if (aMapLocation != null) {
            Logger.d("定到位置了：" + aMapLocation.getAddress() + "坐标：" + aMapLocation.getLatitude()
                    + "  " + aMapLocation.getLongitude());
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            // In mode 2 the fence marker is kept and the new marker is added beside it. In other
            // modes the previous current marker is destroyed first.
            if (fenceType != 2 && currentMarker != null) {
                currentMarker.destroy();
            }
            currentMarker = aMap.addMarker(new MarkerOptions());
            currentMarker.setPosition(new LatLng(aMapLocation
                    .getLatitude(), aMapLocation.getLongitude()));
            // The address title is passed as the location name when this marker is tapped and
            // onMarkerClick opens the fence dialog.
            currentMarker.setTitle(aMapLocation.getAddress());

            stopLocation();
        }
    }

    /**
     * In modes 0 and 1, tapping any marker opens the fence dialog with its position and title and
     * returns true to consume the tap. Other modes return false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean consumed = false;
        switch (fenceType) {
            case 0:
            case 1:
                showFenceDialog(marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle());
                consumed = true;
                break;
        }
        return consumed;
    }

    /**
     * While the dialog is showing, further calls are ignored. Otherwise its view is rebuilt, and
     * new listeners capture this call's lat, lng and name.
     */
    private void showFenceDialog(final double lat, final double lng, final String name) {
        if (dialog == null)
            dialog = new Dialog(this, R.style.dialog);
        if (!dialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_fence, null);
            TextView locationNameText = (TextView) view.findViewById(R.id.tv_location_name);
            locationNameText.setText(name);
            final RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_fence);
            final EditText text = (EditText) view.findViewById(R.id.et_range_name);

            view.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (text.getText().toString().equals("")) {
                        Toast.makeText(AddFenceActivity.this, R.string.please_input_fence_name, Toast.LENGTH_SHORT).show();
                    } else {
                        int range;
                        // The checked radio button sets the radius to 300, 500 or 1000. If none is
                        // checked, the click returns and the dialog stays open.
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.rb_first:
                                range = 300;
                                break;
                            case R.id.rb_second:
                                range = 500;
                                break;
                            case R.id.rb_three:
                                range = 1000;
                                break;
                            default:
                                return;
                        }
                        // For example, lat 39.9 and lng 116.4 give "39.9,116.4", the form that
                        // initViews and initFenceMode parse.
                        submitFence(text.getText().toString(), lat + "," + lng
                                , range, name);
                        dialog.dismiss();
                    }
                }
            });
            view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A non-zero rCode or any missing part of the result drops the long press without a
        // message.
        if (rCode != 0 || regeocodeResult == null || regeocodeResult.getRegeocodeQuery() == null
                || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        // The coordinates come from the query point (the pressed position), not from the address.
        // The formatted address becomes the location name.
        showFenceDialog(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(), regeocodeResult.getRegeocodeQuery().getPoint().getLongitude(),
                regeocodeResult.getRegeocodeAddress().getFormatAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Also stops any pending location request, so the manager is destroyed along with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        stopLocation();
    }

    /**
     * 把图片裁剪成圆形图片
     */
    private Bitmap cropCircle(Bitmap bitmap) {
        // Returns null for null input. Otherwise it scales to 84 by 84, clips the image to a round
        // shape with SRC_IN and strokes a 2-pixel orange ring around it.
        Bitmap output = null;
        if (bitmap == null) {
            return output;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, 84, 84, true);
        output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Paint paint1 = new Paint();
        paint1.setStrokeWidth(2.0f);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true);
        paint1.setColor(getResources().getColor(R.color.dark_orange));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left;
        int top;
        int temp;
        // After scaling, width equals height (84), so the first branch runs: top 0, left 0, temp
        // 84, and rect covers the whole square.
        if (width <= height) {
            top = height - width;
            left = 0;
            temp = width;
        } else {
            left = width - height;
            top = 0;
            temp = height;
        }
        final Rect rect = new Rect(left, top, temp, temp);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Half the diagonal: sqrt(84*84*2)/2 ≈ 59.4, truncated to 59. That exceeds half the
        // 84-pixel side, so the corners meet and the rounded rectangle is a circle.
        int roundPx = (int) (Math.sqrt(temp * temp * 2.0) / 2.0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Draws after this keep source pixels only where the shape just drawn is opaque, so the
        // bitmap is clipped to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Centre (42,42) with radius 40, inset by 2 for the stroke width.
        canvas.drawCircle(width / 2, width / 2, width / 2 - 2, paint1);
        return output;
    }

    /**
     * A 32 by 32 icon: a filled orange disc of radius 16 with a white 2-pixel ring at radius 14
     * just inside its edge.
     */
    private Bitmap createDefaultIcon() {
        Bitmap output = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Paint paint1 = new Paint();
        paint1.setStrokeWidth(2.0f);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.dark_orange));
        paint1.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(16, 16, 16, paint);
        canvas.drawCircle(16, 16, 14, paint1);
        return output;
    }

    /**
     * Posts the fence for the current user through Volley with caching off; onFinish2 dismisses
     * the progress dialog. On a non-null returned range, it is inserted at index 0 of rangeList,
     * and the list goes back with RESULT_OK before finishing. Otherwise the activity stays open.
     */
    private void submitFence(String rangeName, String coor, int rangeRadius, String place) {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        YunduoAddStudentRangeRequest request = new YunduoAddStudentRangeRequest(Common.getInstance()
                .getCurrentUserId(), rangeName, rangeRadius, coor, place,
                new ResponseAdapter<YunduoAddStudentRangeResponse>() {
                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onSuccess(YunduoAddStudentRangeResponse yunduoAddStudentRangeResponse) {
                        if (yunduoAddStudentRangeResponse != null) {
                            if (yunduoAddStudentRangeResponse.getStudentYunduoRanges() != null) {
                                rangeList.add(0, yunduoAddStudentRangeResponse.getStudentYunduoRanges());
                                // The FenceActivity intent only carries the result; it is passed
                                // to setResult and never started.
                                Intent intent = new Intent(AddFenceActivity.this, FenceActivity.class);
                                intent.putExtra("user_id", Common.getInstance().getCurrentUserId());
                                intent.putExtra("type_list", rangeList);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Dismisses the progress dialog on every outcome. Results are drawn only when rCode is 0 and
     * the reply's query equals the latest poiQuery, so a reply to an earlier search is dropped
     * without a toast.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        ProgressDialog.getInstance().dismiss();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(poiQuery)) {
                    poiResult = result;
                    List poiItems = poiResult.getPois();
                    poiResult.getSearchSuggestionCitys();

                    if (poiItems != null && poiItems.size() > 0) {
                        // Each POI becomes a marker through the overlay, and zoomToSpan fits the
                        // camera to all of them. In modes 0 and 1, tapping one opens the fence
                        // dialog.
                        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                    } else {
                        Toast.makeText(this, R.string.no_result,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.no_result,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, R.string.internet_error,
                    Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, R.string.error_key,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Any other code is shown with the raw number appended to the generic error text.
            Toast.makeText(this, getString(R.string.error_other) + rCode,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * Does nothing for an empty list. Otherwise it marks the last track point with the
     * "image_path" image from ImageLoader's disk cache, cropped round, and centres there at zoom
     * 16.
     */
    private void showLastLocus() {
        if (!locusList.isEmpty()) {
            String[] splitLatLng = locusList.get(locusList.size() - 1).getCoor().split(",");
            LatLng latLng = new LatLng(Double.valueOf(splitLatLng[0]), Double.valueOf(splitLatLng[1]));
            Marker marker = aMap.addMarker(new MarkerOptions());
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(cropCircle(BitmapFactory
                    .decodeFile(ImageLoader.getInstance().getDiskCache().get(getIntent().getStringExtra("image_path"))
                            .getAbsolutePath()))));
            // Place, coordinate and battery are joined with "&": "School", "30.1,120.2" and "80"
            // give "School&30.1,120.2&80". In modes 0 and 1, tapping this marker passes that
            // string as the fence dialog's name.
            marker.setTitle(locusList.get(locusList.size() - 1).getPlace() + "&"
                    + locusList.get(locusList.size() - 1).getCoor() + "&" +
                    locusList.get(locusList.size() - 1).getBattery());
            marker.setSnippet(locusList.get(locusList.size() - 1).getStart() + "&" +
                    locusList.get(locusList.size() - 1).getEnd());
            marker.setPosition(latLng);
            // Raises this marker above the others, such as POI results, so it is not hidden.
            marker.setToTop();
            marker.setAnchor(0.5f, 0.5f);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }
}
