/*
 * Shows school cookbook entries, grouped by weekday, in a list. onCreate loads the weekday names,
 * creates the shared cookbooks list and its adapter, and sends one cacheable request. The listener
 * replaces the list's contents from the cache and again from the server, sorts them by weekday and
 * refreshes the adapter. A progress dialog covers the request from onStart to onFinish2. The
 * adapter hides an entry's day header when it shares the previous entry's weekday, so each day's
 * header appears once. Tapping an entry opens its details, and the back icon closes the screen.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.SchoolShowCookBookRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse.Cookbook;

public class CookBookActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tag attached to the cookbook request when it is queued.
     */
    private static String requestTag = CookBookActivity.class.getSimpleName();
    private ListView listView;
    /**
     * Set to this in onCreate. The item-click handler, the progress dialog and row inflation all
     * use it.
     */
    Activity activity;
    private CookBookListAdapter adapter;
    private List<String> weekDayNames;
    /**
     * Shared by the adapter, the response listener and the item-click handler. It is refilled in
     * place, so the adapter always reads the same list.
     */
    ArrayList<Cookbook> cookbooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_cookbook_viewpager);
        activity=this;

        // Null when the launching intent has no "categoryObject" extra.
        category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");

        // getView reads this list at weekDay - 1, so weekday 1 maps to the first name.
        this.weekDayNames = TimeUtil.getWeekDayNames();

        initListView();
        requestCookBooks();
    }

    private void initListView() {

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_cook_list);
        // The list must exist before the adapter is set, because getCount reads its size.
        cookbooks = new ArrayList<Cookbook>();
        adapter = new CookBookListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new CookBookActivity$1(this));

    }

    private void requestCookBooks() {
        SchoolShowCookBookRequest schoolShowCookBookRequest = new SchoolShowCookBookRequest(new AppShowCookBookResponseListener());
        // Caching lets a stored copy arrive through onCache before the server reply comes in.
        schoolShowCookBookRequest.setShouldCache(true);
        VolleyUtil.addRequest(schoolShowCookBookRequest, requestTag);
    }

    protected AppShowAppHomeResponse.Category category;


    private class AppShowCookBookResponseListener implements ResponseListener<SchoolShowCookBookResponse> {

        @Override
        public void onCache(SchoolShowCookBookResponse cookBookResponse) {

            // A cached reply with no entries leaves the current list as it is. onSuccess, by
            // contrast, clears the list even for an empty server list.
            if (cookBookResponse.getCookbooks() != null && !cookBookResponse.getCookbooks().isEmpty()) {
                cookbooks.clear();
                cookbooks.addAll(cookBookResponse.getCookbooks());
                // Sorting is needed for the header hiding in getView. Collections.sort is stable,
                // so entries on the same day keep the server's order.
                Collections.sort(cookbooks, new WeekDayComparatorCity());
                adapter.notifyDataSetChanged();
			}

        }

        @Override
        public void onSuccess(SchoolShowCookBookResponse cookBookResponse) {
            // A null response or null list leaves the list unchanged; a non-null empty list
            // empties it.
            if (cookBookResponse != null && null != cookBookResponse.getCookbooks()) {

                cookbooks.clear();
                cookbooks.addAll(cookBookResponse.getCookbooks());
                Collections.sort(cookbooks, new WeekDayComparatorCity());
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onError(VolleyError e) {

            if (e instanceof CustomError) {
                CustomError customError = (CustomError) e;

                // Falls back to the generic internet-error text whenever the server response, its
                // error or its message is missing or empty.
                if (customError == null || customError.getResponse() == null ||
                        customError.getResponse().getError() == null ||
                        TextUtils.isEmpty(customError.getResponse().getError().getError())) {

                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();


                } else {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {
            // Shown when the request starts and dismissed in onFinish2.
            ProgressDialog.getInstance().show(activity, R.string.progressing);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }
    }

    /**
     * Options for memory and disk caching with a light-gray placeholder while loading.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.light_light_gray).cacheInMemory(true)
            .cacheOnDisk(true).build();

    @Override
    public void onClick(View v) {

        // Closes the screen for any view; only the back icon registers this listener.
        finish();
    }

    private class CookBookListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the shared list directly, so notifyDataSetChanged after a refill is enough to
            // redraw.
            return cookbooks.size();
        }

        @Override
        public Object getItem(int position) {
            return cookbooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        final class ViewHolder {
            LinearLayout itemTopLayout;
            ImageView coverView;
            TextView typeView;
            TextView detailView;
            TextView dateView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null || (convertView instanceof View)) {
                convertView = View.inflate(activity,
                        R.layout.cook_book_list_item, null);

                holder = new ViewHolder();
                holder.itemTopLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_top);
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cook_image);
                holder.detailView = (TextView) convertView.findViewById(R.id.tv_breakfast_detail);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_breakfast_type);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Cookbook cookbook = (Cookbook) cookbooks.get(position);
            // The first row always keeps its header. Later rows hide it when their weekday equals
            // the previous row's. For example, weekdays [1, 1, 2] show headers on rows 0 and 2
            // only.
            if (position != 0) {
                Cookbook lastBook = (Cookbook) cookbooks.get(position - 1);

                if (cookbook.getWeekDay() == lastBook.getWeekDay()) {
                    // 8 is the value of View.GONE, so the header takes no space.
                    holder.itemTopLayout.setVisibility(8);
                }
            }

            // weekDay must lie between 1 and the number of weekday names, or the lookup throws.
            holder.dateView.setText((CharSequence) weekDayNames.get(cookbook.getWeekDay() - 1));
            // The cover loads into an exact-scale image with default_image as the fallback.
            ImageUtil.loadImage(holder.coverView, StringUtils.getImageUrl(cookbook.getCover()), R.drawable.default_image, ImageScaleType.EXACTLY, false);
            holder.detailView.setText(cookbook.getSummary());
            holder.typeView.setText(cookbook.getType());
            return convertView;
        }

    }

    /**
     * Orders cookbooks by ascending weekday. For example, comparing weekday 3 with weekday 1
     * returns 2, so weekday 1 sorts first.
     */
    public class WeekDayComparatorCity implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareWeekDay((Cookbook) lhs, (Cookbook) rhs);
        }

        public int compareWeekDay(Cookbook source, Cookbook compare) {
            // Subtraction is enough because weekday values are small and cannot overflow an int.
            return source.getWeekDay() - compare.getWeekDay();
        }
    }

}
