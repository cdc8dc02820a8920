/*
 * Shows how many leaves fall in a chosen period, as a total and as a per-day line chart. When its
 * view is created, the fragment works out local-midnight bounds for today, yesterday, this and
 * last week, and this and last month, both as epoch seconds for the request and as year-month-day
 * strings for the labels. Picking a period in the bottom dialog sets the start and end labels and
 * calls loadStatistics, which records the range and bumps a request serial before queuing a Volley
 * request. The response listener drops stale replies, buckets each leave into the days of the
 * range, finds the daily maximum and hands the buckets to drawChart.
 */
package net.pellato.android.duxue.module.home.leave;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.view.LeaveStatisticsDialog;
import com.renvenia.util.NormalUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.UsersShowLeaveStatisticsRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersShowLeaveStatisticsResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeavesListAdapter;

/**
 * A {@link Fragment} that shows leave statistics for a chosen period as a line chart.
 */
public class LeavesStatisticsFragment extends Fragment {
    private static final String TAG = LeavesStatisticsFragment.class.getSimpleName();

    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    private int classId;
    private int currentPage = FIRST_PAGE;
    private int pageCount = 1;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    /**
     * Used only in log lines; the zone suffix shows which local offset a midnight was computed in.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Bounds of the range last passed to loadStatistics; onSuccess reads them, so they must be set
     * before the listener's reply arrives.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Largest daily count from the last laid-out response; written in onSuccess just before
     * drawChart reads it to choose the y axis.
     */
    private int maxCount;
    /**
     * Bumped by each loadStatistics call and copied by each new listener, so a reply is laid out
     * only while no later request has been made.
     */
    private int requestSerial;


    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;
    private LeavesListAdapter adapter;
    private List<ClassesShowClassLeavesResponse.Leave> leaves;

    private OnFragmentInteractionListener listener;
    private boolean isLoading;
    LinearLayout timeLayout;
    TextView dayStartView;
    TextView monthStartView;
    TextView yearStartView;
    TextView dayEndView;
    TextView monthEndView;
    TextView yearEndView;
    /**
     * Each array holds the year, month and day strings from splitting a yyyy-MM-dd date, for
     * example "2015","08","30"; the month string selects a label from the months_abbreviation
     * array at index month minus one.
     */
    String[] monthStartParts;
    String[] monthEndParts;
    String[] lastMonthParts;
    String[] lastWeekStartParts;
    String[] lastWeekEndParts;
    String[] weekStartParts;
    String[] weekEndParts;
    String[] todayParts;
    String[] yesterdayParts;
    Dialog dialog;
    LineChartView chartView;
    /**
     * Range bounds in seconds since the epoch, each a local midnight; end values are the exclusive
     * start of the following day, week or month.
     */
    int todayStart;
    int todayEnd;
    int yesterdayStart;
    int lastWeekEnd;
    int weekStart;
    int weekEnd;
    int lastWeekStart;
    int yearStartTime;
    int lastMonthStart;
    int lastMonthEnd;
    int monthStart;
    int monthEnd;

