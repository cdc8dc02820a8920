/*
 * Hosts the app's three-tab main screen and routes incoming notification intents to other screens.
 * A FragmentTabHost built in initView holds the tabs, and a change listener sends logged-out users
 * back to tab 0 and to LoginActivity. loadData reads the home configuration cached for the current
 * user, refreshes contacts, badges and the user, and, when the network is up, calls loadHomeInfo.
 * loadHomeInfo merges the server's categories into the cached ones and saves the result, then
 * handleHomeResponse runs the update check, splash caching and access-config refresh. Conflict and
 * account-removed flags, from restored state or the intent, preempt all loading and send the user
 * to the login screen.
 */
package net.pellato.android.duxue.module.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.util.EMLog;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.ui.fragment.MineFragment;
import com.renvenia.util.NetUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.PreferenceUtils;
import com.renvenia.widget.AppUpdateDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.huanxin.MyHXSDKHelper;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.AppShowAppHomeRequest;
import net.pellato.android.duxue.entity.request.OauthAccessConfigRequest;
import net.pellato.android.duxue.entity.request.UsersChangeUserInfoRequest;
import net.pellato.android.duxue.entity.request.UsersShowMeRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.UsersChangeUserInfoResponse;
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.chat.ChatFragment;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.classes.homework.ShowHomeworkActivity;
import net.pellato.android.duxue.module.home.HomeFragment;
import net.pellato.android.duxue.module.home.exercise.FenceActivity;
import net.pellato.android.duxue.module.home.leave.TodayLeavesActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.launch.register.teacher.ApplyRecordActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;

/**
 * Implements GuideCloseListener so MineFragment can close the guide overlay through onClose;
 * getGuideCloseListener hands this instance out.
 */
