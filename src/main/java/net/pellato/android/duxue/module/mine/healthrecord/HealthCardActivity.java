/*
 * Shows a read-only list of a student's health card, received in the "health_card" extra, and
 * opens EditHealthCardActivity for changes. The card and user id go to the editor with request
 * code 22225. When the editor returns RESULT_OK with an edited card, the list is rebuilt from that
 * card. The same card is also set as this activity's own result, so the screen that opened this
 * one can refresh too.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;
import net.pellato.android.duxue.module.mine.healthrecord.adapter.HealthCardListAdapter;
import net.pellato.android.duxue.module.mine.healthrecord.entity.HealthCardItem;

public class HealthCardActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HealthCardActivity.class.getSimpleName();
    private ArrayList<HealthCardItem> items;
    private HealthCardListAdapter adapter;
    private ListView listView;
    /**
     * Replaced by the edited card after a successful edit, and passed both to the editor and back
     * to the caller.
     */
    private UsersShowStudentHealthRecordResponse.HealthCard healthCard;
    /**
     * Forwarded to the editor unchanged; stays 0 when the extra is missing or zero.
     */
    private int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_card);

        Intent intent = this.getIntent();
        // Any early return here skips initViews and bindItems, so the layout shows with no list
        // and the top-bar buttons have no click handlers.
        if (intent == null) {
           return;
        }

        if(!intent.hasExtra("health_card")) {
            return;
        }

        healthCard = (UsersShowStudentHealthRecordResponse.HealthCard) intent.getSerializableExtra("health_card");
        if(healthCard == null) {
           return;
        }

        if (intent.getIntExtra("user_id", 0) != 0) {
            userId = intent.getIntExtra("user_id", 0);
        }

        initViews();
        bindItems();
    }

    private void initViews(){
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
        listView = (ListView)findViewById(R.id.lv_health_card);
    }

    /**
     * Builds a new item list and adapter on each call, so it can be called again after an edit to
     * redraw everything from healthCard.
     */
    private void bindItems() {
        items = new ArrayList<>();
        HealthCardItem h1 = new HealthCardItem();
        h1.setTitle(healthCard.getName());
        if (healthCard.getBirthday() != 0) {
            h1.setContent(TimeUtil.formatDate(new Date((long) healthCard.getBirthday() * 1000L)));
        }
        items.add(h1);

        HealthCardItem h2 = new HealthCardItem();
        h2.setTitle(getString(R.string.myinfo_blood_type));
        // Unlike in the editor, empty fields here show the "have no input" text.
        h2.setContent(TextUtils.isEmpty(healthCard.getBloodType()) ? getString(R.string.have_no_input) : healthCard.getBloodType());
        items.add(h2);

        HealthCardItem h3 = new HealthCardItem();
        h3.setTitle(getString(R.string.myinfo_height));
        // Height is stored without a unit and shown with "cm" appended, e.g. "175" shows as
        // "175cm".
        h3.setContent(TextUtils.isEmpty(healthCard.getHeight()) ? getString(R.string.have_no_input) : healthCard.getHeight() + "cm");
        items.add(h3);

        HealthCardItem h8 = new HealthCardItem();
        h8.setTitle(getString(R.string.weight));
        // A weight of zero counts as not entered.
        h8.setContent(healthCard.getWeight() == 0 ? getString(R.string.have_no_input) : String.valueOf(healthCard.getWeight()));
        items.add(h8);

        HealthCardItem h4 = new HealthCardItem();
        h4.setTitle(getString(R.string.medical_service_condition));
        h4.setContent(TextUtils.isEmpty(healthCard.getMedicalCondition()) ? getString(R.string.have_no_input) : healthCard.getMedicalCondition());
        items.add(h4);

        HealthCardItem h5 = new HealthCardItem();
        h5.setTitle(getString(R.string.anaphylaxis));
        h5.setContent(TextUtils.isEmpty(healthCard.getAllergy()) ? getString(R.string.have_no_input) : healthCard.getAllergy());
        items.add(h5);

        HealthCardItem h6 = new HealthCardItem();
        h6.setTitle(getString(R.string.medication_use));
        h6.setContent(TextUtils.isEmpty(healthCard.getDrugCondition()) ? getString(R.string.have_no_input) : healthCard.getDrugCondition());
        items.add(h6);

        HealthCardItem h7 = new HealthCardItem();
        h7.setTitle(getString(R.string.emergency_call));
        h7.setContent(TextUtils.isEmpty(healthCard.getTelephone()) ? getString(R.string.have_no_input) : healthCard.getTelephone());
        items.add(h7);

        adapter = new HealthCardListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                Intent intent = new Intent(this, EditHealthCardActivity.class);
                intent.putExtra("health_card", healthCard);
                intent.putExtra("user_id", userId);
                // 22225 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 22225);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, cancellations and a missing intent are ignored, and the
        // list stays as it was.
        if (requestCode == 22225 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("health_card")) {
               UsersShowStudentHealthRecordResponse.HealthCard card = (UsersShowStudentHealthRecordResponse.HealthCard) data.getSerializableExtra("health_card");
               if (card != null) {
                    healthCard = card;
                    bindItems();

                    // 通知上一页面更新
                    Intent updateIntent = new Intent();
                    updateIntent.putExtra("health_card", healthCard);
                    // Only sets the result; it is delivered when this activity later finishes.
                    setResult(Activity.RESULT_OK, updateIntent);
               }
            }
        }
    }
}
