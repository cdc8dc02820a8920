/*
 * Fills the home tab from the home response, which is taken from MainActivity's memory or else
 * from the cache. The response fills the two lists that the grid and banner adapters read, and
 * those lists are cleared and refilled in place on every initView. A grid tap goes through
 * openCategory, which checks login, picks a screen by the category's type, and attaches the common
 * extras. The class label reflects Common's current class, and switching it asks MainActivity to
 * reload. MainActivity then calls initView(true) with the new response. A scan started from the
 * grid comes back through onActivityResult.
 */
package net.pellato.android.duxue.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.CookBookActivity;
import com.renvenia.ui.activity.SchoolIntroduceActivity;
import com.renvenia.ui.activity.ShowMyLeavesActivity;
import com.renvenia.ui.activity.TeachersShowClassFlipsActivity;
import com.renvenia.ui.activity.WebViewDetailActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.widget.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BannerViewPager;
import net.pellato.android.duxue.common.widget.ChooseClassPopupWindow;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.module.classes.ClassCurriculumActivity;
import net.pellato.android.duxue.module.classes.homework.ShowHomeworkActivity;
import net.pellato.android.duxue.module.classes.report.ParentScoresListActivity;
import net.pellato.android.duxue.module.classes.report.TeacherScoresListActivity;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.home.circle.ClassCircleActivity;
import net.pellato.android.duxue.module.home.exercise.ExerciseRankActivity;
import net.pellato.android.duxue.module.home.exercise.IntelligenceShoesActivity;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.leave.TodayLeavesActivity;
import net.pellato.android.duxue.module.home.mechine.MachineLoginActivity;
import net.pellato.android.duxue.module.home.pickup.PickUpOfStudentActivity;
import net.pellato.android.duxue.module.home.pickup.PickUpOfTeacherActivity;
import net.pellato.android.duxue.module.launch.AppIntroduceActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.launch.register.teacher.TeacherChooseClassesActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.classmanager.StudentsListActivity;
import net.pellato.android.duxue.module.notification.MessageManagementActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;

