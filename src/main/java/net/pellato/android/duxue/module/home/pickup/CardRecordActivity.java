/*
 * Shows the card record screen as two tabs, each a CardRecordFragment built with index 0 or 1. The
 * tabs take their titles from the card_record string array and are paged through
 * ExerciseRankPagerAdapter. Opening the screen also marks sign-in notifications as read in the
 * local ORMLite database. The update covers unread rows of type "signin" for the current app id
 * and user, where the class id is either the current class or 0. SQLExceptions are caught and
 * dropped, so the screen still opens if the update throws.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.module.home.exercise.adapter.ExerciseRankPagerAdapter;

public class CardRecordActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private ExerciseRankPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_rank);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.take_record);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        tabTitles = getResources().getStringArray(R.array.card_record);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        fragments.add(CardRecordFragment.newInstance(0));
        fragments.add(CardRecordFragment.newInstance(1));
        pagerAdapter = new ExerciseRankPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED splits the tab bar width between the two tabs instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Runs once per creation, after the pager is set up.
        markSigninNotificationsRead();
    }

    private void markSigninNotificationsRead() {
        try {
            Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);
            UpdateBuilder<Notification, Integer> updateBuilder = notificationDao.updateBuilder();
            // Each where.eq call builds a clause on this same Where, and and(...) then joins the
            // five clauses, the middle one an or over the two class ids. The result is one UPDATE
            // for all matching rows.
            Where<Notification, Integer> where = updateBuilder.where();
            where.and(
                    where.eq("app_id", AppConfig.getInstance().getAppId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", NormalUtil.getClassId()),
                            where.eq("class_id", 0)
                    ),
                    where.eq("type", "signin"),
                    where.eq("read_status", false)
            );
            // Only read_status changes; rows already read are filtered out, so a repeat visit
            // updates nothing.
            updateBuilder.updateColumnValue("read_status", true);
            updateBuilder.update();
        } catch (SQLException e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

}
