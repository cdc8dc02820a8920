/*
 * Hosts the exercise ranking screen. It sets the title from the "title" intent extra and builds a
 * ViewPager holding a single ranking fragment of type 0. It links the pager to a TabLayout and
 * then hides the tab row, so only that one page is visible. The back button finishes the activity.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;

import net.pellato.android.duxue.module.home.exercise.adapter.ExerciseRankPagerAdapter;

public class ExerciseRankActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private ExerciseRankPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_rank);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        // Titles come from a string array resource while only one fragment is added, so the
        // adapter gets more titles than pages whenever that array has more than one entry.
        tabTitles = getResources().getStringArray(R.array.exercise_rank);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<Fragment>();
        fragments.add(ExerciseRankFragment.newInstance(0));
        pagerAdapter = new ExerciseRankPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Hides the container of the tab strip, which leaves the pager as the visible content.
        findViewById(R.id.rl_tabs).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;


            default:
                break;
        }
    }
}
