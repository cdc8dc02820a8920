/*
 * Shows one user's health card and the list of health log entries under it, loaded by a cached
 * Volley request for userId. Each cached or network response goes through showHealthCard, which
 * fills the list header when logs exist or the empty view when none do, then rebuilds the adapter
 * from the card's logs. Clicks open the card editor or the add-log screen for result, and
 * onActivityResult puts the returned card or log into healthRecordResponse and renders it again.
 * Editing is gated twice: ownership (userId equals the current user) shows the add button, and the
 * user type decides whether the card can be opened.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.request.UsersShowStudentHealthRecordRequest;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;
import net.pellato.android.duxue.module.mine.healthrecord.adapter.HealthRecordListAdapter;

public class HealthRecordActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = HealthRecordActivity.class.getSimpleName();

    private ListView listView;
    private View emptyView;
    private View headerView;
    private HealthRecordListAdapter adapter;
    /**
     * Stays 0 when the intent carries no "user_id" extra; it is sent with the request and compared
     * with the current user's id to decide ownership.
     */
    private int userId = 0;
    private boolean isReadOnly;
    /**
     * Backing list of the current adapter; showHealthCard replaces it with a new list rather than
     * changing it in place.
     */
    private ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog> healthLogs;

    /**
     * Last response whose card is shown; null until the first success or cache hit, and the click
     * handlers do nothing while it or its card is null.
     */
    private UsersShowStudentHealthRecordResponse healthRecordResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_record);
        Intent intent = getIntent();
        // An extra of 0 is treated the same as no extra, so userId keeps its default.
        if (intent.getIntExtra("user_id", 0) != 0) {
            userId = intent.getIntExtra("user_id", 0);
        }
        // users of type 1 may not open the health card for editing
        isReadOnly = Common.getInstance().getCurrentUser().getType() == 1;
        // initViews must run first because initAdapter calls setAdapter on the list, and before
        // API 19 ListView requires header views to be added before the adapter is set.
        initViews();
        initAdapter();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_health_record);
        emptyView = findViewById(R.id.empty);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ImageView rightTextView = (ImageView) findViewById(R.id.iv_top_bar_right);
        // Only the owner may add logs; for anyone else the add button and the empty view's add
        // text are hidden.
        if (Common.getInstance().getCurrentUserId() == userId) {
            rightTextView.setOnClickListener(this);
        } else {
            rightTextView.setVisibility(View.GONE);
            emptyView.findViewById(R.id.tv_add).setVisibility(View.GONE);
        }
        // Without this listener the card area in the empty view does not react to taps.
        if (!isReadOnly) {
            emptyView.findViewById(R.id.ll_health_card).setOnClickListener(this);
        }
        // Inflated with the list as parent but not attached, so it gets list-suited layout params
        // and is added below as a header instead.
        headerView = getLayoutInflater().inflate(R.layout.view_lv_header_health_record, listView, false);
        if (!isReadOnly) {
            headerView.findViewById(R.id.ll_health_card).setOnClickListener(this);
        }
        // The header is not selectable and carries no data object.
        listView.addHeaderView(headerView, null, false);
        // The list wraps the adapter for its header, but the empty check looks only at the wrapped
        // adapter, so this view shows whenever there are no logs even though a header exists.
        listView.setEmptyView(emptyView);
    }

    private void initAdapter() {
        healthLogs = new ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog>();
        adapter = new HealthRecordListAdapter(this, healthLogs);
        listView.setAdapter(adapter);
        // Runs after setAdapter so the list already has an (empty) adapter when results arrive.
        loadHealthRecord();
    }

    /**
     * Public so it can be called again to reload; caching is on, so Volley may deliver a cached
     * copy through onCache before the network reply reaches onSuccess.
     */
    public void loadHealthRecord() {
        UsersShowStudentHealthRecordRequest usersShowStudentHealthRecordRequest = new UsersShowStudentHealthRecordRequest(userId, new UsersShowStudentHealthRecordResponseListener());
        usersShowStudentHealthRecordRequest.setShouldCache(true);
        VolleyUtil.addRequest(usersShowStudentHealthRecordRequest, TAG);
    }

    /**
     * Sends both the cached and the network response to showHealthCard; start and finish need
     * nothing.
     */
    private class UsersShowStudentHealthRecordResponseListener implements ResponseListener<UsersShowStudentHealthRecordResponse> {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(UsersShowStudentHealthRecordResponse response) {
            // A null response or a card-less response is ignored, so whatever was shown before
            // stays on screen.
            if (null != response && null != response.getHealthCard()) {
                healthRecordResponse = response;
                UsersShowStudentHealthRecordResponse.HealthCard healthCard = response.getHealthCard();
                showHealthCard(healthCard);
            }
        }

        @Override
        public void onCache(UsersShowStudentHealthRecordResponse response) {
            if (null != response && null != response.getHealthCard()) {
                healthRecordResponse = response;
                UsersShowStudentHealthRecordResponse.HealthCard healthCard = response.getHealthCard();
                showHealthCard(healthCard);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // The server's own error text is shown when the error carries a non-empty one; every
            // other failure shows the generic network message. The application context keeps the
            // toast from depending on this activity.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (null != customError && null != customError.getResponse() && null != customError.getResponse().getError() && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
        }
    }

    /**
     * The header and the empty view hold the same view ids, so the same lookups fill whichever one
     * will be on screen: the header when there is at least one log, otherwise the empty view.
     * Name, birthday and blood type are written only when present, so a blank value leaves that
     * view's earlier text in place.
     */
    private void showHealthCard(final UsersShowStudentHealthRecordResponse.HealthCard healthCard) {
        View healthCardView;
        if (null != healthCard.getHealthLogs() && healthCard.getHealthLogs().size() > 0) {
            healthCardView = headerView;
        } else {
            healthCardView = emptyView;
        }
        if (!TextUtils.isEmpty(healthCard.getName())) {
            TextView nameView = (TextView) healthCardView.findViewById(R.id.tv_name);
            nameView.setText(healthCard.getName());
        }
        // A birthday of 0 counts as unset. The 1000L factor makes the multiplication long, so
        // second counts such as 1,500,000,000 do not overflow int.
        if (0 != healthCard.getBirthday()) {
            // birthday is given in seconds
            Date birthday = new Date(healthCard.getBirthday() * 1000L);
            TextView birthdayView = (TextView) healthCardView.findViewById(R.id.tv_birthday);
            birthdayView.setText(getString(R.string.was_born) + TimeUtil.formatDate(birthday));
        }
        if (!TextUtils.isEmpty(healthCard.getBloodType())) {
            TextView bloodTypeView = (TextView) healthCardView.findViewById(R.id.tv_blood_type);
            bloodTypeView.setText(getString(R.string.blood_type_is) + healthCard.getBloodType());
        }

        View detailView = healthCardView.findViewById(R.id.ll_health_detail);
        TextView enterView = (TextView) healthCardView.findViewById(R.id.tv_enter);

        // The telephone is not part of this check, so a card with only a telephone still hides the
        // detail block. In that case read-only users see neither the details nor the prompt.
        if (TextUtils.isEmpty(healthCard.getMedicalCondition()) && TextUtils.isEmpty(healthCard.getAllergy())
                && TextUtils.isEmpty(healthCard.getDrugCondition())) {
            detailView.setVisibility(View.GONE);
            if (!isReadOnly) {
                enterView.setVisibility(View.VISIBLE);
            }
        } else {
            detailView.setVisibility(View.VISIBLE);
            enterView.setVisibility(View.GONE);
            TextView medicalConditionTitle = (TextView) healthCardView.findViewById(R.id.tv_medical_condition_title);
            TextView medicalConditionContent = (TextView) healthCardView.findViewById(R.id.tv_medical_condition_content);
            TextView allergiesTitle = (TextView) healthCardView.findViewById(R.id.tv_allergies_title);
            TextView allergiesContent = (TextView) healthCardView.findViewById(R.id.tv_allergies_content);
            TextView drugUseTitle = (TextView) healthCardView.findViewById(R.id.tv_drug_use_title);
            TextView drugUseContent = (TextView) healthCardView.findViewById(R.id.tv_drug_use_content);
            TextView telephoneTitle = (TextView) healthCardView.findViewById(R.id.tv_telephone_title);
            TextView telephoneContent = (TextView) healthCardView.findViewById(R.id.tv_telephone_content);
            // Each of the four rows hides both its title and content when its text is empty. This
            // lets, for example, only the allergy row show.
            if (TextUtils.isEmpty(healthCard.getMedicalCondition())) {
                medicalConditionTitle.setVisibility(View.GONE);
                medicalConditionContent.setVisibility(View.GONE);
            } else {
                medicalConditionTitle.setVisibility(View.VISIBLE);
                medicalConditionContent.setVisibility(View.VISIBLE);
                medicalConditionContent.setText(healthCard.getMedicalCondition());
            }

            if (TextUtils.isEmpty(healthCard.getAllergy())) {
                allergiesTitle.setVisibility(View.GONE);
                allergiesContent.setVisibility(View.GONE);
            } else {
                allergiesTitle.setVisibility(View.VISIBLE);
                allergiesContent.setVisibility(View.VISIBLE);
                allergiesContent.setText(healthCard.getAllergy());
            }

            if (TextUtils.isEmpty(healthCard.getDrugCondition())) {
                drugUseTitle.setVisibility(View.GONE);
                drugUseContent.setVisibility(View.GONE);
            } else {
                drugUseTitle.setVisibility(View.VISIBLE);
                drugUseContent.setVisibility(View.VISIBLE);
                drugUseContent.setText(healthCard.getDrugCondition());
            }

            if (TextUtils.isEmpty(healthCard.getTelephone())) {
                telephoneTitle.setVisibility(View.GONE);
                telephoneContent.setVisibility(View.GONE);
            } else {
                telephoneTitle.setVisibility(View.VISIBLE);
                telephoneContent.setVisibility(View.VISIBLE);
                telephoneContent.setText(healthCard.getTelephone());
            }

        }
        // A new adapter over a copy of the card's logs is set every time, so the list reflects
        // this card even if it was reached through the empty view. An empty list makes the empty
        // view visible.
        if (null != healthCard.getHealthLogs() && healthCard.getHealthLogs().size() > 0) {
            healthLogs = new ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog>(healthCard.getHealthLogs());
            adapter = new HealthRecordListAdapter(this, healthLogs);
            listView.setAdapter(adapter);
        } else {
            healthLogs = new ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog>();
            adapter = new HealthRecordListAdapter(this, healthLogs);
            listView.setAdapter(adapter);
        }
    }

    /**
     * onClick starts both request codes only after healthRecordResponse and its card are set,
     * which the card updates below depend on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                // The card editor returns the edited card; it replaces the stored one and the
                // screen is rendered from it.
                case 22225:
                    if (data.hasExtra("health_card")) {
                        UsersShowStudentHealthRecordResponse.HealthCard healthCard = (UsersShowStudentHealthRecordResponse.HealthCard) data.getSerializableExtra("health_card");
                        if (null != healthCard) {
                            healthRecordResponse.setHealthCard(healthCard);
                            showHealthCard(healthCard);
                        }
                    }
                    break;
                case 22226:
                    if (data.hasExtra("health_log")) {
                        UsersShowStudentHealthRecordResponse.HealthCard.HealthLog healthLog = (UsersShowStudentHealthRecordResponse.HealthCard.HealthLog) data.getSerializableExtra("health_log");
                        if (null != healthLog) {
                            ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog> items;
                            // The stored log list may be null, so a new list is made. The new log
                            // is then put at index 0, so the latest entry shows first. For
                            // example, logs [a, b] plus new log c become [c, a, b].
                            if (null == healthRecordResponse.getHealthCard().getHealthLogs()) {
                                items = new ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog>();
                            } else {
                                items = new ArrayList<UsersShowStudentHealthRecordResponse.HealthCard.HealthLog>(healthRecordResponse.getHealthCard().getHealthLogs());
                            }
                            items.add(0, healthLog);
                            healthRecordResponse.getHealthCard().setHealthLogs(items);
                            showHealthCard(healthRecordResponse.getHealthCard());
                        }
                    }
                    break;
            }
        }
        if (requestCode == 22225 && resultCode == RESULT_OK && null != data) {
            if (data.hasExtra("health_card")) {
                UsersShowStudentHealthRecordResponse.HealthCard healthCard = (UsersShowStudentHealthRecordResponse.HealthCard) data.getSerializableExtra("health_card");
                if (null != healthCard) {
                    healthRecordResponse.setHealthCard(healthCard);
                    showHealthCard(healthCard);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_top_bar_right:
                // Adding a log needs a loaded card, because the result is added into
                // healthRecordResponse's card.
                if (null != healthRecordResponse && null != healthRecordResponse.getHealthCard()) {
                    Intent intent = new Intent(this, AddHealthLogActivity.class);
                    startActivityForResult(intent, 22226);
                }
                break;
            case R.id.ll_health_card:
                if (null != healthRecordResponse && null != healthRecordResponse.getHealthCard()) {
                    Intent intent = new Intent(this, HealthCardActivity.class);
                    // The editor receives the current card and the user id; its result comes back
                    // to onActivityResult under 22225.
                    intent.putExtra("health_card", healthRecordResponse.getHealthCard());
                    intent.putExtra("user_id", userId);
                    startActivityForResult(intent, 22225);
                }
                break;
        }
    }
}
