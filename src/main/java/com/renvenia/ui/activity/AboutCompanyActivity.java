/*
 * Shows the about screen: the themed launcher icon, the app name with its version, and an
 * expandable list of introduction, update and website rows. onCreate builds the rows, fills the
 * website row from ProjectConfig, and checks the cached home response for a newer release; when
 * one is found it sets hasUpdate and newVersion, which the group click listener later reads to
 * open the update dialog. The top bar's back arrow finishes the activity.
 */
package com.renvenia.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.AboutListItems;
import com.renvenia.config.ProjectConfig;
import com.renvenia.russula.R;
import com.renvenia.widget.AppUpdateDialog;
import com.renvenia.widget.adapter.AboutListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

public class AboutCompanyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView appIcon;
    private TextView appName;
    private ExpandableListView expandableList;

    /**
     * True only after onCreate found a newer cached version with a download URL; newVersion is set
     * at the same time, so a true value means newVersion is non-null.
     */
    boolean hasUpdate;

    /**
     * List order is display order; the adapter and the click listener both index this list by
     * group position.
     */
    List<AboutListItems.AboutItem> aboutItems = new ArrayList<>();

    AppShowAppHomeResponse.Version newVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_about_company);
        appName = (TextView) findViewById(R.id.appname);
        appIcon = (ImageView) findViewById(R.id.imageView1);
        // Resolved from a theme attribute so the icon matches whichever theme applyTheme set
        // above.
        TypedValue typedValue = ThemeUtils.resolveThemeAttr(this, R.attr.launcherIcon);
        int appIconResId = typedValue.resourceId;
        appIcon.setImageResource(appIconResId);
        // E.g. version "1.0" gives the app name followed by " v1.0".
        String name = getString(com.qiniu.android.R.string.app_name) + " v" + Common.getInstance().getAppVersion();
        appName.setText(name);

        addItem(new AboutListItems.AboutItem(AboutListItems.ID.INTRO, MyApplication.getInstance().getString(R.string.introduce), MyApplication.getInstance().getString(R.string.app_intro)));
        addItem(new AboutListItems.AboutItem(AboutListItems.ID.UPDATE, MyApplication.getInstance().getString(R.string.check_updates), MyApplication.getInstance().getString(R.string.is_the_lastest_version)));
        addItem(new AboutListItems.AboutItem(AboutListItems.ID.WEBSITE, MyApplication.getInstance().getString(R.string.url),  MyApplication.getInstance().getString(R.string.website_url)));

        for (AboutListItems.AboutItem aboutItem : aboutItems) {
            if (aboutItem.id == AboutListItems.ID.WEBSITE) {
                // TextUtils.isEmpty treats null and "" alike, so either falls back to the built-in
                // address.
                if (TextUtils.isEmpty(ProjectConfig.getAppConfig())) {
                    aboutItem.content = "http://www.eduapp.example";
                } else {
                    aboutItem.content = ProjectConfig.getAppConfig();
                }
                break;
            }
        }
        // The cache key is per user, e.g. user 42 reads "app_show_app_home_42". An update is
        // offered only when getVersionCode() is below the cached version code and a download URL is
        // present.
        AppShowAppHomeResponse cachedHomeResponse = CacheUtil.getCache("app_show_app_home_" + Common.getInstance().getCurrentUserId(), AppShowAppHomeResponse.class);
        if (cachedHomeResponse != null && cachedHomeResponse.getVersion() != null) {
            AppShowAppHomeResponse.Version version = cachedHomeResponse.getVersion();
            // E.g. installed code 10 against cached 11 counts as newer; 11 against 11 does not.
            if (Common.getInstance().getVersionCode() < version.getAndroidVersionCode()) {
                String apkDownloadUrl = version.getAndroidDownloadUrl();
                if (!TextUtils.isEmpty(apkDownloadUrl)) {
                    for (AboutListItems.AboutItem aboutItem : aboutItems) {
                        if (aboutItem.id == AboutListItems.ID.UPDATE) {
                            // The update row then reads the found-update text, a space and the new
                            // version name.
                            aboutItem.content = getString(R.string.new_update_found) + " " + version.getAndroidVersion();
                            break;
                        }
                    }
                    hasUpdate = true;
                    version.setAndroidDownloadUrl(apkDownloadUrl);
                    newVersion = version;
                }
            }
        }
        // Runs after setContentView because it looks up top-bar views in this layout.
        initTopBar();
        expandableList = (ExpandableListView) findViewById(R.id.elv_about);
        expandableList.setAdapter(new AboutListAdapter(this, aboutItems));
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                AboutListItems.AboutItem item = aboutItems.get(groupPosition);
                // Returning true consumes the click so the row does not expand; any other row, or
                // the update row with no update, expands to show its text.
                boolean consumed = false;
                switch (item.id) {
                    case UPDATE:
                        if (hasUpdate) {
                            // Passes the cached version's code, name, changelog and download URL
                            // to the dialog.
                            AppUpdateDialog.showUpdateDialog(AboutCompanyActivity.this, AppUpdateDialog.Type.MANUAL, false,
                                    newVersion.getAndroidVersionCode(), newVersion.getAndroidVersion(),
                                    newVersion.getAndroidChangelog(), newVersion.getAndroidDownloadUrl());
                            consumed = true;
                        }
                        break;
                    default:
                        break;
                }
                return consumed;
            }
        });
    }

    public void initTopBar(){
    	((TextView)findViewById(R.id.tv_top_bar_title)).setText(R.string.about_company_title);
    	((ImageView)findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    		// The back arrow closes the screen with no other cleanup.
    		case R.id.iv_top_bar_back:
    			finish();
    			break;
    		default:
    			break;
    	}
    }

    private void openMarket() {
        // A market URI for this package; with no app to handle it, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AboutCompanyActivity.this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
        }
    }

    private void addItem(AboutListItems.AboutItem item) {
        // Appends in call order, which sets the row order.
        aboutItems.add(item);
    }
}