/**
 * Home tab: the school's adverts as a banner and its home categories as a grid, from the home
 * response MainActivity loads (cached as "app_show_app_home_<uid>"). A category opens the screen
 * its type names, with the category ("categoryObject"), its name ("title") and the current class
 * ("class_id"). A teacher with several classes switches the current class here.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Category types. Types 10, 11 and 12 are the ones SchoolIntroduceActivity and
     * SchoolNotificationsActivity test, 14 the one MyNotificationsActivity tests, 16
     * Constant.CATEGORY_TYPE.category16 and 24 the smart-shoes type MainActivity looks up for the
     * fence notifications. Leave, scores and pick-up open the parent's or the teacher's screen.
     */
    static final String TYPE_INTRODUCE = "10";
    static final String TYPE_WEB_PAGE = "11";
    static final String TYPE_SCHOOL_NEWS = "12";
    static final String TYPE_SCHOOL_HOME = "13";
    static final String TYPE_CLASS_NOTIFICATION = "14";
    static final String TYPE_HOMEWORK = "15";
    /**
     * Concatenation turns the Constant value into a String, so the switch in openCategory can
     * compare it like the literal types.
     */
    static final String TYPE_CLASS_CIRCLE = "" + Constant.CATEGORY_TYPE.category16;
    static final String TYPE_CURRICULUM = "17";
    static final String TYPE_COOKBOOK = "18";
    static final String TYPE_LEAVE = "19";
    static final String TYPE_SCORES = "20";
    static final String TYPE_PICK_UP = "21";
    static final String TYPE_CLASS_FLIPS = "22";
    static final String TYPE_EXERCISE_RANK = "23";
    static final String TYPE_SHOES = "24";
    static final String TYPE_MESSAGE_MANAGEMENT = "25";
    static final String TYPE_STUDENTS = "26";
    static final String TYPE_JOIN_CLASS = "27";
    static final String TYPE_SCAN = "28";

    /**
     * Tags the scan started in openCategory, so that onActivityResult acts only on that result.
     */
    private static final int SCAN_REQ_CODE = Constant.REQUEST_CODE.requestCode22244;

    /**
     * Survives onDestroyView because the fragment keeps the reference, so the view is inflated
     * only once per fragment instance.
     */
    private View rootView;
    private TextView titleView;
    private TextView classView;
    private BannerViewPager bannerPager;
    private CategoryAdapter categoryAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * Created on the first class switch and reused afterwards, with its items and listener
     * replaced on each show.
     */
    private ChooseClassPopupWindow classPopup;

    /**
     * Both lists are final and shared with the adapters, so they are cleared and refilled rather
     * than replaced.
     */
    private final List<AppShowAppHomeResponse.Category> categories = new ArrayList<>();
    private final List<AppShowAppHomeResponse.Advert> adverts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The tab host destroys the view when another tab is shown; the same one is given back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();
        }
        // A View can have only one parent, and the tab host's addView would throw if the cached
        // view were still attached to the old container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The data is read again on every view creation; refresh false means the banner adapter is
        // set only the first time.
        initView(false);
        return rootView;
    }

    /**
     * Runs once per inflated rootView, binding the views and adapters that initView later fills.
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
        classView = (TextView) rootView.findViewById(R.id.tv_home_class);

        bannerPager = (BannerViewPager) rootView.findViewById(R.id.vp_home_banner);
        bannerAdapter = new BannerAdapter();
        // The scroller is swapped before any adapter is set, so even the first page change uses
        // it.
        setBannerScroller();

        GridView categoryGrid = (GridView) rootView.findViewById(R.id.gv_home_categories);
        categoryAdapter = new CategoryAdapter();
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly: the adapter reports categories.size(),
                // and initView keeps nulls out of the list.
                openCategory(categories.get(position));
            }
        });
    }

    /**
     * A page moves in a fixed 500 ms, whatever the swipe.
     */
    private void setBannerScroller() {
        try {
            // Reaches ViewPager's private scroller field by reflection; if the lookup or the set
            // throws, the catch only logs it and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(bannerPager, new FixedSpeedScroller(getActivity(), new DecelerateInterpolator()));
        } catch (Exception e) {
            LogUtil.e(TAG, "setBannerScroller: " + e);
        }
    }

    /**
     * Shows the home response again: MainActivity calls it with refresh true when a new one has
     * arrived, and the banner then starts over with the new adverts.
     */
    public void initView(boolean refresh) {
        // MainActivity may call this before onCreateView has run. There is nothing to fill yet,
        // and the next onCreateView loads the data itself.
        if (rootView == null) {
            return;
        }
        AppShowAppHomeResponse response = loadHomeResponse();

        // Clearing comes first, so a null response leaves an empty grid and a hidden banner
        // instead of stale items.
        categories.clear();
        adverts.clear();
        if (response != null) {
            if (response.getCategories() != null) {
                for (AppShowAppHomeResponse.Category category : response.getCategories()) {
                    // Null categories are skipped so that getView and openCategory never receive
                    // one.
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
            if (response.getAdverts() != null) {
                adverts.addAll(response.getAdverts());
            }
            // The title changes only for a non-empty app name; otherwise the text already shown
            // stays.
            if (response.getApp() != null && !TextUtils.isEmpty(response.getApp().getAppName())) {
                titleView.setText(response.getApp().getAppName());
            }
        }
        categoryAdapter.notifyDataSetChanged();

        bannerPager.setVisibility(adverts.isEmpty() ? View.GONE : View.VISIBLE);
        // The banner wraps its adapter once per setAdapter, so new pages need a new setAdapter.
        if (refresh || bannerPager.getAdapter() == null) {
            bannerPager.setAdapter(bannerAdapter);
        }

        // The class label is refreshed together with the data, since a reload may follow a class
        // switch.
        updateClassView();
    }

    /**
     * Prefers MainActivity's in-memory response and otherwise reads the cache keyed by user id, so
     * user 42 reads "app_show_app_home_42". Either source may yield null, which initView treats as
     * an empty home.
     */
    private AppShowAppHomeResponse loadHomeResponse() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity && ((MainActivity) activity).homeResponse != null) {
            return ((MainActivity) activity).homeResponse;
        }
        return CacheUtil.get("app_show_app_home_" + Common.getInstance().getCurrentUserId(), AppShowAppHomeResponse.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat tab may have switched the class meanwhile.
        updateClassView();
    }

    /**
     * The current class, with the switch arrow for a teacher of several classes.
     */
    private void updateClassView() {
        // The label is hidden both when logged out and when no current class is set.
        SchoolClass currentClass = Common.getInstance().isLogin() ? Common.getInstance().getCurrentClass() : null;
        if (currentClass == null) {
            classView.setVisibility(View.GONE);
            return;
        }
        classView.setVisibility(View.VISIBLE);
        classView.setText(currentClass.getClassName());
        // The arrow image comes from the theme attribute, so it follows the active theme.
        if (canSwitchClass()) {
            classView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    ThemeUtils.resolveThemeAttr(getActivity(), R.attr.topBarExpandImageView).resourceId, 0);
            classView.setOnClickListener(this);
        } else {
            classView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            classView.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickable is turned off
            // explicitly to stop a pressed state on the plain label.
            classView.setClickable(false);
        }
    }

    /**
     * True only for user type 1, the type openCategory treats as a teacher, with more than one
     * class. A teacher with 2 classes gets the arrow; a teacher with 1 class, or another user type
     * with 3, does not.
     */
    private boolean canSwitchClass() {
        List<SchoolClass> classes = Common.getInstance().getSchoolClasses();
        return Common.getInstance().getCurrentUserType() == 1 && classes != null && classes.size() > 1;
    }

    @Override
    public void onClick(View v) {
        // Only the class label registers this fragment as its listener.
        switch (v.getId()) {
            case R.id.tv_home_class:
                showClassPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Reached only through the class label, whose listener updateClassView sets only after
     * canSwitchClass found more than one class. The names array keeps the order of classes, so a
     * popup position maps straight back to classes.get(position).
     */
    private void showClassPopup() {
        final List<SchoolClass> classes = Common.getInstance().getSchoolClasses();
        String[] names = new String[classes.size()];
        for (int i = 0; i < classes.size(); i++) {
            names[i] = classes.get(i).getClassName();
        }
        if (classPopup == null) {
            classPopup = new ChooseClassPopupWindow(getActivity());
        }
        classPopup.setItems(names);
        classPopup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new class is set first, so updateClassView shows its name at once.
                Common.getInstance().setCurrentClass(classes.get(position));
                updateClassView();
                classPopup.dismiss();
                // The home, its badges and the contacts are loaded again for the new class.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).loadData();
                }
            }
        });
        classPopup.showAsDropDown(classView);
    }

    /**
     * Types 10 to 13 are school pages a visitor may read; the others need a login.
     */
    final void openCategory(AppShowAppHomeResponse.Category category) {
        // A null type becomes "", because a switch on a null String throws; such a category falls
        // to the default branch.
        String type = category.getType() == null ? "" : category.getType();
        boolean forVisitors = TYPE_INTRODUCE.equals(type) || TYPE_WEB_PAGE.equals(type)
                || TYPE_SCHOOL_NEWS.equals(type) || TYPE_SCHOOL_HOME.equals(type);
        // A logged-out user who taps type 19, or an unknown type, is sent to LoginActivity; types
        // 10 to 13 pass through.
        if (!forVisitors && !Common.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        // Both values are read before the switch; teacher picks between two screens for types 19,
        // 20 and 21.
        boolean teacher = Common.getInstance().getCurrentUserType() == 1;
        int classId = Common.getInstance().getCurrentClassId();
        Class<?> screen;
        switch (type) {
            case TYPE_INTRODUCE:
                screen = AppIntroduceActivity.class;
                break;
            case TYPE_WEB_PAGE:
                // Web pages build their own intent and skip the common extras below.
                openWebPage(category);
                return;
            case TYPE_SCHOOL_NEWS:
                screen = SchoolNotificationsActivity.class;
                break;
            case TYPE_CLASS_NOTIFICATION:
                screen = MyNotificationsActivity.class;
                break;
            case TYPE_HOMEWORK:
                screen = ShowHomeworkActivity.class;
                break;
            case TYPE_CLASS_CIRCLE:
                screen = ClassCircleActivity.class;
                break;
            case TYPE_CURRICULUM:
                screen = ClassCurriculumActivity.class;
                break;
            case TYPE_COOKBOOK:
                screen = CookBookActivity.class;
                break;
            case TYPE_LEAVE:
                screen = teacher ? TodayLeavesActivity.class : ShowMyLeavesActivity.class;
                break;
            case TYPE_SCORES:
                screen = teacher ? TeacherScoresListActivity.class : ParentScoresListActivity.class;
                break;
            case TYPE_PICK_UP:
                screen = teacher ? PickUpOfTeacherActivity.class : PickUpOfStudentActivity.class;
                break;
            case TYPE_CLASS_FLIPS:
                screen = TeachersShowClassFlipsActivity.class;
                break;
            case TYPE_EXERCISE_RANK:
                screen = ExerciseRankActivity.class;
                break;
            case TYPE_SHOES:
                screen = IntelligenceShoesActivity.class;
                break;
            case TYPE_MESSAGE_MANAGEMENT:
                screen = MessageManagementActivity.class;
                break;
            case TYPE_STUDENTS:
                screen = StudentsListActivity.class;
                break;
            case TYPE_JOIN_CLASS:
                screen = TeacherChooseClassesActivity.class;
                break;
            case TYPE_SCAN:
                // The scan is started from the fragment, so its result returns to this fragment's
                // onActivityResult; it carries no category extras.
                Intent scanIntent = new Intent(getActivity(), QRCodeActivity.class);
                scanIntent.putExtra("type", Constant.QR_CODE.type2);
                startActivityForResult(scanIntent, SCAN_REQ_CODE);
                return;
            default:
                // TYPE_SCHOOL_HOME, and any other category with a link: its list of school pages.
                if (TextUtils.isEmpty(category.getLink())) {
                    Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                screen = SchoolIntroduceActivity.class;
                break;
        }

        // Every other screen gets the category object and its name as the title.
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("categoryObject", category);
        intent.putExtra("title", category.getName());
        // A class id of 0 or less adds no class_id extra at all.
        if (classId > 0) {
            // Notifications and homework read the class id as a String, the others as an int.
            if (screen == MyNotificationsActivity.class || screen == ShowHomeworkActivity.class) {
                intent.putExtra("class_id", String.valueOf(classId));
            } else {
                intent.putExtra("class_id", classId);
            }
        }
        startActivity(intent);
    }

    /**
     * is_browser 1 opens the link in the browser screen, otherwise in the plain web view with the
     * access token, as SchoolIntroduceActivity does.
     */
    private void openWebPage(AppShowAppHomeResponse.Category category) {
        // An empty link shows the no-data toast and opens nothing.
        if (TextUtils.isEmpty(category.getLink())) {
            Toast.makeText(MyApplication.getInstance(), R.string.there_is_no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        if (category.getIsBrowser() == 1) {
            intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url", category.getLink());
            intent.putExtra("is_add_token", true);
        } else {
            intent = new Intent(getActivity(), WebViewDetailActivity.class);
            // The token is appended as "?access_token=" followed by the token directly after the
            // link.
            intent.putExtra("urlPath", category.getLink() + "?access_token=" + Common.getInstance().getAccessToken());
            intent.putExtra("isnotificationarticle", true);
        }
        startActivity(intent);
    }

    /**
     * The scanned text of a terminal's sign-in code goes to MachineLoginActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, a missing intent or an empty scanned text does nothing.
        if (requestCode == SCAN_REQ_CODE && resultCode == Activity.RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("result"))) {
            Intent intent = new Intent(getActivity(), MachineLoginActivity.class);
            intent.putExtra("result", data.getStringExtra("result"));
            startActivity(intent);
        }
    }

    /**
     * Reads the shared categories list live, so notifyDataSetChanged in initView is enough to
     * redraw it; item ids are the positions.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both the name and the icon are rebound on each call.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gv_home_category, parent, false);
            AppShowAppHomeResponse.Category category = categories.get(position);
            ((TextView) view.findViewById(R.id.tv_category_name)).setText(category.getName());
            // The small cover is preferred, falling back to the full photo; without a cover the
            // icon stays null.
            String icon = null;
            if (category.getCover() != null) {
                icon = !TextUtils.isEmpty(category.getCover().getSmall()) ? category.getCover().getSmall()
                        : category.getCover().getPhoto();
            }
            ImageUtil.displayImage((ImageView) view.findViewById(R.id.iv_category_icon), icon,
                    R.drawable.df_img, ImageScaleType.EXACTLY, false);
            return view;
        }
    }

    /**
     * One new ImageView a page, removed by identity, so the banner's extra loop pages are safe.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return adverts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The advert is captured per page, so each page's click opens its own url.
            final AppShowAppHomeResponse.Advert advert = adverts.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtil.displayImage(imageView, advert.getPhoto(), R.drawable.df_img, ImageScaleType.EXACTLY, false);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An advert without a url ignores clicks.
                    if (!TextUtils.isEmpty(advert.getUrl())) {
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        intent.putExtra("url", advert.getUrl());
                        startActivity(intent);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the ImageView that instantiateItem created for that page.
            container.removeView((View) object);
        }
    }
}