public class MainActivity extends BaseActivity implements MineFragment.GuideCloseListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static so that the static selectTab and the tab listener can reach it; selectTab depends on
     * initView having assigned it.
     */
    public static FragmentTabHost tabHost;
    /**
     * The three badge fields are public, and initView positions them over the tab centres.
     */
    public TextView wechatBadge;
    public TextView footprintBadge;
    public TextView mineBadge;
    /**
     * First filled from the per-user cache in loadData (it may be null there), then replaced on
     * each successful home request; checkForUpdate, checkAccessConfig and the fence branch of
     * processIntent read it.
     */
    public AppShowAppHomeResponse homeResponse;
    View meGuideView;

    private View guideImageView;
    View shouyeGuideView;

    /**
     * Set to true only by processIntent when the intent carries a "classes" extra and cleared by
     * onClose; while true, the tab listener swaps the two guide overlays.
     */
    boolean showGuide;
    private int[] tabTitles;
    private int[] tabIcons;
    /**
     * Snapshot of the language string, taken in init and loadHomeInfo and compared in onResume.
     */
    private String language;
    /**
     * Set once the matching dialog has been shown and never reset here, so a later intent with the
     * same flag loads data instead of showing the dialog again.
     */
    private boolean conflictDialogShown;
    private boolean removedDialogShown;

    /**
     * Order defines the tab tags "0", "1" and "2" and must match tabTitles and tabIcons; its
     * length also splits the screen width when the badges are placed.
     */
    private Class<?>[] tabClasses = {HomeFragment.class, ChatFragment.class, MineFragment.class};

    /**
     * The two builders come from different AlertDialog classes; each is reused while non-null and
     * set to null when its OK button is pressed.
     */
    AlertDialog.Builder conflictBuilder;
    android.app.AlertDialog.Builder removedBuilder;
    public boolean dialogShowing = false;
    private boolean removedDialogShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("onCreate", new Object[0]);

        super.onCreate(savedInstanceState);

        //make sure activity will not in background if user is logged into another device or removed
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            // A restored state flagged as removed logs out with true before going to
            // LoginActivity; the conflict branch below skips the logout, and neither branch builds
            // the tabs.
            MyHXSDKHelper.getInstance().logout(true, null);
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // The theme is applied before inflation, so the tab icon attributes resolved in
            // createTabIndicator use it.
            ThemeUtils.applyTheme(this);
            setContentView(R.layout.activity_main);
            init();
        }
    }

    /**
     * init UI
     */
    private void init() {
        Logger.d("init", new Object[0]);

        language = getString(R.string.language);

        // Both arrays are indexed by tab position and must stay in the same order as tabClasses.
        tabTitles = new int[]{R.string.tab_name_3, R.string.tab_name_2, R.string.tab_name_5};
        tabIcons = new int[]{R.attr.mainTabIconClass, R.attr.mainTabIconChat, R.attr.mainTabIconMine};

        // initView runs before the branch below because the dialogs, processIntent and the tab
        // listener all use tabHost and the guide views.
        initView();

        // Conflict wins over removal: an intent that carries both flags shows only the conflict
        // dialog, and while a dialog is shown neither loadData nor processIntent runs.
        if (getIntent().getBooleanExtra("conflict", false) && !conflictDialogShown) {
            showConflictDialog();
        } else if (getIntent().getBooleanExtra("account_removed", false) && !removedDialogShown) {
            showRemovedDialog();
        } else {
            loadData();
            processIntent(getIntent());
        }
    }

    /**
     * load initial data
     */
    public void loadData() {
        Logger.d("initData", new Object[0]);

        // Publishes this instance through MyApplication before any requests are sent.
        MyApplication.mainActivity = this;
        // The key is per user, so user 42 reads "app_show_app_home_42"; loadHomeInfo saves under
        // the same key.
        final String key = "app_show_app_home_" + Common.getInstance().getCurrentUserId();
        homeResponse = CacheUtil.get(key, AppShowAppHomeResponse.class);

        // Badges, contact sync and the user refresh run only when logged in, while the messages
        // badge and the home request run in either case.
        if (NormalUtil.isLoggedIn()) {
            NormalUtil.updateWechatMessageBadge(-1);
            NormalUtil.updateFootPrintBadge();
            NormalUtil.updateMineBadge();

            // Sends one contact request per school class; a success with a non-zero isSync saves
            // or updates each returned contact, and a zero isSync leaves stored contacts
            // untouched.
            if (NormalUtil.getSchoolClasses() != null && NormalUtil.getSchoolClasses().size() > 0) {
                for (final SchoolClass schoolClass : NormalUtil.getSchoolClasses()) {
                    //初始化通讯录
                    UsersChangeUserInfoRequest usersChangeUserInfoRequest = new UsersChangeUserInfoRequest(schoolClass.getId(), new ResponseListener<UsersChangeUserInfoResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCache(UsersChangeUserInfoResponse response) {

                        }

                        @Override
                        public void onSuccess(UsersChangeUserInfoResponse response) {
                            if (response.getIsSync() != 0) {
                                if (response.getUsers() != null && response.getUsers().size() > 0) {
                                    for (Contact contact : response.getUsers()) {
                                        ContactDao.saveOrUpdate(contact);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }

                        @Override
                        public void onFinish2() {

                        }
                    });
                    // Unlike the other requests in this class, this one has response caching
                    // switched on.
                    usersChangeUserInfoRequest.setShouldCache(true);
                    VolleyUtil.addRequest(usersChangeUserInfoRequest);
                }
            }

            loadCurrentUser();
        }

        NormalUtil.updateMessagesBadge();

        // When offline, no home request runs, so homeResponse stays the cached copy and no update
        // check happens this round.
        if (NetUtil.isNetworkAvailable()) {
            //获取主页配置信息
            loadHomeInfo();
        }
    }

    private void checkForUpdate() {
        Logger.d("checkForUpdate", new Object[0]);
        // Reads the homeResponse field, which loadHomeInfo has already set to the fresh response
        // before handleHomeResponse calls this.
        if (homeResponse != null && null != homeResponse.getVersion()) {
            AppShowAppHomeResponse.Version version = homeResponse.getVersion();
            LogUtil.e(MainActivity.class.getSimpleName(), "getVersionCode: " + Common.getInstance().getVersionCode() + ", android_version_code: " + version.getAndroidVersionCode());
            // Only a newer server version code counts; an equal or lower one exits here.
            if (Common.getInstance().getVersionCode() < version.getAndroidVersionCode()) {
                // Example: installed 10, server 12, stored ignore_version_code 12; with update
                // flag 0 nothing is shown, but with flag 1 the dialog still appears, as FORCE.
                if (PreferenceUtils.getInt(this, "ignore_version_code", 0) < version.getAndroidVersionCode() || version.getAndroidUpdate() != 0) {
                    String url = version.getAndroidDownloadUrl();
                    AppUpdateDialog.Type type = AppUpdateDialog.Type.AUTO;
                    // Only the value 1 forces the update; any other value gives the AUTO dialog.
                    if (1 == version.getAndroidUpdate()) {
                        type = AppUpdateDialog.Type.FORCE;
                    }
                    // With an empty download URL no dialog is shown, even when an update is due.
                    if (!TextUtils.isEmpty(url)) {
                        AppUpdateDialog.showUpdateDialog(this, type, true, version.getAndroidVersionCode(), version.getAndroidVersion(), version.getAndroidChangelog(), url);
                    }
                }
            }
        }
    }

    private void initView() {
        Logger.d("initView", new Object[0]);

        // The "me" guide starts hidden; the home guide keeps its layout visibility until
        // processIntent or the tab listener changes it.
        shouyeGuideView = findViewById(R.id.rl_shouye_guide);
        meGuideView = findViewById(R.id.rl_me_guide);
        meGuideView.setVisibility(View.GONE);

        guideImageView = findViewById(R.id.iv_guide);
        // New params replace those from the layout and put the guide image 330dp from the top.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dpToPx(330), 0, 0);
        guideImageView.setLayoutParams(lp);

        wechatBadge = (TextView) findViewById(R.id.wechat);
        footprintBadge = (TextView) findViewById(R.id.footprint);
        mineBadge = (TextView) findViewById(R.id.tv_badge_mine);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        float density = Common.getInstance().getDensity();
        int width = Common.getInstance().getScreenWidth();

        // Each badge reuses its layout params when present, otherwise gets new ones of height 10dp
        // aligned to the parent bottom.
        RelativeLayout.LayoutParams badgelp = (RelativeLayout.LayoutParams) wechatBadge.getLayoutParams();
        if (badgelp == null) {
            badgelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (10 * density));
            badgelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // The left margin is width/3 times a half-step factor, with integer division first: width
        // 1080 gives 360, so footprint sits at 180, wechat at 540 and mine at 900, the centres of
        // tabs 0, 1 and 2; bottom margin 30dp is 90px at density 3.
        badgelp.leftMargin = (int) (width / tabClasses.length * 1.5f);
        badgelp.bottomMargin = (int) (30 * density);
        wechatBadge.setLayoutParams(badgelp);

        badgelp = (RelativeLayout.LayoutParams) footprintBadge.getLayoutParams();
        if (badgelp == null) {
            badgelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (10 * density));
            badgelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        badgelp.leftMargin = (int) (width / tabClasses.length * 0.5f);
        badgelp.bottomMargin = (int) (30 * density);
        footprintBadge.setLayoutParams(badgelp);

        badgelp = (RelativeLayout.LayoutParams) mineBadge.getLayoutParams();
        if (badgelp == null) {
            badgelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (10 * density));
            badgelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        badgelp.leftMargin = (int) (width / tabClasses.length * 2.5f);
        badgelp.bottomMargin = (int) (30 * density);
        mineBadge.setLayoutParams(badgelp);

        // When onResume runs init again, the old tabs are cleared so they aren't added twice.
        if (tabHost.getTabWidget() != null) {
            tabHost.clearAllTabs();
        }

        // setup must come before addTab; the tab fragments are placed in realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        for (int i = 0, length = tabClasses.length; i < length; i++) {

            // The tag is the tab index as a string, and onTabChanged parses it back with
            // Integer.parseInt, so tags must stay numeric.
            TabHost.TabSpec tabIndicator = tabHost.newTabSpec(String.valueOf(i))
                    .setIndicator(createTabIndicator(i));
            tabHost.addTab(tabIndicator, tabClasses[i], null);
        }

        tabHost.getTabWidget().setPadding(0, 0, 0, 0);
        // 0 is LinearLayout.SHOW_DIVIDER_NONE, so no dividers are drawn between tabs.
        tabHost.getTabWidget().setShowDividers(0);
        // The listener is registered only after the tabs are added, so adding them doesn't run the
        // login and guide logic.
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    /**
     * Rounds to the nearest pixel: 330dp at density 2.625 is 866.25, plus 0.5 is 866.75, and the
     * cast truncates that to 866.
     */
    public int dpToPx(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * MyApplication.pendingTab 0 means nothing is pending; a non-zero value is selected once and
     * then reset to 0, otherwise currentTab is restored if it differs; when logged out the screen
     * is forced to tab 0.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (NormalUtil.isLoggedIn()) {
            if (MyApplication.pendingTab == 0) {
                if (tabHost.getCurrentTab() != MyApplication.currentTab) {
                    selectTab(MyApplication.currentTab);
                }
            } else {
                selectTab(MyApplication.pendingTab);
                MyApplication.pendingTab = 0;
            }

            // Runs on every fragment resume while logged in, in addition to the tab listener's
            // call.
            FragmentOnline.loginOnlineTalk2();
        } else {
            MyApplication.currentTab = 0;

            selectTab(MyApplication.currentTab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // language is assigned in init and in loadHomeInfo, so the whole UI is rebuilt only after
        // the language string changes.
        if (!getString(R.string.language).equals(language)) {
            init();
        }

        // Pairs with onPause, which disables the tab widget so it takes no taps while the activity
        // is paused.
        tabHost.getTabWidget().setEnabled(true);
        NormalUtil.updateFootPrintBadge();
        NormalUtil.updateMineBadge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tabHost.getTabWidget().setEnabled(false);
    }

    /**
     * @return view
     */
    private View createTabIndicator(int index) {
        // Inflates with no parent; index must be below 3, since it indexes tabTitles and tabIcons,
        // and the icon comes from resolving a theme attribute to a resource id.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_main_tab_item_child, null);
        TextView tab_tx = (TextView) view.findViewById(R.id.tv_main_tab_item);
        ImageView iamge_tx = (ImageView) view.findViewById(R.id.iv_main_tab_item);

        tab_tx.setText(tabTitles[index]);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(tabIcons[index], typedValue, true);
        iamge_tx.setImageResource(typedValue.resourceId);

        return view;
    }

    public boolean isGuideShown() {
        return showGuide;
    }

    public MineFragment.GuideCloseListener getGuideCloseListener() {
        return this;
    }

    /**
     * select tab
     */
    public static void selectTab(int index) {
        // setCurrentTab calls onTabChanged synchronously when the index changes, so this can
        // update MyApplication.currentTab and open the login screen.
        tabHost.setCurrentTab(index);
    }

    /**
     * Only onSuccess and onError do work; a null response or a missing user platform is logged
     * with Logger.e as a failure, otherwise Logger.i logs success.
     */
    public class CreatePlatformResponseListener implements ResponseListener<UsersCreateUserPlatformResponse> {
        @Override
        public void onStart() {

        }

        @Override
        public void onCache(UsersCreateUserPlatformResponse response) {

        }

        @Override
        public void onSuccess(UsersCreateUserPlatformResponse response) {
            if (null == response || null == response.getUserPlatform()) {
                Logger.e("getui: 个推推送绑定失败", new Object[0]);
            } else {
                Logger.i("getui: 个推推送绑定成功", new Object[0]);
            }
        }

        @Override
        public void onError(VolleyError error) {
            Logger.e(error, "getui: 个推推送绑定失败");
        }

        @Override
        public void onFinish2() {

        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the tabs and their fragments
        // survive a back press.
        this.moveTaskToBack(true);
    }

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            Logger.d("onTabChanged: " + tabId, new Object[0]);

            // The tab index parsed from the tag is stored globally, and onResumeFragments restores
            // it later.
            MyApplication.currentTab = Integer.parseInt(tabId);
            // Tabs other than 0 require login: when Common reports no login, tab 0 is reselected,
            // which re-enters this listener and resets currentTab to 0, and LoginActivity opens;
            // the guide check below then sees tab 0.
            if (MyApplication.currentTab != 0) {
                if (!Common.getInstance().isLogin()) {
                    if (MainActivity.tabHost.getCurrentTab() != 0) {
                        MainActivity.selectTab(0);
                    }

                    openLogin();
                } else if (NormalUtil.isLoggedIn()) {
                    FragmentOnline.loginOnlineTalk2();
                }
            }

            // Tab 2 shows the "me" guide and tab 0 the home guide; tab 1 leaves both overlays as
            // they were.
            if (showGuide && MyApplication.currentTab == 2) {
                shouyeGuideView.setVisibility(View.GONE);
                meGuideView.setVisibility(View.VISIBLE);
            } else if (showGuide && MyApplication.currentTab == 0) {
                shouyeGuideView.setVisibility(View.VISIBLE);
                meGuideView.setVisibility(View.GONE);
            }
        }
    };

    public void loadHomeInfo() {
        Logger.d("initIndexInfo", new Object[0]);

        // Updating the snapshot here keeps onResume from rebuilding the UI for a language this
        // request already used.
        language = getString(R.string.language);

        AppShowAppHomeRequest appShowAppHomeRequest = new AppShowAppHomeRequest(new ResponseListener<AppShowAppHomeResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCache(AppShowAppHomeResponse response) {
            }

            @Override
            public void onSuccess(AppShowAppHomeResponse r) {
                if (r != null) {

                    // Null categories are removed back to front, so each removal shifts only
                    // entries that have already been checked.
                    if (r.getCategories() != null && !r.getCategories().isEmpty()) {
                        for (int i = r.getCategories().size() - 1; i >= 0; i--) {
                            if (r.getCategories().get(i) == null) {
                                r.getCategories().remove(i);
                            }
                        }
                    }

                    // r is both the new field value and the object that gets the merged list
                    // below, so homeResponse ends up with the merged categories too.
                    homeResponse = r;
                    final String key = "app_show_app_home_" + Common.getInstance()
                            .getCurrentUserId();
                    AppShowAppHomeResponse cachedData = CacheUtil.get(key,
                            AppShowAppHomeResponse.class);

                    if (cachedData != null && cachedData.getCategories() != null) {
                        if (cachedData.getCategories() != null && !cachedData.getCategories().isEmpty()) {
                            for (int i = cachedData.getCategories().size() - 1; i >= 0; i--) {
                                if (cachedData.getCategories().get(i) == null) {
                                    cachedData.getCategories().remove(i);
                                }
                            }
                        }

                        // A cached category matches by id when both ids are positive, otherwise by
                        // type; a match takes the fresh data through setCategory, and a cached
                        // entry with no match is dropped.
                        List<AppShowAppHomeResponse.Category> categoryDeteles = new ArrayList<>();
                        for (AppShowAppHomeResponse.Category cacheCategory : cachedData.getCategories()) {
                            boolean match = false;
                            for (AppShowAppHomeResponse.Category category : r.getCategories()) {
                                if (cacheCategory.getId() > 0 && category.getId() > 0) {
                                    if (cacheCategory.getId() == category.getId()) {
                                        match = true;
                                        cacheCategory.setCategory(category);
                                        break;
                                    }
                                } else {
                                    if (cacheCategory.getType().equals(category.getType())) {
                                        match = true;
                                        cacheCategory.setCategory(category);
                                        break;
                                    }
                                }
                            }
                            if (!match) {
                                categoryDeteles.add(cacheCategory);
                            }
                        }
                        if (categoryDeteles.size() != 0) {
                            for (AppShowAppHomeResponse.Category category : categoryDeteles) {
                                cachedData.getCategories().remove(category);
                            }
                        }

                        // Example: cached [id 5, id 9] and server [id 5, id 7] give [5 (updated),
                        // 7]: cached order is kept, 9 is removed and the new 7 is appended at the
                        // end.
                        List<AppShowAppHomeResponse.Category> categoryAdds = new ArrayList<>();
                        for (AppShowAppHomeResponse.Category category : r.getCategories()) {
                            boolean match = false;
                            for (AppShowAppHomeResponse.Category cacheCategory : cachedData.getCategories()) {
                                if (cacheCategory.getId() > 0 && category.getId() > 0) {
                                    if (cacheCategory.getId() == category.getId()) {
                                        match = true;
                                        break;
                                    }
                                } else {
                                    if (category.getType().equals(cacheCategory.getType())) {
                                        match = true;
                                        break;
                                    }
                                }
                            }
                            if (!match) {
                                categoryAdds.add(category);
                            }
                        }
                        cachedData.getCategories().addAll(categoryAdds);
                        // The response takes the cached list, so the stored order survives while
                        // each entry carries server data.
                        r.setCategories(cachedData.getCategories());
                    }

                    // The merged result goes back under the same per-user key, so the next
                    // loadData starts from it.
                    CacheUtil.save("app_show_app_home_" + Common.getInstance()
                            .getCurrentUserId(), r);

                    handleHomeResponse(r);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFinish2() {

            }
        });

        appShowAppHomeRequest.setShouldCache(false);
        VolleyUtil.addRequest(appShowAppHomeRequest);
    }

    private void handleHomeResponse(AppShowAppHomeResponse r) {
        // checkForUpdate goes first and relies on homeResponse already being set to r above; then
        // the first HomeFragment found is refreshed with initView(true).
        checkForUpdate();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.initView(true);
                    break;
                }
            }
        }

        cacheSplashImage(r);

        checkAccessConfig(r);
    }

    /**
     * Starts LoginActivity without finishing this activity.
     */
    final void openLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * When app or bootAndroid is null the stored splash_url stays unchanged; an empty or
     * non-network URL stores "" instead.
     */
    private void cacheSplashImage(AppShowAppHomeResponse r) {
        if (null != r.getApp() && null != r.getApp().getBootAndroid()) {
            String url = r.getApp().getBootAndroid().getBoot_720x1280();
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                PreferenceUtils.putString(getApplicationContext(), "splash_url", url);

                // The image is downloaded to disk only if it isn't already in the disk cache;
                // memory caching is off and no listener is passed.
                if (DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) == null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().loadImage(url, options, null);
                }
            } else {
                PreferenceUtils.putString(getApplicationContext(), "splash_url", "");
            }
        }
    }

    /**
     * A new config is fetched only when both the local and the server config versions are
     * non-empty and differ; for example, with no local config loaded the version is null and
     * nothing is requested.
     */
    private void checkAccessConfig(AppShowAppHomeResponse r) {
        String currentConfigVersion = null;
        if (null != AppConfig.getInstance().getAccessConfig()) {
            currentConfigVersion = AppConfig.getInstance().getAccessConfig().getConfigVersion();
        }

        LogUtil.e(TAG, "checkAccessConfig: currentConfigVersion: " + currentConfigVersion + ", response.getVersion(): " + r.getConfigVersion());
        if (!TextUtils.isEmpty(currentConfigVersion) && !TextUtils.isEmpty(homeResponse.getConfigVersion())) {
            if (!currentConfigVersion.equals(r.getConfigVersion())) {
                OauthAccessConfigRequest oauthAccessConfigRequest = new OauthAccessConfigRequest(new ResponseListener<AccessConfig>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCache(AccessConfig response) {

                    }

                    @Override
                    public void onSuccess(AccessConfig response) {
                        applyAccessConfig(response);
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onFinish2() {

                    }
                });
                oauthAccessConfigRequest.setShouldCache(false);
                VolleyUtil.addRequest(oauthAccessConfigRequest, TAG);
            }
        }
    }

    /**
     * The config is saved to AppConfig and cached under a key built from the client id.
     */
    private void applyAccessConfig(AccessConfig accessConfig) {
        LogUtil.e(TAG, "initConfig: getConfigVersion: " + accessConfig.getConfigVersion());
        AppConfig.getInstance().setAccessConfig(accessConfig);

        final String key = "access_config_new_" + AppConfig.getInstance()
                .getClientId();
        CacheUtil.save(key, accessConfig);

        String domain = accessConfig.getDomain();
        // Ensures exactly one trailing slash: a domain already ending in "/" is left as it is.
        if (!domain.endsWith("/")) {
            domain += "/";
        }

        AppConfig.getInstance().setDomain(domain);
        AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
        // The IM suffixes change only when the config has an im block; otherwise the previous
        // suffixes stay. The conference suffix is "@dxconference." followed by the server name.
        if (accessConfig.getIm() != null) {
            AppConfig.getInstance().setImSuffix("@" + accessConfig.getIm().getServerName());
            AppConfig.getInstance().setConferenceSuffix("@" + "dxconference." + accessConfig.getIm().getServerName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("onNewIntent", new Object[0]);
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent; the branching below matches init but
        // doesn't rebuild the views.
        setIntent(intent);

        Logger.d("Constant.ARG.KEY.CONFLICT: " + getIntent().hasExtra("conflict") + ", isConflictDialogShow: " + conflictDialogShown, new Object[0]);
        //get conflict info from intent
        if (intent.getBooleanExtra("conflict", false) && !conflictDialogShown) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !removedDialogShown) {
            showRemovedDialog();
        } else {
            loadData();
            processIntent(intent);
        }
    }

    private void processIntent(Intent intent) {
        Logger.d("processIntent", new Object[0]);
        // Only an intent without a notification_type is checked for the "classes" extra; types
        // with no branch, and "teacher_pass", "low_battery" and "signin", do nothing.
        if (intent.hasExtra("notification_type")) {
            String type = intent.getStringExtra("notification_type");
            Logger.d("processIntent: type: %s", type);
            if (type.equals("chat") && intent.hasExtra("notification_from") && !TextUtils.isEmpty(intent.getStringExtra("notification_from"))) {
                // Looks up the stored contact by client id, current user, contact_id equal to
                // notification_from, and class_id; ChatActivity opens only when a row is found,
                // and a SQLException is printed with nothing opened.
                Contact contact = null;
                try {
                    contact = (Contact) DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder().where().eq
                            ("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("contact_id", intent.getStringExtra("notification_from")).and().eq("class_id", intent.getStringExtra("class_id")).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (null != contact) {
                    ChatActivity.start(this, contact);
                }
            } else if (type.equals("groupchat") && intent.hasExtra("notification_from") && !TextUtils.isEmpty(intent.getStringExtra("notification_from"))) {
                // Same lookup as the chat case, but notification_from is matched against room_uuid
                // and GroupChatActivity opens.
                Contact contact = null;
                try {
                    contact = (Contact) DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder().where().eq
                            ("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("room_uuid", intent.getStringExtra("notification_from")).and().eq("class_id", intent.getStringExtra("class_id")).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (null != contact) {
                    GroupChatActivity.start(this, contact);
                }
            } else if (type.equals("school_news")) {
                Intent notificationIntent = new Intent(MyApplication.getInstance(), SchoolNotificationsActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(notificationIntent);
            } else if (type.equals("class_message") && intent.hasExtra("class_id")) {
                Intent notificationIntent = new Intent(MyApplication.getInstance(), MyNotificationsActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                notificationIntent.putExtra("class_id", intent.getStringExtra("class_id"));
                startActivity(notificationIntent);
            } else if (type.equals("homework") && intent.hasExtra("class_id")) {
                Intent homworkIntent = new Intent(MyApplication.getInstance(), ShowHomeworkActivity.class);
                homworkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                homworkIntent.putExtra("class_id", intent.getStringExtra("class_id"));
                startActivity(homworkIntent);
            } else if (type.equals("student_leave_message") && intent.hasExtra("class_id")) {
                Intent todayLeavesActivity = new Intent(MyApplication.getInstance(), TodayLeavesActivity.class);
                todayLeavesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Here class_id is forwarded as an int extra, 0 when it is absent.
                todayLeavesActivity.putExtra("class_id", intent.getIntExtra("class_id", 0));
                startActivity(todayLeavesActivity);
            } else if (type.equals("teacher_audit") || type.equals("student_audit")) {
                Intent todayLeavesActivity = new Intent(MyApplication.getInstance(), ClassManagementActivity.class);
                todayLeavesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                todayLeavesActivity.putExtra("class_id", intent.getIntExtra("class_id", 0));
                startActivity(todayLeavesActivity);
            } else if (type.equals("teacher_pass")) {
                // no action
            } else if (type.equals("teacher_nay")) {
                Intent todayLeavesActivity = new Intent(MyApplication.getInstance(), ApplyRecordActivity.class);
                todayLeavesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(todayLeavesActivity);
            } else if (type.equals("range_in") || type.equals("range_out")) {
                // The fence screen takes its title from the first category of that type; with no
                // cached home response, or no such category, nothing opens.
                Intent todayLeavesActivity = new Intent(MyApplication.getInstance(), FenceActivity.class);
                todayLeavesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // only opened when the home categories contain the fence entry (type 24)
                if (homeResponse != null) {
                    for (AppShowAppHomeResponse.Category category : homeResponse.getCategories()) {
                        if ("24".equals(category.getType())) {
                            todayLeavesActivity.putExtra("title", category.getName());
                            startActivity(todayLeavesActivity);
                            break;
                        }
                    }
                }
            } else if (type.equals("low_battery")) {
            } else if (type.equals("signin")) {
            }
        } else if (intent.hasExtra("classes")) {
            // Turns on the guide mode that the tab listener uses to switch overlays.
            shouyeGuideView.setVisibility(View.VISIBLE);
            showGuide = true;
        }
    }

    @Override
    public void onClose() {
        // Only the "me" overlay is hidden; the home guide keeps its current visibility.
        showGuide = false;
        meGuideView.setVisibility(View.GONE);
    }

    private void loadCurrentUser() {
        // A successful response replaces the current user held by Common; errors are ignored.
        UsersShowMeRequest usersShowMeRequest = new UsersShowMeRequest(new ResponseListener<Contact>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCache(Contact contact) {

            }

            @Override
            public void onSuccess(Contact contact) {
                Common.getInstance().setCurrentUser(contact);
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFinish2() {

            }
        });
        usersShowMeRequest.setShouldCache(false);
        VolleyUtil.addRequest(usersShowMeRequest, TAG);
    }

    private void showConflictDialog() {
        Logger.d("showConflictDialog", new Object[0]);
        // The flag is set first so repeated conflict intents don't open the dialog again; logout
        // uses false, unlike the removed dialog.
        conflictDialogShown = true;
        MyHXSDKHelper.getInstance().logout(false, null);
        String st = getResources().getString(R.string.Logoff_notification);
        // A finishing activity gets no dialog; any exception while building or showing it is only
        // logged.
        if (!MainActivity.this.isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(MainActivity.this);
                conflictBuilder.setTitle(st);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        finish();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });
                // Not cancelable, so only OK closes it, which finishes this activity and opens
                // LoginActivity.
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                dialogShowing = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }

        }
    }

    /**
     * account removed dialog
     */
    private void showRemovedDialog() {
        // Mirrors showConflictDialog but logs out with true and uses the platform AlertDialog
        // builder.
        removedDialogShown = true;
        MyHXSDKHelper.getInstance().logout(true, null);
        String st5 = getResources().getString(R.string.Remove_the_notification);
        if (!MainActivity.this.isFinishing()) {
            try {
                if (removedBuilder == null)
                    removedBuilder = new android.app.AlertDialog.Builder(MainActivity.this);
                removedBuilder.setTitle(st5);
                removedBuilder.setMessage(R.string.em_user_remove);
                removedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removedBuilder = null;
                        finish();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });
                // Not cancelable; only OK dismisses it, then this activity finishes and
                // LoginActivity opens.
                removedBuilder.setCancelable(false);
                removedBuilder.create().show();
                removedDialogShowing = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
            }

        }
    }
}
