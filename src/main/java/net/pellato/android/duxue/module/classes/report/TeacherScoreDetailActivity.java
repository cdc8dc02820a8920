/*
 * Shows a teacher's score report for one subject on three pager pages: levels, class average and
 * detail. onCreate reads the subject from the "exam" extra, builds the pager and tab strip, then
 * requests the exam list. That list's listener selects the last exam and chains the average
 * request, whose listener fills the average history and the levels. The package fields below hold
 * that shared state: the listeners write them and the pages read them through the getters. The
 * last, current and next buttons move position through exams and historyAvgScores together, then
 * refresh the visible page.
 */
package net.pellato.android.duxue.module.classes.report;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ExamShowClassExamAvgRequest;
import net.pellato.android.duxue.entity.request.ExamShowClassExamListRequest;
import net.pellato.android.duxue.entity.response.ExamShowClassExamAvgResponse;
import net.pellato.android.duxue.entity.response.ExamShowClassExamListResponse;
import net.pellato.android.duxue.entity.response.ExamShowClassExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.fragment.AvgScoreFragment;
import net.pellato.android.duxue.module.classes.report.fragment.DetailFragment;
import net.pellato.android.duxue.module.classes.report.fragment.ScoreLevelFragment;

public class TeacherScoreDetailActivity extends BaseActivity implements View.OnClickListener {

    final static private String TAG = TeacherScoreDetailActivity.class.getSimpleName();

    /**
     * Comes from the launching intent; only its curriculum name and id are used, for the title and
     * the exam list request.
     */
    private ExamShowClassExamStatisticsResponse.StudentExam exam;

    private String[] titles;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private Context context;
    private TextView lastView;
    private TextView nextView;
    private TextView currentView;
    /**
     * Must match the three pages getItem builds and the entries of the title array.
     */
    private int pageCount = 3;

    /**
     * The exam at position in exams; set by the exam list listener and by the navigation buttons.
     */
    ExamShowClassExamListResponse.StudentExam currentExam;
    /**
     * Once the history has arrived, this is normally the historyAvgScores entry at position.
     */
    ExamShowClassExamAvgResponse.AvgScore currentAvgScore;
    List<ExamShowClassExamAvgResponse.AvgScore> historyAvgScores;
    ArrayList<ExamShowClassExamAvgResponse.SchoolExamLevel> schoolExamLevels;

    /**
     * Held in reverse of the response order; index exams.size() - 1 is the default selection.
     */
    List<ExamShowClassExamListResponse.StudentExam> exams;
    /**
     * One index into both exams and historyAvgScores, kept between 0 and exams.size() - 1 by
     * onClick.
     */
    int position = 0;

    /**
     * A single receiver; each attached fragment and each setOnDataChangedListener call replaces
     * the previous one.
     */
    OnDataChangedListener listener;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try{
            // An attached fragment that does not implement the interface makes attachment fail
            // with a ClassCastException naming that fragment.
            listener = (OnDataChangedListener) fragment;
        }catch(ClassCastException e){
            throw new ClassCastException(fragment.toString() + " must implement OnDataChangedListener");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_teacher_score_detail);