    public LeavesStatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * The class id travels in the arguments bundle under "class_id", so it is restored with the
     * fragment.
     */
    public static LeavesStatisticsFragment newInstance(int classId) {
        LeavesStatisticsFragment fragment = new LeavesStatisticsFragment();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments classId keeps its default of 0.
        if (getArguments() != null) {
            classId = getArguments().getInt("class_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // The root view must be inflated before initViews, which looks up every child through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_leaves_statistics, container, false);
        initViews();
        initData();
        return rootView;
    }

    /**
     * Computes every period bound, fills the labels with today's date, builds the period dialog
     * and starts the first load for today.
     */
    private void initViews() {
        //时间区域选择
        timeLayout = (LinearLayout) rootView.findViewById(R.id.ly_time_leaves);
        dayStartView = (TextView) rootView.findViewById(R.id.tv_day_start);
        monthStartView = (TextView) rootView.findViewById(R.id.tv_month_start);
        yearStartView = (TextView) rootView.findViewById(R.id.tv_year_start);
        dayEndView = (TextView) rootView.findViewById(R.id.tv_day_end);
        monthEndView = (TextView) rootView.findViewById(R.id.tv_month_end);
        yearEndView = (TextView) rootView.findViewById(R.id.tv_year_end);
        chartView = (LineChartView) rootView.findViewById(R.id.chart);


        // Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving a local
        // midnight; the same trick is used for every bound below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        String str1 = format.format(c.getTime());
        monthStartParts = str1.split("-");

        // The parsed date is local midnight of the first of this month; dividing milliseconds by
        // 1000 gives seconds, which are stored as an int.
        try {
            //2015-08-30 等格式都可以
            java.util.Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(format.format(c.getTime()));
            long timeStamp = date1.getTime();
            monthStart = Integer.parseInt(String.valueOf(timeStamp / 1000));
            LogUtil.e(TAG, "mStartMonthTime///////////" + monthStart);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // First of next month minus one day is the last day of this month, used only for the end
        // label; on 2015-02-10 this yields 2015-02-28.
        Calendar c2 = Calendar.getInstance();
        c2.add(Calendar.MONTH, 1);
        c2.set(Calendar.DAY_OF_MONTH, 1);
        c2.add(Calendar.DATE, -1);
        String str2 = format.format(c2.getTime());
        monthEndParts = str2.split("-");

        //月度统计结束时间
        Calendar c2e = Calendar.getInstance();
        // First of next month at midnight is the exclusive end of the month range, so no time of
        // the last day is cut off.
        c2e.add(Calendar.MONTH, 1);
        c2e.set(Calendar.DAY_OF_MONTH, 1);
        c2e.add(Calendar.DATE, 0);
        LogUtil.e(TAG, "mMonthEnd///////////" + format.format(c2e.getTime()));

        try {
            //2015-08-30 等格式都可以
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(format.format(c2e.getTime()));
            long timeStamp = date.getTime();
            monthEnd = Integer.parseInt(String.valueOf(timeStamp / 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c3 = Calendar.getInstance();
        // With a lenient calendar, day 0 rolls back to the last day of the previous month; in
        // March it gives the last day of February, which the last-month end label uses.
        c3.set(Calendar.DAY_OF_MONTH, 0);
        String str3 = format.format(c3.getTime());
        lastMonthParts = str3.split("-");

        // The start of last month is rebuilt from the year and month of that last day with the day
        // fixed to 01.
        try {
            //2015-08-30 等格式都可以
            java.util.Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(lastMonthParts[0] + "-" + lastMonthParts[1] + "-01");
            long timeStamp1 = date1.getTime();
            lastMonthStart = Integer.parseInt(String.valueOf(timeStamp1 / 1000));
            LogUtil.e(TAG, "mLastStartMonth///////////" + lastMonthStart);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        //昨日开始
        Calendar c5 = Calendar.getInstance();
        // Yesterday's midnight starts the yesterday range, which ends at todayStart.
        c5.add(Calendar.DAY_OF_MONTH, -1);
        String str5 = format.format(c5.getTime());
        yesterdayParts = str5.split("-");

        try {
            //2015-08-30 等格式都可以
            java.util.Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(format.format(c5.getTime()));
            long timeStamp4 = date1.getTime();
            yesterdayStart = Integer.parseInt(String.valueOf(timeStamp4 / 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        //今日开始
        Calendar c4 = Calendar.getInstance();
        c4.add(Calendar.DAY_OF_MONTH, 0);
        String str4 = format.format(c4.getTime());
        todayParts = str4.split("-");

        try {
            //2015-08-30 等格式都可以
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(format.format(c4.getTime()));
            long timeStamp2 = date.getTime();
            todayStart = Integer.parseInt(String.valueOf(timeStamp2 / 1000));

            // Tomorrow's midnight is the exclusive end of the today range.
            Calendar c4e = Calendar.getInstance();
            c4e.add(Calendar.DAY_OF_MONTH, 1);
            //2015-08-30 等格式都可以
            java.util.Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(format.format(c4e.getTime()));
            long timeStamp22 = date2.getTime();
            todayEnd = Integer.parseInt(String.valueOf(timeStamp22 / 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //上周开始时间:
        lastWeekStartParts = getPreviousWeekStart().split("-");

        // getPreviousWeekStart sets the shared weekOffset to -1, and getPreviousWeekEnd, called
        // right after, depends on that value to land on last Sunday.
        try {
            //2015-08-30 等格式都可以
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getPreviousWeekStart());
            long timeStamp3 = date.getTime();
            lastWeekStart = Integer.parseInt(String.valueOf(timeStamp3 / 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //上周结束时间
        lastWeekEndParts = getPreviousWeekEnd().split("-");

        //本周开始时间
        weekStartParts = getCurrentWeekStart().split("-");
        // getCurrentWeekStart resets weekOffset to 0, so the last-week helpers have already been
        // used by this point.
        try {
            //2015-08-30 等格式都可以
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getCurrentWeekStart());
            long timeStamp3 = date.getTime();
            weekStart = Integer.parseInt(String.valueOf(timeStamp3 / 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //本周结束时间
        weekEndParts = getCurrentWeekEnd().split("-");
        // The week range ends at next Monday's midnight, while weekEndParts, taken from this
        // Sunday, only feeds the end label.
        try {
            //2015-08-30 等格式都可以
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getNextWeekStart());
            long timeStamp3 = date.getTime();
            weekEnd = Integer.parseInt(String.valueOf(timeStamp3 / 1000));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Start and end labels both show today because the first load below requests today.
        dayStartView.setText(todayParts[2]);
        // Integer.valueOf reads a leading zero as decimal, so "08" gives 8 and label index 7.
        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(todayParts[1]) - 1]);
        yearStartView.setText(todayParts[0]);

        dayEndView.setText(todayParts[2]);
        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(todayParts[1]) - 1]);
        yearEndView.setText(todayParts[0]);

        // The dialog reports the tapped view; each case sets both labels, requests its range as
        // start inclusive and end exclusive, and closes the dialog.
        dialog = new LeaveStatisticsDialog(getActivity(), R.style.dialog, new LeaveStatisticsDialog.LeaveMyDialogListener() {
            @Override
            public void onPeriodSelected(View v) {
                switch (v.getId()) {
                    case R.id.tv_today:
                        dayStartView.setText(todayParts[2]);
                        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(todayParts[1]) - 1]);
                        yearStartView.setText(todayParts[0]);

                        dayEndView.setText(todayParts[2]);
                        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(todayParts[1]) - 1]);
                        yearEndView.setText(todayParts[0]);

                        // A one-day range makes onSuccess show only the total and leave the chart
                        // cleared.
                        loadStatistics(todayStart, todayEnd);

                        dialog.dismiss();

                        break;

                    case R.id.tv_yesterday:
                        dayStartView.setText(yesterdayParts[2]);
                        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(yesterdayParts[1]) - 1]);
                        yearStartView.setText(yesterdayParts[0]);

                        dayEndView.setText(yesterdayParts[2]);
                        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(yesterdayParts[1]) - 1]);
                        yearEndView.setText(yesterdayParts[0]);

                        // Yesterday ends where today starts.
                        loadStatistics(yesterdayStart, todayStart);

                        dialog.dismiss();

                        break;

                    case R.id.tv_week:
                        dayStartView.setText(weekStartParts[2]);
                        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(weekStartParts[1]) - 1]);
                        yearStartView.setText(weekStartParts[0]);

                        dayEndView.setText(weekEndParts[2]);
                        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(weekEndParts[1]) - 1]);
                        yearEndView.setText(weekEndParts[0]);

                        loadStatistics(weekStart, weekEnd);

                        dialog.dismiss();

                        break;

                    case R.id.tv_last_week:
                        dayStartView.setText(lastWeekStartParts[2]);
                        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(lastWeekStartParts[1]) - 1]);
                        yearStartView.setText(lastWeekStartParts[0]);

                        dayEndView.setText(lastWeekEndParts[2]);
                        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(lastWeekEndParts[1]) - 1]);
                        yearEndView.setText(lastWeekEndParts[0]);

                        // Last week runs from its Monday to this Monday's midnight, covering seven
                        // days.
                        loadStatistics(lastWeekStart, weekStart);

                        dialog.dismiss();

                        break;
                    case R.id.tv_month:
                        dayStartView.setText(monthStartParts[2]);
                        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(monthStartParts[1]) - 1]);
                        yearStartView.setText(monthStartParts[0]);

