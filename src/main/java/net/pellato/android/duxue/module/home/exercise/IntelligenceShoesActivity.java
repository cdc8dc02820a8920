/*
 * Shows the current user's shoe track on an AMap map. It fetches the shoe bind list, then the
 * track points (locuses) for the latest period or a picked day, and draws a dot per point plus an
 * avatar marker (playMarker) on the newest one. A background MyThread replays the track by walking
 * playMarker from point to point. The UI thread and the seek bar steer that thread through the
 * shared volatile fields playState (-1 no thread, 1 playing, 2 paused), currentIndex,
 * pauseRequested and indexMoved. Marker titles and snippets carry "&"-joined place, coordinate,
 * battery and start/end seconds, which getInfoWindow splits back apart, and per-user preferences
 * keep the last camera position and the latest points.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.TimeLocusSeekBar;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;
import net.pellato.android.duxue.entity.request.YunduoShowStudentLocusRequest;
import net.pellato.android.duxue.entity.request.YunduoShowStudentShoeListRequest;
import net.pellato.android.duxue.entity.response.YunduoShowStudentLocusResponse;
import net.pellato.android.duxue.entity.response.YunduoShowStudentLocusResponse.StudentYunduoLocuse;
import net.pellato.android.duxue.entity.response.YunduoShowStudentShoeListResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;

/**
 * Implements the map, location and seek-bar callbacks itself, so the activity registers itself as
 * the listener on each source.
 */
public class IntelligenceShoesActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, TimeLocusSeekBar.OnSeekListener {

