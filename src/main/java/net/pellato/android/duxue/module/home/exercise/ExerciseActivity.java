/*
 * Shows an exercise summary for the current user. On creation it fetches a list of student
 * summaries and fills a circular step and calorie gauge, a distance label, a graph and a state
 * label from the first entry. It also adds one avatar header for each entry. Tapping an avatar
 * moves the highlighted border and sets selectedIndex, which the top-bar share button reads to
 * build a Base64-encoded link for that entry. The summaries field is set only by a successful,
 * non-empty response, and the share button checks it before using it.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ExerciseCircleProgressBar;
import net.pellato.android.duxue.common.widget.ExerciseGraphBar;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.YunduoShowStudentSummaryRequest;
import net.pellato.android.duxue.entity.response.YunduoShowStudentSummaryResponse;

public class ExerciseActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout headerContainer;
    private ExerciseCircleProgressBar circleProgressBar;
    private ExerciseGraphBar graphBar;
    private TextView milesText;
    private TextView stateText;

    /**
     * One inflated avatar view per summary, in the same order as summaries, so a header position
     * is also a summary index.
     */
    View[] headerViews;
    List<YunduoShowStudentSummaryResponse.StudentYunduoSummary> summaries;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        initViews();
    }

    /**
     * Index into summaries of the highlighted avatar. It starts at 0, so the first entry is
     * highlighted when the headers are built and is the one shared until another avatar is tapped.
     */
    int selectedIndex = 0;

    /**
     * Wires the top bar and looks up the display widgets, and only then starts loading, because
     * the response callback writes into these widgets.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);

        headerContainer = (LinearLayout) findViewById(R.id.lv_headers);
        circleProgressBar = (ExerciseCircleProgressBar) findViewById(R.id.exbar);
        graphBar = (ExerciseGraphBar) findViewById(R.id.ex_graph_bar);
        milesText = (TextView) findViewById(R.id.tv_miles);
        stateText = (TextView) findViewById(R.id.tv_state);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;

            case R.id.iv_top_bar_right:
                // summaries stays null until a successful response with a non-empty list, so the
                // share button does nothing before data arrives.
                if (summaries != null) {
                    // The selected student's summary is Base64-encoded into the share link
                    String content = "0," + summaries.get(selectedIndex).getStudentAvatar() + "," +
                            summaries.get(selectedIndex).getSteps() + "," +
                            summaries.get(selectedIndex).getCalorific() + "," +
                            summaries.get(selectedIndex).getMiles() + ",2," +
                            summaries.get(selectedIndex).getStudentName();
                    // Starts as an empty array so that strB has a value even if getBytes throws.
                    byte[] strB = new byte[0];
                    try {
                        strB = content.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // NO_WRAP keeps the encoded text free of line breaks, so it can be appended to
                    // the domain as a single path segment.
                    String link = AppConfig.getInstance().getDomain2() + "wap/show_health/" + Base64.encodeToString(strB, Base64.NO_WRAP);

                    ShareUtil.share(this, getResources().getString(com.qiniu.android.R.string.app_name), Common.getInstance().getCurrentUser().getScreenName() + getString(R.string.is) + getResources().getString(R.string.today_health), "", link, "");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Shows a progress dialog and then queues the summary request for the current user id.
     * onSuccess assigns summaries before calling showSummary, and onFinish2 dismisses the dialog.
     */
    public void loadData() {
        ProgressDialog.getInstance().show(this, R.string.getting_data);

        VolleyUtil.addRequest(new YunduoShowStudentSummaryRequest(Common.getInstance().getCurrentUserId(), new ResponseAdapter<YunduoShowStudentSummaryResponse>() {
            @Override
            public void onSuccess(YunduoShowStudentSummaryResponse response) {
                // A null response or a null or empty list leaves summaries null and the views unfilled.
                if (response == null || response.getStudentYunduoSummarys() == null
                        || response.getStudentYunduoSummarys().isEmpty()) return;

                summaries = response.getStudentYunduoSummarys();
                showSummary(response.getStudentYunduoSummarys());
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        }));
    }

    /**
     * The gauge, distance, graph and state widgets are filled from element 0 only, whatever
     * selectedIndex is. The rest of the list is used only for the avatars. The caller must pass a
     * non-empty list, which the checks in onSuccess ensure.
     */
    private void showSummary(List<YunduoShowStudentSummaryResponse.StudentYunduoSummary> response) {
        circleProgressBar.setNowStep(response.get(0).getSteps());
        circleProgressBar.setDaKa(response.get(0).getCalorific());
        // Example: miles of 1200 is shown as "1200" followed by the meter string resource.
        milesText.setText(String.valueOf(response.get(0).getMiles()) + getString(R.string.meter));
        graphBar.setData(response.get(0).getStudentYunduoSummaries());
        stateText.setText(response.get(0).getTracing());

        // Sized to the list, so for 3 summaries the headers 0..2 match summaries 0..2.
        headerViews = new View[response.size()];

        for (int i = 0; i < headerViews.length; i++) {
            headerViews[i] = LayoutInflater.from(this).inflate(R.layout.item_headers, null);
            headerContainer.addView(headerViews[i]);
            final CircleImageView icon = (CircleImageView) headerViews[i].findViewById(R.id.civ_avatar);

            ImageUtil.displayImageSimple(icon, response.get(i).getStudentAvatar(), R.drawable.df_avatar,
                    ImageScaleType.EXACTLY, false);

            // A border width of 2 marks the selected avatar; the other avatars keep the width they
            // were inflated with.
            if (i == selectedIndex) {
                icon.setBorderWidth(2);
            }

            // Copied to a final local so that each anonymous listener keeps its own index rather
            // than the loop variable.
            final int position = i;
            headerViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the avatar that is already selected does nothing. Otherwise every
                    // header is revisited so that exactly one avatar has width 2 and the rest are
                    // set to 0. Only the borders and the entry used for sharing change; the gauge,
                    // distance, graph and state still show element 0.
                    if (position != selectedIndex) {
                        selectedIndex = position;

                        for (int i = 0; i < headerViews.length; i++) {

                            CircleImageView avatar = (CircleImageView) headerViews[i].findViewById(R.id.civ_avatar);

                            if (selectedIndex != i) {
                                avatar.setBorderWidth(0);
                            } else {
                                avatar.setBorderWidth(2);
                            }
                        }
                    }
                }
            });
        }
    }
}
