/*
 * Lets the user pick an app language from a list and, on save, applies it to the app's resources
 * and restarts the main screen. initViews reads the stored "language" index, defaulting to 0, and
 * hands it to the adapter. List taps change only selectedLanguage and the adapter's checkmark.
 * Nothing is stored until the save button calls applyLanguage, which writes the index back under
 * the same key.
 */
package net.pellato.android.duxue.module.mine.language;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.Locale;

import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.language.adapter.ChooseLanguageAdapter;

public class ChooseLanguageActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private int[] languages;
    private TextView titleView;
    ChooseLanguageAdapter adapter;
    int selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        initViews();
    }


    private void initViews(){
        listView = (ListView) findViewById(R.id.lv);
        // The clicked list position is stored as the language code, so this array's order must
        // stay in step with the switch in applyLanguage.
        languages = new int[]{R.string.to_system,R.string.to_zh,R.string.to_en};
        // With no stored value this yields 0, which applyLanguage treats as the system default.
        selectedLanguage = PreferencesUtil.getInt("language",0);
        adapter = new ChooseLanguageAdapter(this,languages,selectedLanguage);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_save).setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_top_bar_title);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the in-memory choice changes here, so leaving with the back button discards
                // it.
                selectedLanguage = i;
                adapter.setSelectedIndex(selectedLanguage);
                // Rows are only rebound after this call, which is what moves the checkmark to the
                // tapped row.
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 0 = system default, 1 = Chinese, 2 = English
    private void applyLanguage(){
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (selectedLanguage){
            case 1:
                configuration.locale = Locale.CHINESE;
                break;
            case 2:
                configuration.locale = Locale.ENGLISH;
                break;
            // Any value other than 1 or 2 lands here, including an out-of-range stored value.
            default:
                configuration.locale= Locale.getDefault();
                break;

        }
        // Pushes the edited configuration into these Resources so later string lookups resolve in
        // the chosen locale.
        resources.updateConfiguration(configuration, dm);
        PreferencesUtil.putInt("language",selectedLanguage);
        // Reloads the title from resources so this screen shows the new language at once.
        titleView.setText(R.string.choose_language);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_save:
                applyLanguage();
                // restart the main screen in a fresh task so the new locale applies everywhere
                Intent intent = new Intent(MyApplication.getInstance(),MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Together with NEW_TASK, this clears the existing back stack, including this
                // screen, so no earlier activity keeps showing old-locale text.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
