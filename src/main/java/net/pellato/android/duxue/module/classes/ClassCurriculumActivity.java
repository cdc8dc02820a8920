/*
 * Shows a class's timetable as a grid. onCreate reads an optional Category for the title, takes
 * the class id and sends a cached Volley request. The response listener passes any non-empty
 * lesson list from either a cached or a fresh response to showCurriculum, which clears the
 * GridLayout and rebuilds it. The rebuilt grid has a header row, then one row per lesson entry:
 * type 3 entries become full-width bars, and other entries get a label cell plus one block per
 * day. A block stretches over the following entries that repeat the same name. Lesson names get
 * colours from a resource array, today's column is drawn outlined, and cell sizes are computed
 * from the screen metrics so the grid fills the space below the top bar.
 */
package net.pellato.android.duxue.module.classes;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Random;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.request.ClassesShowClassCurriculumRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse.Category;
import net.pellato.android.duxue.entity.response.ClassesShowClassCurriculumResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassCurriculumResponse.Lessons;
import net.pellato.android.duxue.entity.response.InterfaceResponse;

public class ClassCurriculumActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ClassCurriculumActivity.class.getSimpleName();

    /**
     * Null when the intent carries no "categoryObject" extra; it is only used for the title, which
     * then keeps the layout's text.
     */
    protected Category category;

    private GridLayout gridLayout;

    private int classId;

    /**
     * Working grid size for the current render; showCurriculum resets both to the defaults before
     * recounting, so rendering the cached and then the fresh response does not add columns or rows
     * twice.
     */
    private int columnCount = DEFAULT_COLUMN_COUNT;
    private int rowCount = DEFAULT_ROW_COUNT;

    /**
     * Six columns are the label column plus Monday to Friday, so column index equals the day
     * number used by getLessonOnDay and getTodayColumn; weekend lessons add two more. The single
     * default row is the header row.
     */
    private static final int DEFAULT_COLUMN_COUNT = 6;
    private static final int DEFAULT_ROW_COUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_curriculum);

        // 上页传来的category对象
        Object object = getIntent().getSerializableExtra("categoryObject");
        category = (Category) object;

        // 设置标题栏
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivReturn.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        if (category != null && !TextUtils.isEmpty(category.getName())) {
            tvTitle.setText(category.getName());
        }

        gridLayout = (GridLayout) findViewById(R.id.gl_class_curriculum);

        // Integer.parseInt throws NumberFormatException if the stored class id is not a decimal
        // integer, so the activity fails before any request is sent.
        classId = Integer.parseInt(NormalUtil.getClassId());
        loadCurriculum();
    }

    private void loadCurriculum() {
        ClassesShowClassCurriculumRequest request = new ClassesShowClassCurriculumRequest(classId,
                new ClassesShowClassCurriculumResponseListener());
        // Caching is turned on, and the listener renders a cached response and a fresh one the
        // same way.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Builds the whole grid from the lesson entries in order; entry i lands in grid row i + 1
     * because row 0 holds the column headers.
     */
    private void showCurriculum(ArrayList<Lessons> datas) {
        // Old cells must go first, otherwise a second render would place new cells on top of the
        // previous ones.
        gridLayout.removeAllViewsInLayout();
        columnCount = DEFAULT_COLUMN_COUNT;
        rowCount = DEFAULT_ROW_COUNT;

        boolean hasOnWeekend = false;
        boolean hasOnBreak = false;
        int breakCount = 0;

        // One pass finds whether any entry has a Saturday or Sunday lesson, which decides the
        // column count, and counts type 3 rows, whose height is fixed rather than shared.
        for (Lessons lessons : datas) {
            if (!hasOnWeekend && (!TextUtils.isEmpty(lessons.getSat()) || !TextUtils.isEmpty(lessons.getSun()))) {
                hasOnWeekend = true;
            }

            if (lessons.getType() == 3) {
                hasOnBreak = true;
                breakCount++;
            }
        }

        TypedArray colors = getResources().obtainTypedArray(R.array.class_curriculum_colors);

        // The TypedArray is recycled right after the map is built, so all colours must be read
        // inside buildColorMap.
        HashMap<String, Integer> colorMap = buildColorMap(datas, colors);
        colors.recycle();

        if (hasOnWeekend) {
            columnCount += 2;
        }
        gridLayout.setColumnCount(columnCount);
        // Example: 10 entries give rowCount 11, the header row plus one row per entry.
        rowCount += datas.size();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        int notificationBarHeight = 0;
        // The system status bar height is looked up by resource name; if the platform does not
        // define it, 50 pixels is assumed instead.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            notificationBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            notificationBarHeight = 50;
        }
        screenHeight -= notificationBarHeight;

        int mBarHeight = (int) getResources().getDimensionPixelSize(R.dimen.activity_top_bar_height);

        int itemHeight = 0;
        int itemWidth = 0;
        int sideWidth = BaseInfoUtil.dpToPx(this, 40F);
        int titleHeight = BaseInfoUtil.dpToPx(this, 60F);
        int breakHeight = 0;
        if (hasOnBreak) {
            breakHeight = BaseInfoUtil.dpToPx(this, 36);
        }
        // Day columns share the width left after the label column. Example: 1080 px wide with a
        // 120 px label column and 6 columns gives (1080 - 120) / 5 = 192 px each; with weekend
        // columns it is 960 / 7 = 137 px.
        itemWidth = (int) ((screenWidth - sideWidth) / (columnCount - 1));
        // The divisor counts rows that use itemHeight, leaving out the header and the break rows,
        // whose heights are set aside. Example: 10 entries including one break gives rowCount 11
        // and a divisor of 11 - 1 - 1 = 9.
        itemHeight = (int) ((screenHeight - mBarHeight - titleHeight - breakHeight * breakCount) / Math.max(1, rowCount - 1 - breakCount));

        // 添加表头
        addColumnHeaders(sideWidth, itemWidth, titleHeight);

        // 在表头下面添加课程条目
        for (int i = 0; i < datas.size(); i++) {
            final Lessons lesson = datas.get(i);

            int index = i + 1;

            // A break row is a single cell spanning every column at this row, sized to the full
            // screen width and the fixed break height.
            if (lesson.getType() == 3) {
                // 如果是课间，占满一整排，并水平居中
                RelativeLayout rl = new RelativeLayout(this);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.setGravity(Gravity.CENTER);
                lp.columnSpec = GridLayout.spec(0, columnCount);
                lp.rowSpec = GridLayout.spec(index);
                lp.width = screenWidth;
                lp.height = breakHeight;
                android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                TextView tv = new TextView(this);
                tv.setText(lesson.getTypeName());
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setGravity(Gravity.CENTER);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_curriculum_break, 0, 0, 0);
                tv.setCompoundDrawablePadding(BaseInfoUtil.dpToPx(this, 6));
                tv.setLayoutParams(params);
                rl.setBackgroundColor(getResources().getColor(R.color.light_blue_3));
                rl.addView(tv);
                rl.setLayoutParams(lp);
                gridLayout.addView(rl);
            } else {
                // 如果不是课间，创建左侧单元格，并与上一节做对比
                for (int j = 0; j < columnCount; j++) {
                    // Every non-break row always gets its label cell, even when all its day cells
                    // are covered by blocks that started higher up.
                    if (j == 0) {
                        // 第一列显示早晨、晚上和具体数字
                        View item = createLessonCell(lesson, index, sideWidth, itemHeight);
                        gridLayout.addView(item);
                    } else {
                        // 从第二列开始根据具体课程添加区块
                        int column = j;
                        String curriculumTitle = getLessonOnDay(lesson, column);
                        // A block is only created where a run of equal names starts: on the first
                        // entry, right after a break row, or where the name differs from the
                        // previous entry's name in this column. Cells inside a run are skipped
                        // because the block above already covers them.
                        if (!TextUtils.isEmpty(curriculumTitle)
                                && (i <= 0 || datas.get(i - 1).getType() == 3 || !curriculumTitle
                                .equals(getLessonOnDay(datas.get(i - 1), column)))) {
                            // 与下一排对比，看是否跨行
                            int rowSpanNum = 0;
                            // Counts how many following entries repeat the same name in this
                            // column, stopping at the list end or at a break row. Example: Monday
                            // "Math" on entries 2, 3 and 4 gives rowSpanNum 2 at i = 2, a block in
                            // rows 3 to 5 that is 3 × itemHeight tall.
                            while (i + rowSpanNum + 1 < datas.size()
                                    && datas.get(i + rowSpanNum + 1).getType() != 3
                                    && curriculumTitle.equals(getLessonOnDay(datas.get(i + rowSpanNum + 1), column))) {
                                rowSpanNum++;
                            }

                            RelativeLayout rl = new RelativeLayout(this);
                            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                            lp.setGravity(Gravity.CENTER);
                            int height = itemHeight * (rowSpanNum + 1);

                            lp.columnSpec = GridLayout.spec(column);
                            lp.rowSpec = GridLayout.spec(index, rowSpanNum + 1);
                            lp.width = itemWidth;
                            lp.height = height;
                            android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            TextView tv = new TextView(this);
                            // Each lesson name takes its color from the map built above.
                            int color = colorMap.get(curriculumTitle);

                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(BaseInfoUtil.dpToPx(this, 6));

                            // Today's column is inverted: white fill with a 1 dp border and text
                            // in the lesson colour, while other days use a solid fill with white
                            // text. Saturday and Sunday only match when the weekend columns exist.
                            if (column == getTodayColumn()) {
                                int stroke = BaseInfoUtil.dpToPx(this, 1);
                                drawable.setColor(getResources().getColor(R.color.white));
                                drawable.setStroke(stroke, color);
                                tv.setTextColor(color);
                            } else {
                                drawable.setColor(color);
                                tv.setTextColor(getResources().getColor(R.color.white));
                            }

                            tv.setMaxLines(2);
                            tv.setText(wrapTitle(curriculumTitle));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                            // View.setBackground exists from API 16; older devices use the older
                            // setBackgroundDrawable call instead.
                            if (Build.VERSION.SDK_INT >= 16) {
                                tv.setBackground(drawable);
                            } else {
                                tv.setBackgroundDrawable(drawable);
                            }

                            tv.setLayoutParams(params);
                            tv.setGravity(Gravity.CENTER);

                            // The 4 dp padding on the wrapper leaves a visible gap between
                            // neighbouring rounded blocks.
                            rl.setPadding(BaseInfoUtil.dpToPx(this, 4), BaseInfoUtil.dpToPx(this, 4), BaseInfoUtil.dpToPx(this, 4), BaseInfoUtil.dpToPx(this, 4));
                            rl.addView(tv);

                            rl.setLayoutParams(lp);
                            gridLayout.addView(rl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills row 0. Column 0 shows an icon, and column i shows headers[i - 1], so the string array
     * needs at least columnCount - 1 entries (seven when weekend columns are shown).
     */
    private void addColumnHeaders(int sideWidth, int itemWidth, int titleHeight) {
        String[] headers = getResources().getStringArray(R.array.class_curriculum_column_titles);

        for (int i = 0; i < columnCount; i++) {
            int width = i == 0 ? sideWidth : itemWidth;
            RelativeLayout rl = new RelativeLayout(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.rowSpec = GridLayout.spec(0);
            lp.columnSpec = GridLayout.spec(i);
            lp.setGravity(Gravity.CENTER);
            lp.width = width;
            lp.height = titleHeight;
            rl.setLayoutParams(lp);
            rl.setBackgroundResource(R.drawable.bg_class_curriculum_grid_head);

            android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (i == 0) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.ic_class_curriculum_grid_head);
                iv.setLayoutParams(params);
                rl.addView(iv);
            } else {
                TextView tv = new TextView(this);
                tv.setText(headers[i - 1]);
                tv.setLayoutParams(params);
                rl.addView(tv);
                tv.setTextColor(getResources().getColor(R.color.light_blue_2));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }

            gridLayout.addView(rl);
        }
    }

    /**
     * 创建第一列
     */
    private View createLessonCell(Lessons item, int index, int sideWidth, int itemHeight) {
        RelativeLayout rl = new RelativeLayout(this);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.setGravity(Gravity.CENTER);
        lp.columnSpec = GridLayout.spec(0);
        lp.rowSpec = GridLayout.spec(index);
        lp.width = sideWidth;
        lp.height = itemHeight;
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tv = new TextView(this);
        String s = "";
        // Type 1 rows are labelled morning, type 2 rows show the section number, type 4 rows are
        // labelled night, and any other type leaves the label empty.
        switch (item.getType()) {
            case 1:
                s = getResources().getString(R.string.morning);
                break;
            case 2:
                s = String.valueOf(item.getSection());
                break;
            case 4:
                s = getResources().getString(R.string.night);
                break;
            default:
                break;
        }
        tv.setText(s);
        tv.setTextColor(getResources().getColor(R.color.light_blue_2));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(params);
        rl.addView(tv);

        rl.setLayoutParams(lp);
        return rl;
    }

    /**
     * 课程名称显示为四个字的时候换行显示
     */
    private String wrapTitle(String title) {
        String wrappedTitle = title;
        // Example: a four-character name "ABCD" becomes "AB\nCD", which fits the two-line limit
        // set on the block. Names of any other length are returned unchanged.
        if (title.length() == 4) {
            StringBuffer sb = new StringBuffer(title);
            sb.insert(2, "\n");
            wrappedTitle = sb.toString();
        }
        return wrappedTitle;
    }

    /**
     * 根据星期几返回相应的课程
     */
    private String getLessonOnDay(Lessons item, int day) {
        // Days 1 to 7 map to Monday to Sunday, matching the grid column index. Any other value
        // returns null, which callers treat as no lesson.
        String lesson = null;
        switch (day) {
            case 1:
                lesson = item.getMon();
                break;
            case 2:
                lesson = item.getTue();
                break;
            case 3:
                lesson = item.getWed();
                break;
            case 4:
                lesson = item.getThu();
                break;
            case 5:
                lesson = item.getFri();
                break;
            case 6:
                lesson = item.getSat();
                break;
            case 7:
                lesson = item.getSun();
                break;
            default:
                break;
        }
        return lesson;
    }

    /**
     * 返回今天对应的列
     */
    private int getTodayColumn() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone. DAY_OF_WEEK is always 1 to 7,
        // so the default branch is not reached in practice.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * 建立颜色-课程名映射
     */
    private HashMap<String, Integer> buildColorMap(ArrayList<Lessons> lessons, TypedArray colors) {
        // A LinkedHashSet keeps each name once in first-seen order, scanning entries top to bottom
        // and days Monday to Sunday, so the same timetable always gets the same colours.
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        for (Lessons lesson : lessons) {
            if (!TextUtils.isEmpty(lesson.getMon())) {
                set.add(lesson.getMon());
            }
            if (!TextUtils.isEmpty(lesson.getTue())) {
                set.add(lesson.getTue());
            }
            if (!TextUtils.isEmpty(lesson.getWed())) {
                set.add(lesson.getWed());
            }
            if (!TextUtils.isEmpty(lesson.getThu())) {
                set.add(lesson.getThu());
            }
            if (!TextUtils.isEmpty(lesson.getFri())) {
                set.add(lesson.getFri());
            }
            if (!TextUtils.isEmpty(lesson.getSat())) {
                set.add(lesson.getSat());
            }
            if (!TextUtils.isEmpty(lesson.getSun())) {
                set.add(lesson.getSun());
            }
        }
        HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
        int i = 0;
        for (String s : set) {
            // Colours wrap around when there are more names than colours. Example: with 5 colours,
            // the 6th name gets colour 0 and the 7th gets colour 1, so repeated colours are
            // possible.
            if (i >= colors.length()) {
                i = 0;
            }
            colorMap.put(s, colors.getColor(i, getResources().getColor(R.color.white)));
            i++;
        }
        return colorMap;
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back arrow is registered with this listener, and it closes the
        // activity.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Listener for the curriculum request. Both onCache and onSuccess render only when the list is
     * non-empty, and errors are reported as toasts.
     */
    private class ClassesShowClassCurriculumResponseListener implements ResponseListener<ClassesShowClassCurriculumResponse> {

        @Override
        public void onStart() {

        }

        @Override
        public void onCache(ClassesShowClassCurriculumResponse response) {
            // A null or empty list leaves the current grid as it is. showCurriculum clears the
            // grid first, so rendering from both onCache and onSuccess does not duplicate
            // cells.
            if (response != null && response.getLessonsList() != null && response.getLessonsList().size() != 0) {
                // The lesson list is copied into a new ArrayList before it is passed to
                // showCurriculum.
                showCurriculum(new ArrayList<Lessons>(response.getLessonsList()));
            }
        }

        @Override
        public void onSuccess(ClassesShowClassCurriculumResponse response) {

            if (response != null && response.getLessonsList() != null && response.getLessonsList().size() != 0) {
                showCurriculum(new ArrayList<Lessons>(response.getLessonsList()));
            }

        }

        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the server's parsed response, whose error text is shown. Any
            // other failure shows the generic network error string. Both toasts use the
            // application context.
            if (error instanceof CustomError) {
                InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {

        }
    }

}
