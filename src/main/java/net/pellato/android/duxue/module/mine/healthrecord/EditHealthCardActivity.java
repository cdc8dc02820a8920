/*
 * Builds an editable list of a student's health card fields from the card passed in the
 * "health_card" extra. The user can change them, with the blood type chosen through a picker
 * dialog, and the changes are saved with an update request. Eight items are built in a fixed
 * order, and a content-only copy of them is kept so validateAndSave can compare by index to find
 * whether anything changed. Changed values are checked and written back onto the same card object,
 * which sendUpdateRequest then sends. On success the edited card is returned to the caller under
 * "health_card" with RESULT_OK.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersUpdateStudentHealthCardRequest;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;
import net.pellato.android.duxue.entity.response.UsersUpdateStudentHealthCardResponse;
import net.pellato.android.duxue.module.mine.healthrecord.adapter.EditHealthCardListAdapter;
import net.pellato.android.duxue.module.mine.healthrecord.entity.HealthCardItem;

public class EditHealthCardActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = EditHealthCardActivity.class.getSimpleName();
    /**
     * Picker choices; the row index chosen in the dialog indexes straight into this array.
     */
    static final String[] BLOOD_TYPES = new String[]{"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};
    /**
     * Card received from the caller; validateAndSave writes edited values into it, and the success
     * path returns this object rather than the card in the server response.
     */
    UsersShowStudentHealthRecordResponse.HealthCard healthCard;
    /**
     * The eight rows shown in the list, in this order: name with birthday, blood type, height,
     * weight, medical condition, allergy, medication and emergency phone.
     */
    ArrayList<HealthCardItem> items;
    /**
     * Placeholder text; an item whose content equals it is treated as empty when saving.
     */
    public String noInputText;
    EditHealthCardListAdapter adapter;
    /**
     * Holds only the starting content of each row, index-aligned with items, so later changes to
     * items do not alter it.
     */
    private ArrayList<HealthCardItem> originalItems;
    private ListView listView;
    /**
     * Sent as the target user of the update; stays 0 when the extra is missing or zero.
     */
    private int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noInputText = getString(R.string.have_no_input);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_card_edit);
        // initViews must run first because loadHealthCard sets the adapter on listView.
        initViews();
        loadHealthCard();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_health_card);
    }

    /**
     * Returns early when there is no intent, no card extra or a null card, leaving items,
     * originalItems and adapter null; the list then stays empty and saving does nothing.
     */
    private void loadHealthCard() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra("health_card")) {
            return;
        }

        healthCard = (UsersShowStudentHealthRecordResponse.HealthCard) intent.getSerializableExtra("health_card");
        if (healthCard == null) {
            return;
        }

        items = new ArrayList<>();
        HealthCardItem h1 = new HealthCardItem();
        h1.setTitle(healthCard.getName());
        if (healthCard.getBirthday() != 0) {
            // The birthday is in seconds, and the cast to long before multiplying by 1000 avoids
            // int overflow: 1,500,000,000 s becomes 1,500,000,000,000 ms, far beyond the int
            // limit.
            h1.setContent(TimeUtil.formatDate(new Date((long) healthCard.getBirthday() * 1000L)));
        } else {
            h1.setContent("");
        }
        items.add(h1);

        HealthCardItem h2 = new HealthCardItem();
        h2.setTitle(getString(R.string.myinfo_blood_type));
        // Empty fields become "" rather than a placeholder, so every row starts with non-null
        // content for the change check.
        h2.setContent(TextUtils.isEmpty(healthCard.getBloodType()) ? "" : healthCard.getBloodType());
        items.add(h2);

        HealthCardItem h3 = new HealthCardItem();
        h3.setTitle(getString(R.string.myinfo_height));
        h3.setContent(TextUtils.isEmpty(healthCard.getHeight()) ? "" : healthCard.getHeight());
        items.add(h3);

        HealthCardItem h8 = new HealthCardItem();
        h8.setTitle(getString(R.string.weight));
        // A weight of 0 counts as not entered and shows as an empty row.
        h8.setContent(healthCard.getWeight() == 0 ? "" : String.valueOf(healthCard.getWeight()));
        items.add(h8);

        HealthCardItem h4 = new HealthCardItem();
        h4.setTitle(getString(R.string.medical_service_condition));
        h4.setContent(TextUtils.isEmpty(healthCard.getMedicalCondition()) ? "" : healthCard.getMedicalCondition());
        items.add(h4);

        HealthCardItem h5 = new HealthCardItem();
        h5.setTitle(getString(R.string.anaphylaxis));
        h5.setContent(TextUtils.isEmpty(healthCard.getAllergy()) ? "" : healthCard.getAllergy());
        items.add(h5);

        HealthCardItem h6 = new HealthCardItem();
        h6.setTitle(getString(R.string.medication_use));
        h6.setContent(TextUtils.isEmpty(healthCard.getDrugCondition()) ? "" : healthCard.getDrugCondition());
        items.add(h6);

        HealthCardItem h7 = new HealthCardItem();
        h7.setTitle(getString(R.string.emergency_call));
        h7.setContent(TextUtils.isEmpty(healthCard.getTelephone()) ? "" : healthCard.getTelephone());
        items.add(h7);

        // Sized to items and then filled with new objects, since Arrays.asList over a fresh array
        // holds only nulls; copying just the content string keeps this snapshot separate from
        // later edits.
        originalItems = new ArrayList<>(Arrays.asList(new HealthCardItem[items.size()]));
        for (int i = 0; i < items.size(); i++) {
            originalItems.set(i, new HealthCardItem());
            originalItems.get(i).setContent(items.get(i).getContent());
        }

        if (intent.getIntExtra("user_id", 0) != 0) {
            userId = intent.getIntExtra("user_id", 0);
        }

        adapter = new EditHealthCardListAdapter(this, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are recognised by their title text, so only the blood-type row opens the
                // picker.
                if (items.get(position).getTitle().equals(getString(R.string.myinfo_blood_type))) {
                    showBloodTypePicker(position);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                validateAndSave();
                break;
        }
    }

    public void showBloodTypePicker(final int position) {
        // The dialog is local to this call; the choice listener captures it together with
        // position, so it can update the right row and close the dialog.
        final Dialog dlg = new Dialog(this, R.style.dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dlg_list_picker, null);
        ListView lv = (ListView) v.findViewById(R.id.lv_choices);
        ArrayAdapter<String> aa = new ArrayAdapter<>(this, R.layout.item_lv_choose_school, R.id.tv_school, EditHealthCardActivity.BLOOD_TYPES);
        lv.setAdapter(aa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                String bloodType = BLOOD_TYPES[i];
                // Writes into items only; healthCard changes only when validateAndSave runs.
                items.get(position).setContent(bloodType);
                adapter.notifyDataSetChanged();
                dlg.cancel();
            }
        });
        dlg.setContentView(v);
        dlg.show();
    }

    /**
     * Returns silently when the card never loaded. Shows a message when no row differs from its
     * starting content. Otherwise it copies each non-empty row into healthCard by matching its
     * title, then sends the update.
     */
    public void validateAndSave() {
        if (originalItems == null || items == null) {
            return;
        }

        boolean safe = true;
        for (int i = 0; i < originalItems.size(); i++) {
            // The comparison ignores case, so changing only letter case, e.g. "ab+" to "AB+",
            // counts as no change.
            if (!originalItems.get(i).getContent().equalsIgnoreCase(items.get(i).getContent())) {
                safe = false;
                break;
            }
        }

        if (safe) {
            Toast.makeText(this, R.string.you_do_not_change_anything, Toast.LENGTH_SHORT).show();
            return;
        }

        // The name row's title is the student's name, so it matches none of the branches below and
        // is never written back.
        for (HealthCardItem item : items) {
            // Empty or placeholder rows are skipped, so their card field keeps its previous value.
            if (!TextUtils.isEmpty(item.getContent()) && !item.getContent().equals(noInputText)) {
                if (item.getTitle().equals(getString(R.string.myinfo_blood_type))) {
                    healthCard.setBloodType(item.getContent());
                    continue;
                }

                if (item.getTitle().equals(getString(R.string.myinfo_height))) {
                    int height;
                    try {
                        height = Integer.parseInt(item.getContent());
                    } catch (NumberFormatException e) {
                        height = -1;
                    }
                    // Height must be a whole number from 20 to 250. "175" passes, while "19", or
                    // "abc" (parsed as -1), shows a message and stops before any request; rows
                    // handled earlier in the loop have already been written to healthCard.
                    if (height < 20
                            || height > 250) {
                        Toast.makeText(this, R.string.please_check_height, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    healthCard.setHeight(item.getContent());
                    continue;
                }

                if (item.getTitle().equals(getString(R.string.medical_service_condition))) {
                    healthCard.setMedicalCondition(item.getContent());
                    continue;
                }

                if (item.getTitle().equals(getString(R.string.anaphylaxis))) {
                    healthCard.setAllergy(item.getContent());
                    continue;
                }

                if (item.getTitle().equals(getString(R.string.medication_use))) {
                    healthCard.setDrugCondition(item.getContent());
                    continue;
                }

                if (item.getTitle().equals(getString(R.string.emergency_call))) {
                    healthCard.setTelephone(item.getContent());
                    continue;
                }

                // Weight is parsed as an int; text that is not a whole number ends the method with
                // no message and no request.
                if (item.getTitle().equals(getString(R.string.weight))) {
                    if (item.getContent() != null && !"".equals(item.getContent())) {
                        try {
                            healthCard.setWeight(Integer.valueOf(item.getContent()));
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                }
            }
        }

        // Reached only when every checked row passed; the dialog is dismissed in onFinish2.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        sendUpdateRequest();
    }

    public void sendUpdateRequest() {
        // An empty height is sent as 0; otherwise the string stored on the card is parsed here.
        int height = 0;
        if (!TextUtils.isEmpty(healthCard.getHeight())) {
            height = Integer.parseInt(healthCard.getHeight());
        }
        final UsersUpdateStudentHealthCardRequest request = new UsersUpdateStudentHealthCardRequest(userId, healthCard.getBloodType(), height, healthCard.getMedicalCondition(), healthCard.getAllergy(), healthCard.getDrugCondition(), healthCard.getTelephone(), healthCard.getWeight(), new ResponseListener<UsersUpdateStudentHealthCardResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCache(UsersUpdateStudentHealthCardResponse response) {

            }

            @Override
            public void onSuccess(UsersUpdateStudentHealthCardResponse response) {
                // A response without a card is treated as a failure, and the screen stays open.
                if (response.getHealthCard() != null) {
                    LogUtil.e(TAG, "response.getHealthCard().getHeight(): " + response.getHealthCard().getHeight());
                    Toast.makeText(MyApplication.getInstance(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    // 这里需要带返回一些结果：
                    Intent intent = new Intent();
                    // Returns the locally edited card; the response card is used only for the log
                    // line above.
                    intent.putExtra("health_card", healthCard);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Shows the server's error text when a CustomError carries a non-empty one,
                // otherwise the generic network message.
                if (error instanceof CustomError) {
                    CustomError ce = ((CustomError) error);
                    if (ce != null && ce.getResponse() != null
                            && ce.getResponse().getError() != null
                            && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Caching is off, so each save goes to the server.
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, EditHealthCardActivity.TAG);
    }
}