        // The intent must carry this extra, since initViews and requestExamList dereference it
        // without a null check.
        exam = (ExamShowClassExamStatisticsResponse.StudentExam) getIntent().getSerializableExtra("exam");
        context = this;
        initViews();
        loadData();
    }

    private void initViews() {
        titles = getResources().getStringArray(R.array.teacher_score_detail_title);

        // 监听 标题栏 返回事件
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
        title.setText(exam.getCurriculumName());

        lastView = (TextView) findViewById(R.id.tv_last);
        lastView.setOnClickListener(this);
        nextView = (TextView) findViewById(R.id.tv_next);
        nextView.setOnClickListener(this);
        currentView = (TextView) findViewById(R.id.tv_current);
        currentView.setOnClickListener(this);

        // ViewPager
        viewPager = (ViewPager) findViewById(R.id.vp_score_detail);
        // The adapter gets the support fragment manager, whose page tags refreshCurrentFragment
        // and refreshAvgFragment look up.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Bind the tabs to the ViewPager
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.leave_tabs);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextSize(BaseInfoUtil.dip2px(this, 16.0F));
        tabStrip.setTextColorResource(R.color.gray_text);
        tabStrip.setOnPageChangeListener(new MyOnPageChangeListener());

        // Starts on the first page, the levels page, without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    private void loadData() {
        requestExamList();
    }

    @Override
    public void onClick(View v) {
        // Until both the exam list and the average history have arrived, every button except back
        // is ignored, so the index lookups below never run on null lists.
        if (v.getId() != R.id.iv_top_bar_back && (exams == null || historyAvgScores == null)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_top_bar_back: // 标题栏 返回
                finish();
                break;
            case R.id.tv_last: // 上次成绩
                // At index 0 a toast is shown and position stays unchanged.
                if (position == 0) {
                    Toast.makeText(MyApplication.getInstance(), R.string.have_done_early, Toast.LENGTH_SHORT).show();
                    break;
                }
                // With four exams at position 3, one tap moves to 2 and loads the third exam and
                // the third history average.
                position--;
                currentExam = exams.get(position);
                currentAvgScore = historyAvgScores.get(position);

                refreshCurrentFragment();
                break;
            case R.id.tv_current:// 本次成绩
                // Already at the last index, so only a toast is shown and nothing is refreshed.
                if (position == exams.size() - 1) {
                    Toast.makeText(MyApplication.getInstance(), R.string.have_done_now, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Jumps straight to the last index from anywhere; with four exams, from 0 to 3.
                position = exams.size() - 1;
                currentExam = exams.get(position);
                currentAvgScore = historyAvgScores.get(position);

                refreshCurrentFragment();
                break;
            case R.id.tv_next:// 下次成绩
                // tv_next stops at the same last index as tv_current, with its own message.
                if (position == exams.size() - 1) {
                    Toast.makeText(MyApplication.getInstance(), R.string.have_done_new, Toast.LENGTH_SHORT).show();
                    break;
                }
                position++;
                currentExam = exams.get(position);
                // historyAvgScores is read with the same index, so it needs at least as many
                // entries as exams.
                currentAvgScore = historyAvgScores.get(position);

                refreshCurrentFragment();
                break;
            default:
                break;
        }
    }

    private void refreshCurrentFragment() {
        int current = viewPager.getCurrentItem();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<item id>, and the item
        // id is the page position here, so this finds the page the pager shows now.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_score_detail + ":" + viewPager.getCurrentItem());
        // Each page class has its own reload method; the casts follow the fixed page order of
        // getItem.
        switch (current) {
            case 0:
                ((ScoreLevelFragment) fragment).loadLevels();
                break;
            case 1:
                ((AvgScoreFragment) fragment).refresh();
                break;
            case 2:
                ((DetailFragment) fragment).loadDetail();
                break;

            default:
                break;
        }
    }

    /**
     * 获取成绩单列表
     */
    private void requestExamList() {
        ExamShowClassExamListRequest request = new ExamShowClassExamListRequest(NormalUtil.getCurrentUserId(), exam.getCurriculumId(),
                new TeacherExamListResponseListener(this));
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * 获取考试的平均分
     */
    final void requestAvgScore() {
        // Reads currentExam, so this may run only after the exam list listener has set it. The
        // request is added without the activity's tag.
        ExamShowClassExamAvgRequest request = new ExamShowClassExamAvgRequest(NormalUtil.getCurrentUserId(), currentExam.getExamId(), 0, true,
                new TeacherExamAvgResponseListener(this));
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    /**
     * 获取平均分的位置
     */
    private int indexOfExam(ExamShowClassExamAvgResponse.AvgScore score, List<ExamShowClassExamAvgResponse.AvgScore> scoreList) {
        int index = 0;
        for (int i = 0; i < scoreList.size(); i++) {
            if (score.getExamId() == scoreList.get(i).getExamId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 计算环比的百分比
     */
    final void computeAvgPercentages() {
        // Writes a display text into each history entry with setAvgPercentage, comparing every
        // entry with the one before it; the previous entry's levelType chooses which comparison is
        // used.
        for (int i = 0; i < historyAvgScores.size(); i++) {
            ExamShowClassExamAvgResponse.AvgScore score = historyAvgScores.get(i);
            // The first entry has nothing before it, so it shows only its value: the formatted
            // average on the numeric scale, otherwise its phase text.
            if (i == 0) {
                if (score.getLevelType() == 1) { // 分数制
                    score.setAvgPercentage(StringUtils.formatNumber(score.getAvgScore()));
                } else { // 等级制
                    score.setAvgPercentage(score.getAvgPhase());
                }
            } else {
                ExamShowClassExamAvgResponse.AvgScore preScore = historyAvgScores.get(i - 1);
                if (preScore.getLevelType() == 1) { // 分数制
                    double preAvg = preScore.getAvgScore();
                    double curAvg = score.getAvgScore();
                    double difference = curAvg - preAvg;
                    double absDifference = Math.abs(difference);
                    // Relative change against the earlier average: 80 then 84 gives 4 / 80 = 0.05,
                    // shown as 5; 80 then 70 gives 0.125, shown as 12.5 under the one-digit limit
                    // below.
                    double percentage = absDifference / preAvg;

                    // Uses the default locale, so the grouping and decimal marks follow the
                    // device.
                    NumberFormat percentFormat = NumberFormat.getInstance();
                    percentFormat.setMaximumFractionDigits(1);
                    String percent = percentFormat.format(percentage * 100);

                    if (difference > 0) { // 上升
                        // When the earlier average is 0 the division gives no usable ratio, so
                        // only the arrow is appended; otherwise 84 after 80 becomes the formatted
                        // 84 plus (5% ↑).
                        score.setAvgPercentage(StringUtils.formatNumber(score.getAvgScore()) + (preAvg == 0 ? "(↑)" : "(" + percent + "% ↑)"));
                    } else if (difference < 0) { // 下降
                        // Falling values get a minus sign before the unsigned percent, for example
                        // (-12.5% ↓) for 70 after 80.
                        score.setAvgPercentage(StringUtils.formatNumber(score.getAvgScore()) + (preAvg == 0 ? "(↓)" : "(-" + percent + "% ↓)"));
                    } else {
                        // Equal averages get (-) and no percent.
                        score.setAvgPercentage(StringUtils.formatNumber(score.getAvgScore()) + "(-)");
                    }
                } else { // 等级制
                    // The grade scale compares levelScore values and appends only a direction mark
                    // to the phase text, with no percent.
                    double preAvg = preScore.getLevelScore();
                    double curAvg = score.getLevelScore();
                    double difference = curAvg - preAvg;

                    if (difference > 0) {
                        score.setAvgPercentage(score.getAvgPhase() + "(↑)");
                    } else if (difference < 0) {
                        score.setAvgPercentage(score.getAvgPhase() + "(↓)");
                    } else {
                        score.setAvgPercentage(score.getAvgPhase() + "(-)");
                    }
                }
            }
        }
    }

    final void refreshAvgFragment() {
        // Finds the average page, position 1, by the tag FragmentPagerAdapter gives it; both
        // response listeners and page selection call this.
        AvgScoreFragment fragment = (AvgScoreFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_score_detail + ":" + 1);
        fragment.refresh();
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public ExamShowClassExamListResponse.StudentExam getCurrentExam() {
        return currentExam;
    }

    public ExamShowClassExamAvgResponse.AvgScore getCurrentAvgScore() {
        return currentAvgScore;
    }

    public List<ExamShowClassExamAvgResponse.AvgScore> getHistoryAvgScores() {
        return historyAvgScores;
    }

    public ArrayList<ExamShowClassExamAvgResponse.SchoolExamLevel> getSchoolExamLevels() {
        return schoolExamLevels;
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 第二页为平均分页
            if (position == 1) {
                // The average page is redrawn each time it is selected, so it shows averages that
                // arrived or changed while another page was visible.
                refreshAvgFragment();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Builds the three pages by position from each fragment class's getInstance; the page count
     * and titles come from pageCount and the title array.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = ScoreLevelFragment.getInstance();
                    break;
                case 1:
                    fragment = AvgScoreFragment.getInstance();
                    break;
                case 2:
                    fragment = DetailFragment.getInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles is loaded in initViews before the adapter is set, so it is ready when the tab
            // strip asks for titles.
            return titles[position];
        }
    }
}