                        dayEndView.setText(monthEndParts[2]);
                        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(monthEndParts[1]) - 1]);
                        yearEndView.setText(monthEndParts[0]);

                        loadStatistics(monthStart, monthEnd);

                        dialog.dismiss();

                        break;
                    case R.id.tv_last_month:
                        // The first day of any month is 1, so the start day label needs no
                        // computed parts.
                        dayStartView.setText("1");
                        monthStartView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(lastMonthParts[1]) - 1]);
                        yearStartView.setText(lastMonthParts[0]);

                        dayEndView.setText(lastMonthParts[2]);
                        monthEndView.setText(getResources().getStringArray(R.array.months_abbreviation)[Integer.valueOf(lastMonthParts[1]) - 1]);
                        yearEndView.setText(lastMonthParts[0]);

                        // Last month ends at the first of this month, so its day count matches
                        // that month's length.
                        loadStatistics(lastMonthStart, monthStart);

                        dialog.dismiss();

                        break;
                }
            }
        });
        // The window attributes are changed after construction so the dialog sits at the bottom
        // centre of the screen.
        Window localWindow = dialog.getWindow();
        WindowManager.LayoutParams params = localWindow.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        localWindow.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        // Tapping the date area opens the period dialog; dismissal happens inside the selection
        // callback or on an outside touch.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int top = timeLayout.getTop();
                dialog.show();

            }
        });

        // Runs after every bound above is set, so todayStart and todayEnd hold their parsed
        // values.
        loadStatistics(todayStart, todayEnd);

    }

    private void initData() {

    }

    /**
     * Takes a start and an exclusive end in epoch seconds and queues one statistics request for
     * the current user over that range.
     */
    final void loadStatistics(int startTime, int endTime) {
        // Stored for onSuccess, which builds its day buckets from these fields. Only the response
        // to the latest request is laid out; earlier ones are ignored.
        startDate = new Date((long) startTime * 1000);
        // The long cast keeps seconds times 1000 from overflowing int before the Date is built.
        endDate = new Date((long) endTime * 1000);
        // The increment has to come before the listener is created below, because the listener
        // copies the serial when it is built.
        ++requestSerial;
        //当前用户id
        int userId = Integer.parseInt(NormalUtil.getCurrentUserId());

        // The user id from NormalUtil must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        UsersShowLeaveStatisticsRequest leavesRequest = new UsersShowLeaveStatisticsRequest(userId, startTime, endTime, new AppUsersShowLeaveStatisticsResponseListener());

        // Marks the request as cacheable in Volley; requests are tagged with TAG in the shared
        // queue.
        leavesRequest.setShouldCache(true);
        VolleyUtil.addToRequestQueue(leavesRequest, TAG);
    }

    /**
     * Writes the total leave count between two string resources.
     */
    private void showTotalCount(UsersShowLeaveStatisticsResponse.Statistics statistics) {
        TextView suiteMembers = (TextView) rootView.findViewById(R.id.tv_all_stu);

        // getResources throws IllegalStateException once the fragment is detached, and a reply can
        // arrive after that, so the text is set only while isAdded.
        if (isAdded()) {
            suiteMembers.setText(getResources().getString(R.string.sum_people_leave) + statistics.getLeavenum() + getResources().getString(R.string.people_of_time));
        }

    }

    // 绘制图表
    private void drawChart(ArrayList<LeaveCount> leaveCounts) {
        // 得到坐标点数据集
        List<Line> lines = new ArrayList<>();
        // Builds a single line with one point per day, where x is the bucket index and y is its
        // count, and the x labels are the bucket dates as MM-dd.
        List<PointValue> values = new ArrayList<>();

        List<AxisValue> dateAxisValues = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        // Points and labels share index i, so label i always belongs to point i.
        for (int i = 0; i < leaveCounts.size(); i++) {

            values.add(new PointValue(i, leaveCounts.get(i).getCount()));
            dateAxisValues.add(new AxisValue(i, sdf.format(leaveCounts.get(i).getDate()).toCharArray()));
        }
        // Up to a maximum of 10, the y axis gets one fixed label per whole number from 0 to
        // maxCount; a maximum of 2 gives labels 0, 1 and 2.
        List<AxisValue> countAxisValues = new ArrayList<>();
        if (maxCount <= 10) {
            for (int i = 0; i <= maxCount; ++i) {

                countAxisValues.add(new AxisValue(i, String.valueOf(i).toCharArray()));
            }
        }

        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[0]);
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        Axis dateAxis = (new Axis(dateAxisValues)).setHasLines(true);

        data.setAxisXBottom(dateAxis);

        // Above 10, the library generates the y labels itself, so the number of labels does not
        // grow with the count.
        if (maxCount <= 10) {
            data.setAxisYLeft((new Axis(countAxisValues)).setHasLines(true).setMaxLabelChars(3));
        } else {
            data.setAxisYLeft((new Axis()).setHasLines(true).setMaxLabelChars(3).setAutoGenerated(true));
        }
        // Sets the chart's base value to negative infinity through LineChartData.
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        // Zoom is turned off before the data is set, so the whole range stays visible.
        chartView.setZoomEnabled(false);
        chartView.setLineChartData(data);

    }

    /**
     * 获取今天到本周一相差的天数
     *
     * @return 到本周一的天数偏移（周日为 -6）
     */
    private int getWeekOffset() {

        // Calendar numbers Sunday 1 through Saturday 7; the result is the number of days to add to
        // reach this week's Monday.
        int weekOfDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Sunday counts as the last day of the week, so it steps back six days rather than forward
        // one.
        if (weekOfDay == 1) {
            weekOfDay = -6;
        } else {
            // For other days, 2 minus the day gives the step back; Wednesday (4) gives -2.
            weekOfDay = 2 - weekOfDay;
        }

        return weekOfDay;
    }

    /* 以下为辅助代码 */
    private static int weekOffset = 0;

    /**
     * Sets the static weekOffset to -1 and returns last Monday as yyyy-MM-dd. The value stays in
     * weekOffset, and later helpers read it, so the order of calls matters.
     */
    public String getPreviousWeekStart() {
        weekOffset = 0;
        --weekOffset;

        int weekOfDay = getWeekOffset();

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(Calendar.DATE, weekOfDay + (weekOffset * 7));
        Date monday = currentDate.getTime();

        DateFormat df = DateFormat.getDateInstance();
        String preMonday = new SimpleDateFormat("yyyy-MM-dd").format(monday);

        return preMonday;
    }

    /**
     * Does not reset weekOffset: it adds 6 days to the Monday selected by the current weekOffset,
     * so after getPreviousWeekStart it gives last Sunday.
     */
    public String getPreviousWeekEnd() {
        int weekOfDay = getWeekOffset();

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(Calendar.DATE, weekOfDay + (weekOffset * 7) + 6);
        Date sunday = currentDate.getTime();

        DateFormat df = DateFormat.getDateInstance();
        String preSunday = new SimpleDateFormat("yyyy-MM-dd").format(sunday);

        return preSunday;
    }

    /**
     * Resets weekOffset to 0 and returns this week's Monday; on a Sunday that is the Monday six
     * days earlier.
     */
    public String getCurrentWeekStart() {
        weekOffset = 0;


        int weekOfDay = getWeekOffset();

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(Calendar.DATE, weekOfDay + (weekOffset * 7));
        Date monday = currentDate.getTime();

        DateFormat df = DateFormat.getDateInstance();
        String preMonday = new SimpleDateFormat("yyyy-MM-dd").format(monday);

        return preMonday;
    }

    /**
     * This week's Monday plus 6 days, which is this Sunday; on a Sunday it is today.
     */
    public String getCurrentWeekEnd() {
        weekOffset = 0;

        int weekOfDay = getWeekOffset();

        GregorianCalendar currentDate = new GregorianCalendar();

        currentDate.add(Calendar.DATE, weekOfDay + (weekOffset * 7) + 6);
        Date sunday = currentDate.getTime();

        DateFormat df = DateFormat.getDateInstance();
        String preSunday = new SimpleDateFormat("yyyy-MM-dd").format(sunday);
        return preSunday;

    }

    /**
     * Sets weekOffset to 1 and returns next Monday, which is the exclusive end of the current
     * week.
     */
    public String getNextWeekStart() {
        weekOffset = 0;
        ++weekOffset;

        int weekOfDay = getWeekOffset();

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(Calendar.DATE, weekOfDay + (weekOffset * 7));

        Date monday = currentDate.getTime();

        DateFormat df = DateFormat.getDateInstance();
        String preMonday = new SimpleDateFormat("yyyy-MM-dd").format(monday);
        return preMonday;
    }


    /**
     * A host activity that does not implement the interface is accepted; the ClassCastException is
     * swallowed and listener keeps its earlier value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Dropping the reference avoids holding the activity after the fragment leaves it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }

    /**
     * Receives the statistics reply; an instance belongs to a single request through the serial it
     * copies when built.
     */
    private class AppUsersShowLeaveStatisticsResponseListener implements ResponseListener<UsersShowLeaveStatisticsResponse> {
        /**
         * The field initializer runs when loadStatistics builds the listener, after requestSerial
         * was bumped, so it captures that request's number.
         */
        private final int serial = requestSerial;

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(UsersShowLeaveStatisticsResponse response) {
            LogUtil.e(TAG, "****" + response.getStatistics() + "******" + response);
            // A reply without statistics leaves the total and chart as they were.
            if (response == null || response.getStatistics() == null) return;
            if (serial != requestSerial) return;

            showTotalCount(response.getStatistics());
            // The old chart is cleared before the new buckets are worked out, so a range that
            // draws nothing shows an empty chart.
            chartView.setLineChartData(null);
            LogUtil.e(TAG, "mCurStartDate: " + startDate.getTime() + ", mCurEndDate: " + endDate.getTime() + ", betweenDays: ");

            // Counts the whole days in the requested range by rounding the milliseconds to days.
            // Every range ends at the exclusive start of the following day, so today gives 1, a
            // week gives 7 and a 30-day month gives 30.
            int betweenDays = (int) Math.round((endDate.getTime() - startDate.getTime()) / (1000.0 * 60 * 60 * 24));
            LogUtil.e(TAG, "mCurStartDate: " + timeFormat.format(startDate) + ", mCurEndDate: " + timeFormat.format(endDate) + ", betweenDays: " + betweenDays);

            // Buckets are built only for ranges longer than one day that have at least one leave;
            // otherwise only the total changes.
            if (betweenDays > 1 && response.getStatistics().getLeaves().size() > 0) {
                ArrayList<LeaveCount> leaveCounts = new ArrayList<>();
                // The leave list is copied, and only the copy is walked below.
                ArrayList<UsersShowLeaveStatisticsResponse.Statistics.Leave> leaves = new ArrayList<>(response.getStatistics().getLeaves());

                // Adding calendar days instead of fixed milliseconds keeps every bucket at local
                // midnight across a daylight-saving change, which the Date.equals matching below
                // needs.
                for (int dayIndex = 0; dayIndex < betweenDays; ++dayIndex) {
                    LeaveCount leaveCount = new LeaveCount();
                    // Makes one bucket per day starting at startDate, which is a local midnight.
                    // Bucket i is startDate plus i calendar days, and its count starts at 0.
                    Calendar bucketCal = Calendar.getInstance();
                    bucketCal.setTime(startDate);
                    bucketCal.add(Calendar.DATE, dayIndex);
                    leaveCount.setDate(bucketCal.getTime());
                    leaveCount.setCount(0);
                    leaveCounts.add(leaveCount);
                }

                // Each leave is reduced to the local midnights of its start and end day, and every
                // day in between adds one to the bucket with the same date.
                for (UsersShowLeaveStatisticsResponse.Statistics.Leave leave : leaves) {
                    Calendar tempCal = Calendar.getInstance();
                    // Server times are seconds; the long cast keeps the millisecond value from
                    // overflowing.
                    tempCal.setTime(new Date((long) leave.getStartTime() * 1000));
                    tempCal.set(Calendar.HOUR_OF_DAY, 0);
                    tempCal.set(Calendar.MINUTE, 0);
                    tempCal.set(Calendar.SECOND, 0);
                    tempCal.set(Calendar.MILLISECOND, 0);
                    Date startTime = tempCal.getTime();

                    // tempCal is reused for the end, so startTime must already have been taken.
                    tempCal.setTime(new Date((long) leave.getEndTime() * 1000));
                    tempCal.set(Calendar.HOUR_OF_DAY, 0);
                    tempCal.set(Calendar.MINUTE, 0);
                    tempCal.set(Calendar.SECOND, 0);
                    tempCal.set(Calendar.MILLISECOND, 0);
                    Date endTime = tempCal.getTime();

                    // Counts the days from the leave's start midnight to its end midnight, both
                    // included. A leave from the 3rd to the 6th gives 4 and counts the 3rd, 4th,
                    // 5th and 6th.
                    int betweenDays2 = (int) Math.round((endTime.getTime() - startTime.getTime()) / (1000.0 * 60 * 60 * 24)) + 1;
                    LogUtil.e(TAG, "startTime: " + timeFormat.format(startTime) + ", endTime: " + timeFormat.format(endTime) + ", betweenDays2: " + betweenDays2);
                    // A one-day leave falls to the branch below and counts only the start day. A
                    // leave ending before it starts matches neither branch and counts nothing.
                    if (betweenDays2 > 1) {
                        // Days of a leave that fall outside the requested range find no bucket
                        // with an equal date and are skipped.
                        for (int dayIndex2 = 0; dayIndex2 < betweenDays2; ++dayIndex2) {
                            tempCal.setTime(startTime);
                            // Setting the day past the month's length rolls into the next month,
                            // so Jan 30 plus 3 gives Feb 2.
                            tempCal.set(Calendar.DAY_OF_MONTH, tempCal.get(Calendar.DAY_OF_MONTH) + dayIndex2);
                            Date date = tempCal.getTime();
                            // Buckets hold distinct dates, so at most one matches and the loop can
                            // stop at the first.
                            for (LeaveCount leaveCount : leaveCounts) {
                                if (leaveCount.getDate().equals(date)) {
                                    leaveCount.setCount(leaveCount.getCount() + 1);
                                    break;
                                }
                            }
                        }
                    } else if (betweenDays2 > 0) {
                        LogUtil.e(TAG, "betweenDays2 >= 0");

                        // A leave starting and ending on the same day adds one to its start-day
                        // bucket if that day is in range.
                        for (LeaveCount leaveCount : leaveCounts) {
                            if (leaveCount.getDate().equals(startTime)) {
                                LogUtil.e(TAG, "leaveCount.setCount(leaveCount.getCount() + 1);");
                                leaveCount.setCount(leaveCount.getCount() + 1);
                                break;
                            }
                        }
                    }
                }

                // maxCount is reset and recomputed for each response so drawChart sizes its y axis
                // from the current buckets; counts of 0, 2 and 1 give 2.
                maxCount = 0;
                for (LeaveCount leaveCount : leaveCounts) {
                    if (leaveCount.getCount() > maxCount) {
                        maxCount = leaveCount.getCount();
                    }
                    LogUtil.e(TAG, timeFormat.format(leaveCount.getDate()) + ": " + leaveCount
                            .getCount());
                }

                // Runs only after maxCount is set, because drawChart reads the field.
                drawChart(leaveCounts);
            }
        }

        /**
         * Failures do not check the serial, so a stale request can still show a toast.
         */
        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the server's response, whose error text is shown; any other
            // Volley error shows the generic network message. The application context is used, not
            // the fragment's activity.
            if (error instanceof CustomError) {
                InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                String message = interfaceResponse.getError().getError();

                Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast
                        .LENGTH_SHORT).show();
            }
        }


        @Override
        public void onFinish2() {

        }

        /**
         * A cached reply updates only the total, and only for the latest request; the chart waits
         * for onSuccess.
         */
        @Override
        public void onCache(UsersShowLeaveStatisticsResponse response) {
            // The toString check skips statistics whose string form is empty.
            if (serial == requestSerial && response != null && response.getStatistics() != null && !response.getStatistics().toString().isEmpty()) {
                showTotalCount(response.getStatistics());
            }
        }
    }

    /**
     * 用来对Y轴显示整数
     *
     * 可以改变Y轴的最小值、数值间隔、精确度。
     */
    private static class HeightValueFormatter extends SimpleAxisValueFormatter {

        /**
         * Values are shown as offset plus value divided by divisor, with precision decimal digits.
         */
        private float divisor;
        private float offset;
        private int precision;

        /**
         * @param divisor   除数
         * @param offset    加到数值上的偏移量
         * @param precision 精 0 为 1， 1 为 1 .0， 2 为 1 .00，类似
         */
        public HeightValueFormatter(float divisor, float offset, int precision) {
            this.divisor = divisor;
            this.offset = offset;
            this.precision = precision;
        }

        /**
         * The caller's charsNumber is ignored and precision is passed where the library takes the
         * decimal digit count; with divisor 2, offset 0 and precision 0, a value of 10 shows as 5.
         */
        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int charsNumber) {
            return super.formatValueForAutoGeneratedAxis(formattedValue, (offset + value) / divisor, precision);
        }
    }

    /**
     * One chart bucket: a local-midnight date and the number of leaves covering that day.
     */
    private class LeaveCount {
        private Date date;
        private int count;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