    /**
     * Receives the activity lifecycle calls (create, resume, pause, save, destroy) that are
     * forwarded below.
     */
    private MapView mapView;
    AMap aMap;
    ImageView playButton;
    /**
     * Track points whose last entry is treated as the newest. Each coor is "lat,lng". loadLocus
     * replaces the list on every load, and the play thread reads it without locking.
     */
    ArrayList<StudentYunduoLocuse> locuses;
    private LocationManagerProxy locationManager;
    /**
     * Index of the point the replay starts its next segment from. The UI thread writes it on seek
     * or rewind; the play thread advances it after each segment and sets it back to 0 when it
     * ends.
     */
    volatile int currentIndex = 0;
    /**
     * Makes the play thread cut its current segment short and jump the marker to that segment's
     * end point. It is cleared again when the next segment starts.
     */
    private volatile boolean pauseRequested;
    /**
     * Set when a seek or rewind moves currentIndex, so the segment then ending does not step past it.
     */
    private volatile boolean indexMoved;
    /**
     * True when the selected bind has no shoe; the map menu actions do nothing while it is set.
     */
    boolean noShoeBound = false;
    /**
     * Index into bindList of the highlighted header avatar; it starts at 0.
     */
    int selectedIndex;
    private LinearLayout mainMenuLayout;
    private LinearLayout fenceMenuLayout;
    private ImageView avatarView;
    private LinearLayout trackLayout;
    private View locationButton;
    private View fenceButton;
    private View pathButton;
    private View newsButton;
    private TextView tipView;
    private EditText inputField;
    private LinearLayout headersLayout;
    /**
     * Parallel to bindList: headerViews[i] is the avatar header of bindList.get(i).
     */
    View[] headerViews;
    ArrayList<StudentYunduoBind> bindList = new ArrayList<>();
    private TextView titleView;
    private volatile int playState = -1;
    TextView datePathView;
    /**
     * Server time in seconds, taken from the first locus response. It caps the date picker, and
     * the picker falls back to the current time while it is still 0.
     */
    int dateline;
    /**
     * A zero year or day means unset; month follows year, as month 0 is January. Each is filled
     * from the current date when the picker first opens.
     */
    int year = 0, month = 0, day = 0;
    View dateChooserLayout;
    private boolean isActive = true;
    /**
     * Chooses between a 150dp-wide info window and one that wraps its text.
     */
    boolean infoWindowExpanded = false;
    /**
     * Set false after a day is picked, which makes stopPlayback switch back to the latest track.
     */
    boolean isToday = true;
    public static boolean locusVisible = false;
    private ArrayList<StudentYunduoRange> ranges;
    private View reservedView;
    TimeLocusSeekBar timeSeekBar;
    private Dialog reservedDialog;
    private float rotation = 0;
    private int reservedValue;
    /**
     * Multiplier for every distance band in the play thread; at 1 the bands are plain metres.
     */
    private int distanceScale = 1;
    /**
     * Degrees the marker moves per frame along a segment; calculateStepOffset projects it onto the
     * latitude axis.
     */
    private double MIN_STEP = 0.0001;
    private double minStepLng = MIN_STEP;
    private double minStepLat = MIN_STEP;
    /**
     * The bind-shoe button acts only while this is -1.
     */
    private int bindStatus = -1;
    /**
     * Last known position: read from preferences, then updated by a location fix and by the camera
     * target when the activity is destroyed.
     */
    LatLng currentLatLng;
    /**
     * Created during field initialisation on the main thread, so the runnables posted to it run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intelligence_shoes);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // The map is fetched and its listeners attached only once. playMarker starts as an empty
        // placeholder so play calls have a marker before showLatestMarker replaces it.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
            if (playMarker == null) {
                playMarker = aMap.addMarker(new MarkerOptions());
            }
            aMap.setOnMarkerClickListener(this);
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Must come after map setup, because initLocation moves the camera.
        initViews();
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.tv_tip);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        datePathView = (TextView) findViewById(R.id.tv_date_path);
        datePathView.setOnClickListener(this);
        dateChooserLayout = findViewById(R.id.ll_choose_other_day);
        pathButton = findViewById(R.id.iv_path);
        pathButton.setOnClickListener(this);
        newsButton = findViewById(R.id.iv_news);
        newsButton.setOnClickListener(this);
        locationButton = findViewById(R.id.iv_location);
        locationButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        fenceButton = findViewById(R.id.iv_fence);
        fenceButton.setOnClickListener(this);
        mainMenuLayout = (LinearLayout) findViewById(R.id.ll_main_menu);
        trackLayout = (LinearLayout) findViewById(R.id.ll_track);
        fenceMenuLayout = (LinearLayout) findViewById(R.id.ll_fence_menu);
        headersLayout = (LinearLayout) findViewById(R.id.lv_headers);

        timeSeekBar = (TimeLocusSeekBar) findViewById(R.id.ls_time);
        timeSeekBar.setOnSeekListener(this);

        avatarView = (ImageView) findViewById(R.id.civ_avatar);

        // On success, loadShoeList in turn calls loadLocus(0).
        loadShoeList();
        initLocation();
    }

    /**
     * Dispatches toolbar and menu taps. Apart from back and the bind button, each action is
     * ignored while noShoeBound is set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;

            case R.id.tv_top_bar_right:
                // 绑定鞋子
                if(bindStatus == -1) {
                    Intent shoesIntent = new Intent(this, ShoesManagerActivity.class);
                    shoesIntent.putExtra("type_list", bindList);
                    shoesIntent.putExtra("title",getIntent().getStringExtra("title"));
                    startActivityForResult(shoesIntent, 1);
                }

                break;

            case R.id.iv_location:
                // stopPlayback may start an asynchronous reload of the latest track; that reload
                // recentres the map again through its own showLatestMarker.
                if (!noShoeBound) {
                    stopPlayback();
                    showLatestMarker();
                }
                break;

            case R.id.iv_news:
                if (!noShoeBound) {
                    Intent intent = new Intent(this, MessageActivity.class);
                    intent.putExtra("title",getIntent().getStringExtra("title"));
                    startActivity(intent);
                    stopPlayback();
                }
                break;

            case R.id.iv_fence:
                if (!noShoeBound) {
                    Intent intent1 = new Intent(this, FenceActivity.class);
                    intent1.putExtra("user_id", Common.getInstance().getCurrentUserId());
                    intent1.putExtra("type_list", ranges);
                    // bindList.get(0) needs at least one bind. The first bind's avatar is sent,
                    // not the selected one's.
                    intent1.putExtra("image_path", bindList.get(0).getStudentAvatar());
                    intent1.putExtra("student_yunduo_locuses", locuses);
                    intent1.putExtra("title",getIntent().getStringExtra("title"));
                    startActivity(intent1);
                    stopPlayback();
                }
                break;

            case R.id.iv_path:
            case R.id.tv_date_path:
                if (!noShoeBound) {
                    // A running replay is rewound to the first point and left paused. indexMoved
                    // keeps the segment that is ending from stepping past 0.
                    if (playState == 1) {
                        indexMoved = true;
                        currentIndex = 0;
                        playState = 2;
                        handler.postDelayed(resetPlayIconRunnable, 0);
                    }
                    showDatePicker();
                }
                break;

            case R.id.tv_back:
                if (!noShoeBound) {
                    resetToToday();
                }
                break;

            case R.id.iv_play:
                if (!noShoeBound) {
                    // Play toggles the state: -1 starts a new MyThread, 2 resumes the existing
                    // thread, 1 pauses it. Only the pause path falls through to set the play icon.
                    if (playState == -1) {
                        playState = 1;
                        playButton.setImageResource(R.drawable.icon_pause_locus);
                        playMarker.showInfoWindow();
                        playThread = new MyThread();
                        playThread.start();
                        break;
                    } else if (playState == 2) {
                        playState = 1;
                        playButton.setImageResource(R.drawable.icon_pause_locus);
                        playMarker.showInfoWindow();
                        break;
                    } else if (playState == 1) {
                        playState = 2;
                        // The thread finishes its current segment at once, advances one point,
                        // then loops without doing work until playState is 1 again.
                        pauseRequested = true;
                    }
                    playButton.setImageResource(R.drawable.icon_play_locushome);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pauses a running replay, keeping the thread's place. When a past day is shown, it also goes
     * back to the latest track.
     */
    private void stopPlayback() {
        if (playState == 1) {
            playState = 2;
            pauseRequested = true;
            playButton.setImageResource(R.drawable.icon_play_locushome);
        }
        if (!isToday) {
            resetToToday();
        }
    }

    /**
     * Rewinds only a playing replay (a paused one keeps its index), hides the date bar and loads
     * the latest track with loadLocus(0).
     */
    private void resetToToday() {
        if (playState == 1) {
            indexMoved = true;
            currentIndex = 0;
            playState = 2;
            handler.postDelayed(resetPlayIconRunnable, 0);
        }
        dateChooserLayout.setVisibility(View.GONE);
        loadLocus(0);
        isToday = true;
    }

    private void showDatePicker() {
        // dateline is in seconds and setMaxDate takes milliseconds; for example, 86400 becomes 86
        // 400 000.
        long maxDate = dateline * 1000L;
        if (maxDate == 0)
            maxDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        if (day == 0)
            day = calendar.get(Calendar.DAY_OF_MONTH);
        if (year == 0)
            month = calendar.get(Calendar.MONTH);
        if (year == 0)
            year = calendar.get(Calendar.YEAR);
        // The listener is null, so only the custom buttons react. The picked date is read straight
        // from the picker in the OK handler.
        final DatePickerDialog dialog = new DatePickerDialog(this, null, year, month, day);
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.setTitle(R.string.please_choose_time);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Clears the thread's running flag, which ends the thread whether playing or paused.
                if (playThread != null) playThread.setRunning(false);
                DatePicker datePicker = dialog.getDatePicker();
                // Builds local midnight of the picked day. Milliseconds are not cleared, but the
                // division by 1000 below drops them.
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.set(Calendar.YEAR, datePicker.getYear());
                currentCalendar.set(Calendar.MONTH, datePicker.getMonth());
                currentCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                currentCalendar.set(Calendar.MINUTE, 0);
                currentCalendar.set(Calendar.SECOND, 0);
                // Remembered so the next opening of the picker starts on this day.
                day = datePicker.getDayOfMonth();
                month = datePicker.getMonth();
                year = datePicker.getYear();

                Date date = currentCalendar.getTime();
                // A nonzero start selects loadLocus's one-day query.
                loadLocus((int) (date.getTime() / 1000));
                dateChooserLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                datePathView.setText(format.format(date) + " " + getString(R.string.path));
                isToday = false;
            }
        });
        dialog.show();
    }

    /**
     * Slope of the segment in latitude per degree of longitude, with Double.MAX_VALUE standing for
     * equal longitudes. For example, from (30, 120) to (30.002, 120.001) the slope k is 0.002 /
     * 0.001 = 2.
     */
    private double calculateSlope(LatLng lastPoint, LatLng nextPoint) {
        double k;
        if (nextPoint.longitude == lastPoint.longitude) {
            k = Double.MAX_VALUE;
        } else {
            k = 1.0d * (nextPoint.latitude - lastPoint.latitude) / (nextPoint.longitude - lastPoint.longitude);
        }
        return k;
    }

    /**
     * Intercept b of lat = k * lng + b through the point; with k = 2 and point (30, 120), b = 30 -
     * 240 = -210.
     */
    private double calculateIntercept(double k, LatLng point) {
        return point.latitude - k * point.longitude;
    }

    /**
     * Latitude moved per frame when a step of MIN_STEP is taken along the line, since k / sqrt(1 +
     * k^2) is the sine of its angle. For k = 2 this gives 0.0001 * 2 / sqrt(5) ≈ 0.0000894. k = 0
     * would give 0, so the caller places horizontal segments directly.
     */
    private double calculateStepOffset(double k) {
        double stepOffset;
        if(k == Double.MAX_VALUE) {
            stepOffset = MIN_STEP;
        } else {
            stepOffset = MIN_STEP * k / Math.sqrt(1 + k * k);
            stepOffset = Math.abs(stepOffset);
        }
        return stepOffset;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Removes this listener, destroys the proxy and nulls the field so initLocation can create a
     * fresh one. A second call finds null and only clears the field.
     */
    private void stopLocating() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
    }

    @Override
    protected void onDestroy() {
        // Stops the replay thread. It saves the camera target under "coor" plus the user id so the
        // next opening starts there, and reads it before mapView.onDestroy.
        isActive = false;
        pauseRequested = true;
        if (playThread != null) playThread.setRunning(false);
        currentLatLng = aMap.getCameraPosition().target;
        PreferencesUtil.putString("coor" + Common.getInstance().getCurrentUserId(), currentLatLng.latitude + "," + currentLatLng.longitude);
        super.onDestroy();
        mapView.onDestroy();
        stopLocating();
    }

    @Override
    public void onBackPressed() {
        isActive = false;
        super.onBackPressed();
    }

    /**
     * Builds the info window from the marker's title "place&coor&battery" and snippet "start&end"
     * in epoch seconds. Both must hold these parts, as set by addLocusMarkers, showLatestMarker or
     * the play thread. Height is 40dp either way.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        String[] titles = marker.getTitle().split("&");
        String place = titles[0];
        final String coor = titles[1];
        String battery = titles[2];
        String[] snippets = marker.getSnippet().split("&");
        String startTime = snippets[0];
        String endTime = snippets[1];
        View view = LayoutInflater.from(this).inflate(R.layout.map_info_window, null);
        LinearLayout windowLayout = (LinearLayout) view.findViewById(R.id.ll_window);
        LinearLayout.LayoutParams layoutParams;
        if(infoWindowExpanded) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BaseInfoUtil.dpToPx(40f));
        } else {
            layoutParams = new LinearLayout.LayoutParams(BaseInfoUtil.dpToPx(150f), BaseInfoUtil.dpToPx(40f));
        }
        windowLayout.setLayoutParams(layoutParams);
        TextView timeTextView = (TextView) view.findViewById(R.id.tv_info_window_time);
        TextView locationTextView = (TextView) view.findViewById(R.id.tv_info_window_location);
        TextView electricTextView = (TextView) view.findViewById(R.id.tv_info_window_electric);
        // The Integer is promoted to long before the multiply, so the millisecond value cannot
        // overflow int; 1000 s becomes 1 000 000 ms.
        startTime = TimeUtil.formatTime(Integer.valueOf(startTime) * 1000L);
        endTime = TimeUtil.formatTime(Integer.valueOf(endTime) * 1000L);
        timeTextView.setText(startTime + "-" + endTime);
        locationTextView.setText(place);
        electricTextView.setText(battery + "%");
        view.findViewById(R.id.iv_daohang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // coor is "lat,lng", which gives a geo: URI for any installed map app. With no
                    // such app, a toast is shown instead.
                    Uri uri = Uri.parse("geo:" + coor);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(IntelligenceShoesActivity.this, "未检测到其他地图软件", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.setBackgroundResource(R.color.transparent);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Scales the bitmap to a 42dp square, clips it to a circle with SRC_IN and draws a 2px orange
     * ring. A null bitmap yields null.
     */
    private Bitmap createCircleAvatar(Bitmap bitmap) {
        Bitmap output = null;
        if (bitmap != null) {
            int bitmapSize = BaseInfoUtil.dpToPx(42f);

            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
            // 动态生成一张矩形图片
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // 把传入的bitmap绘制到Canvas中
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Paint strokePaint = new Paint();
            strokePaint.setStrokeWidth(2f);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(getResources().getColor(R.color.dark_orange));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int left;
            int top;
            // After scaling the image is square, so top and left are both 0 and rect covers the
            // whole image.
            if (width <= height) {
                top = height - width;
                left = 0;
                height = width;
            } else {
                left = width - height;
                top = 0;
            }
            Rect rect = new Rect(left, top, height, height);
            // 创建一个和原始图片一样大的矩形
            RectF rectF = new RectF(rect);
            // The radius is floor(sqrt(2) * side / 2); a side of 84 gives 59, more than half the
            // side, so the rounded rectangle is drawn as the full circle.
            int roundPx = (int) (Math.sqrt(2.0 * height * height) / 2);
            // 执行抗锯齿
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0); // 填充整个矩形
            // 画一个和矩形一样大小的圆角矩形
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // 设置相交模式
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // 把图片画到矩形去
            canvas.drawBitmap(bitmap, rect, rect, paint);

            // 画边框
            canvas.drawCircle(width / 2, width / 2, width / 2 - 2, strokePaint);
        }
        return output;
    }

    /**
     * Draws a 20dp orange disc with a white 2px ring inset by 2px, used as each track point's dot.
     */
    private Bitmap createDotIcon() {
        int size = BaseInfoUtil.dpToPx(20f);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Paint strokePaint = new Paint();
        strokePaint.setStrokeWidth(2f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.dark_orange));
        strokePaint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        canvas.drawCircle(size / 2, size / 2, size / 2 - 2, strokePaint);
        return output;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Calling showInfoWindow again rebuilds the window through getInfoWindow at the other
        // width.
        infoWindowExpanded = !infoWindowExpanded;
        marker.showInfoWindow();
    }

    /**
     * Fetches the user's shoe binds without caching and rebuilds the header avatars. It then
     * starts loadLocus(0) and opens the shoe shop when the selected bind has no shoe. The reply
     * must hold an entry at selectedIndex.
     */
    public void loadShoeList() {
        ProgressDialog.getInstance().showDialog(this, R.string.getting_data);
        YunduoShowStudentShoeListRequest request = new YunduoShowStudentShoeListRequest(Common.getInstance().getCurrentUserId(), new ResponseAdapter<YunduoShowStudentShoeListResponse>() {
            @Override
            public void onSuccess(YunduoShowStudentShoeListResponse response) {
                if (response != null && response.getStudentYunduoBinds() != null) {
                    bindList.clear();
                    bindList.addAll(response.getStudentYunduoBinds());
                    showHeaders();
                    loadLocus(0);
                    StudentYunduoBind bind = bindList.get(selectedIndex);
                    if (bind.getStudentShoe() == null || bind.getStudentShoe().isEmpty()) {
                        noShoeBound = true;
                        openShoeShop();
                    } else {
                        noShoeBound = false;
                    }
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismissDialog();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    final void openShoeShop() {
        Intent intent = new Intent(this, BrowserActivity.class);
        // The shop page is the configured second domain plus "wap/shoe", opened in BrowserActivity
        // with type 2.
        intent.putExtra("url", AppConfig.getInstance().getDomain2() + "wap/shoe");
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Loads the first bind's avatar into the top avatar, then inflates one header per bind and
     * borders the selected one. A header tap moves the selection, redraws the borders and rechecks
     * noShoeBound for the new bind; it does not reload the track.
     */
    final void showHeaders() {
        ImageUtil.displayImageSimple(avatarView, bindList.get(0).getStudentAvatar(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        headerViews = new View[bindList.size()];
        for (int i = 0; i < headerViews.length; i++) {
            headerViews[i] = LayoutInflater.from(this).inflate(R.layout.item_headers, null);
            headersLayout.addView(headerViews[i]);
            final CircleImageView headerAvatar = (CircleImageView) headerViews[i].findViewById(R.id.civ_avatar);
            ImageUtil.displayImageSimple(headerAvatar, bindList.get(i).getStudentAvatar(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
            if (i == selectedIndex) {
                headerAvatar.setBorderWidth(2);
            }
            // Copied to a final local so each click listener keeps its own position.
            final int index = i;
            headerViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != selectedIndex) {
                        selectedIndex = index;
                        for (int i = 0; i < headerViews.length; i++) {
                            CircleImageView avatar = (CircleImageView) headerViews[i].findViewById(R.id.civ_avatar);
                            if (selectedIndex == i) {
                                avatar.setBorderWidth(2);
                                StudentYunduoBind bind = bindList.get(selectedIndex);
                                // A null or empty shoe string counts as no shoe bound.
                                noShoeBound = bind.getStudentShoe() == null || bind.getStudentShoe().isEmpty();
                                if (noShoeBound) {
                                    openShoeShop();
                                }
                            } else {
                                avatar.setBorderWidth(0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * With startTime0 == 0 it asks for points newer than the saved "timestamp" (endTime 0, flag
     * 1). Otherwise it asks for the one day that starts at startTime0, with flag 0, where end =
     * start + 86 400 - 1; a start of 86 400 gives an end of 172 799.
     */
    public void loadLocus(final int startTime0) {
        final int startTime, endTime;
        int request = 1;
        if (startTime0 == 0) {
            startTime = PreferencesUtil.getInt("timestamp" + Common.getInstance().getCurrentUserId(), 0);
            endTime = 0;
            request = 1;
        } else {
            startTime = startTime0;
            endTime = 24*60*60+startTime0-1;
            request = 0;
        }
        ProgressDialog.getInstance().showDialog(this, R.string.getting_data);
        YunduoShowStudentLocusRequest locusRequest = new YunduoShowStudentLocusRequest(Common.getInstance().getCurrentUserId(), startTime, endTime, request, new ResponseAdapter<YunduoShowStudentLocusResponse>() {

            @Override
            public void onSuccess(YunduoShowStudentLocusResponse response) {
                if (response != null) {
                    // Only the first response sets dateline, which fixes the picker's upper bound
                    // for this activity's life.
                    if (dateline == 0) {
                        dateline = response.getDateline();
                    }
                    Gson gson = new Gson();
                    // The server list replaces everything when a day was picked, when no timestamp
                    // was saved, or when the saved timestamp falls on another day than the
                    // server's dateline. Only a same-day refresh appends new points to the cached
                    // list.
                    if (startTime0 != 0 || startTime == 0 || !TimeUtil.isSameDay(startTime * 1000L, response.getDateline() * 1000L)) {
                        if (response.getStudentYunduoLocuses() == null) {
                            locuses = new ArrayList<>();
                        } else {
                            locuses = response.getStudentYunduoLocuses();
                        }
                    } else {
                        // Without a cached list, locuses keeps its previous contents and becomes
                        // empty only when it is null.
                        String pa = PreferencesUtil.getString("student_yunduo_locuses" + Common.getInstance().getCurrentUserId());
                        if (pa != null) {
                            JsonUtil<StudentYunduoLocuse> jsonUtil = new JsonUtil<>();
                            locuses = (ArrayList<StudentYunduoLocuse>) jsonUtil.parseList(pa, StudentYunduoLocuse.class.getName());
                        }
                        Logger.d("studentYunduoLocuses = null ?" + (locuses == null) + "studentYunduoLocuses.isEmpty?" + (locuses != null && locuses.isEmpty()), new Object[0]);
                        if (locuses == null) {
                            locuses = new ArrayList<>();
                        }
                        if (response.getStudentYunduoLocuses() != null) {
                            locuses.addAll(response.getStudentYunduoLocuses());
                        }
                    }

                    // Only latest-track mode updates the cache. The last point's start becomes the
                    // next request's timestamp, and 0 for an empty list forces a full replace next
                    // time. The whole list is stored as JSON.
                    if (startTime0 == 0) {
                        int timestamp = 0;
                        if (!locuses.isEmpty()) {
                            timestamp = locuses.get(locuses.size() - 1).getStart();
                        }
                        PreferencesUtil.putInt("timestamp" + Common.getInstance().getCurrentUserId(), timestamp);
                        PreferencesUtil.putString("student_yunduo_locuses" + Common.getInstance().getCurrentUserId(), gson.toJson(locuses));
                        // With no points, the camera falls back to the last known position.
                        if (currentLatLng != null && locuses.isEmpty()) {
                            if (locuses == null || locuses.isEmpty()) {
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));       //设置默认为了定位前的坐标点
                            }
                        }
                    }
                    // Clears every marker before the dots and a fresh playMarker are added.
                    aMap.clear();
                    addLocusMarkers();
                    showLatestMarker();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismissDialog();
                super.onFinish2();
            }
        });

        // 添加到请求队列
        VolleyUtil.addRequest(locusRequest);
    }

    /**
     * Adds one dot per point. A point whose end is 0 borrows the next point's start, and the last
     * such point repeats its own start. For example, starts 100 and 160 with end 0 give "100&160"
     * and "160&160".
     */
    final void addLocusMarkers() {
        for (int i = 0; i < locuses.size(); i++) {
            StudentYunduoLocuse locuse = locuses.get(i);
            String[] coors = locuse.getCoor().split(",");
            LatLng currentPosition = new LatLng(Double.valueOf(coors[0]), Double.valueOf(coors[1]));
            Marker marker = aMap.addMarker(new MarkerOptions());
            marker.setPosition(currentPosition);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createDotIcon()));
            marker.setTitle(locuse.getPlace() + "&" + locuse.getCoor() + "&" + locuse.getBattery());
            if (locuse.getEnd() != 0) {
                marker.setSnippet(locuse.getStart() + "&" + locuse.getEnd());
            } else if (i != locuses.size() - 1) {
                marker.setSnippet(locuse.getStart() + "&" + locuses.get(i + 1).getStart());
            } else {
                marker.setSnippet(locuse.getStart() + "&" + locuse.getStart());
            }
            marker.setAnchor(0.5f, 0.5f);
        }
    }

    Marker playMarker;

    /**
     * These three are posted through handler so the view work runs on the UI thread.
     */
    Runnable updateMarkerRunnable = new UpdateMarkerRunnable(this);

    Runnable resetPlayIconRunnable = new ResetPlayIconRunnable(this);

    Runnable noPathRunnable = new NoPathRunnable(this);

    /**
     * Replaces playMarker with the first bind's avatar (the default one until it is in the disk
     * cache) at the newest point, centres the camera on
     * it and feeds the seek bar. It does nothing for an empty list, so the info window adapter is
     * set only once points exist.
     */
    final void showLatestMarker() {
        if (locuses != null && !locuses.isEmpty()) {
            StudentYunduoLocuse locuse = locuses.get(locuses.size() - 1);
            if (playMarker != null) {
                // The previous avatar marker is destroyed so a single avatar marker is left after
                // each refresh.
                playMarker.destroy();
            }
            String[] coors = locuse.getCoor().split(",");
            LatLng currentPosition = new LatLng(Double.valueOf(coors[0]), Double.valueOf(coors[1]));
            playMarker = aMap.addMarker(new MarkerOptions());
            if (bindList != null && !bindList.isEmpty()) {

                // A cached avatar file is decoded from its path; otherwise the default avatar
                // resource is used.
                Bitmap bitmap = ImageLoader.getInstance().getDiskCache().get(bindList.get(0).getStudentAvatar()) == null ? BitmapFactory.decodeResource(getResources(), R.drawable.df_avatar) : BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(bindList.get(0).getStudentAvatar()).getAbsolutePath());
                playMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCircleAvatar(bitmap)));
            } else {
                playMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createCircleAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.df_avatar))));
            }
            playMarker.setTitle(locuses.get(locuses.size() - 1).getPlace() + "&" + locuses.get(locuses.size() - 1).getCoor() + "&" + locuses.get(locuses.size() - 1).getBattery());
            // A point without an end repeats its start, matching the last dot in addLocusMarkers.
            if (locuses.get(locuses.size() - 1).getEnd() == 0) {
                playMarker.setSnippet(locuses.get(locuses.size() - 1).getStart() + "&" + locuses.get(locuses.size() - 1).getStart());
            } else {
                playMarker.setSnippet(locuses.get(locuses.size() - 1).getStart() + "&" + locuses.get(locuses.size() - 1).getEnd());
            }
            playMarker.setPosition(currentPosition);
            playMarker.setToTop();
            playMarker.setAnchor(0.5f, 0.5f);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 16));
            aMap.setInfoWindowAdapter(this);
            aMap.setOnInfoWindowClickListener(this);
            // The seek bar gets the same list, so its positions are locus indexes, which onSeek
            // writes into currentIndex.
            timeSeekBar.setData(locuses);
        }
    }

    @Override
    public void onSeek(int value) {
        pauseRequested = true;
        indexMoved = true;
        currentIndex = value;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        infoWindowExpanded = false;
        return false;
    }

    /**
     * Moves the camera to the saved "coor" first. It then requests location updates every 2000 ms
     * or 10 m on the "lbs" provider, with GPS enabled.
     */
    public void initLocation() {
        String savedCoor = PreferencesUtil.getString("coor" + Common.getInstance().getCurrentUserId());
        if (savedCoor != null) {
            String[] latLngs = savedCoor.split(",");
            currentLatLng = new LatLng(Double.valueOf(latLngs[0]), Double.valueOf(latLngs[1]));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));       //设置默认为了定位前的坐标点
        }
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance((Activity) this);
            locationManager.setGpsEnable(true);
            locationManager.requestLocationData("lbs", 2000, 10, this);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            Logger.d("定到位置了：" + location.getAddress() + "坐标：" + location.getLatitude() + "  " + location.getLongitude(), new Object[0]);
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            PreferencesUtil.putString("coor" + Common.getInstance().getCurrentUserId(), currentLatLng.latitude + "," + currentLatLng.longitude);
            if (locuses == null || locuses.isEmpty()) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
            }
            stopLocating();
        }
    }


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

    MyThread playThread;

    /**
     * Replays locuses from currentIndex to the last point, running one segment per loop pass while
     * playState is 1. Each segment places playMarker on point currentIndex, zooms by segment
     * length, walks it to point currentIndex + 1, waits 1000 ms and advances unless indexMoved is
     * set.
     */
    public class MyThread extends Thread {
        /**
         * setRunning(false) ends the loop at its next check.
         */
        private volatile boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            if (locuses != null && !locuses.isEmpty()) {
                // 模拟不固定间隔的点，暂停时循环等待继续
                while (running && currentIndex < locuses.size()-1) {
                    if (playState == 1) {
                        Logger.d("1", new Object[0]);
                        if (!running) {
                            Logger.d("2", new Object[0]);
                            break;
                        }
                        // Cleared at segment start, so a pause or seek affects only segments
                        // already under way.
                        pauseRequested = false;
                        indexMoved = false;
                        final LatLng lastPoint;
                        String[] coors = locuses.get(currentIndex).getCoor().split(",");
                        lastPoint = new LatLng(Double.valueOf(coors[0]), Double.valueOf(coors[1]));
                        playMarker.setPosition(lastPoint);
                        playMarker.setTitle(locuses.get(currentIndex).getPlace() + "&" + locuses.get(currentIndex).getCoor() + "&" + locuses.get(currentIndex).getBattery());
                        // The snippet end is the first nonzero end at or after currentIndex; if
                        // none is found, the previous snippet stays.
                        for (int i = currentIndex; i < locuses.size(); i++) {
                            if (locuses.get(i).getEnd() != 0) {
                                playMarker.setSnippet(locuses.get(currentIndex).getStart() + "&" + locuses.get(i).getEnd());
                                break;
                            }
                        }
                        final LatLng nextPoint;
                        String[] nextCoors = locuses.get(currentIndex + 1).getCoor().split(",");
                        nextPoint = new LatLng(Double.valueOf(nextCoors[0]), Double.valueOf(nextCoors[1]));
                        // Distance is in metres. Shorter segments get a closer zoom and a longer
                        // sleep per frame; 30 m falls in the under-50 band, giving zoom 18 and 400
                        // ms per frame. The 500–1000 m band keeps the 20 ms default.
                        int sleepTime = 20;
                        float distance = AMapUtils.calculateLineDistance(lastPoint, nextPoint);
                        if (distance < distanceScale * 10) {
                            sleepTime = 1600;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 20));
                        } else if (distance < distanceScale * 25) {
                            sleepTime = 800;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 19));
                        } else if (distance < distanceScale * 50) {
                            sleepTime = 400;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 18));
                        } else if (distance < distanceScale * 100) {
                            sleepTime = 200;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 17));
                        } else if (distance < distanceScale * 200) {
                            sleepTime = 100;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 16));
                        } else if (distance < distanceScale * 500) {
                            sleepTime = 40;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 15));
                        } else if (distance < distanceScale * 1000) {
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 14));
                        } else if (distance < distanceScale * 2000) {
                            sleepTime = 10;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 13));
                        } else if (distance < distanceScale * 5000) {
                            sleepTime = 4;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 12));
                        } else if (distance < distanceScale * 10000) {
                            sleepTime = 2;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 11));
                        } else if (distance < distanceScale * 20000) {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 10));
                        } else if (distance < distanceScale * 30000) {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 9));
                        } else if (distance < distanceScale * 50000) {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 8));
                        } else if (distance < distanceScale * 100000) {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 7));
                        } else if (distance < distanceScale * 200000) {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 6));
                        } else if (distance < distanceScale * 500000) {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 5));
                        } else {
                            sleepTime = 1;
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 4));
                        }
                        // The UI thread collapses and reopens the info window and moves the seek
                        // bar to currentIndex.
                        handler.postDelayed(updateMarkerRunnable, 0);
                        double k, b, x, x_offset;
                        k = calculateSlope(lastPoint, nextPoint);
                        // down is true for a southward segment. Then x_offset is positive and x
                        // shrinks each frame; otherwise x_offset is negative and x grows.
                        boolean down = false;
                        if (lastPoint.latitude > nextPoint.latitude) {
                            down = true;
                        }
                        b = calculateIntercept(k, lastPoint);
                        if (down) {
                            x_offset = calculateStepOffset(k);
                        } else {
                            x_offset = -1*calculateStepOffset(k);
                        }
                        // Segments along a parallel or a meridian jump straight to the end point,
                        // which also avoids the zero offset of k = 0.
                        if (lastPoint.latitude == nextPoint.latitude || lastPoint.longitude == nextPoint.longitude) {
                            playMarker.setPosition(nextPoint);
                        } else {
                            // Runs while x is still on the start side of the target latitude,
                            // taking longitude as (x - b) / k. With k = 2 and b = -210, x =
                            // 30.0000894 gives lng 120.0000447, and 0.002 degrees of latitude
                            // takes about 23 frames.
                            for (x = lastPoint.latitude; (x > nextPoint.latitude) == down; x -= x_offset) {
                                LatLng currentTempPoint;
                                if (k == Double.MAX_VALUE || k == 0) {
                                    currentTempPoint = new LatLng(x, lastPoint.longitude);
                                } else {
                                    currentTempPoint = new LatLng(x, (x - b) / k);
                                }
                                playMarker.setPosition(currentTempPoint);

                                try {
                                    sleep(sleepTime);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A pause or seek snaps the marker to the segment end and leaves
                                // the frame loop.
                                if (pauseRequested) {
                                    playMarker.setPosition(nextPoint);
                                    break;
                                }
                            }
                        }
                        // Each point is held for 1000 ms before the exit checks run again.
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A seek made during the hold also counts, because indexMoved is read only
                        // here.
                        if (!indexMoved) currentIndex++;
                    }
                }
            } else {
                handler.postDelayed(noPathRunnable, 0l);
            }
            // Runs after a finished loop, running set false, or an empty track, so the next Play
            // starts from point 0 with a new thread.
            currentIndex = 0;
            playState = -1;
            handler.postDelayed(resetPlayIconRunnable, 0l);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                // A non-zero "type" extra from ShoesManagerActivity opens the shoe shop.
                if(data != null) {
                    int bindstatus = data.getIntExtra("type",0);
                    if(bindstatus != 0){
                        openShoeShop();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
