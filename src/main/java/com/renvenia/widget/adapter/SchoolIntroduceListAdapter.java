/*
 * Shows a list of school category cards, each a title over a cover image. The constructor builds
 * one set of image display options that every row reuses: cache in memory and on disk, and show
 * the df_img drawable while loading, on failure and for an empty URL. getView recycles rows
 * through a ViewHolder kept as the view tag. It then sets the title and asks the application's
 * shared image loader to fetch the cover's medium-size URL into the row.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.entity.response.AppShowSchoolHomeResponse;

/**
 *  学校介绍
 */
public class SchoolIntroduceListAdapter extends BaseAdapter {

    Context context;
    List<AppShowSchoolHomeResponse.Category> categories;
    LayoutInflater inflater;
    private DisplayImageOptions displayOptions;


    public SchoolIntroduceListAdapter(Context context, List<AppShowSchoolHomeResponse.Category> categories) {
        this.context = context;
        this.categories = categories;
        inflater = LayoutInflater.from(context);
        // Built once here rather than per row, so each getView call passes the same options object
        // to the image loader.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.df_img)
                .showImageOnLoading(R.drawable.df_img)
                .showImageForEmptyUri(R.drawable.df_img)
                .cacheOnDisk(true).build();
    }


    public int getCount() {
        return categories.size();
    }

    public Object getItem(int position) {
        return categories.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {   //缓存
            // Inflated with a null parent, so the list's layout parameters are not applied to the
            // row root; only the layout's own values hold.
            convertView = inflater.inflate(R.layout.item_channel_template_12, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.bgImage = (AutoAdjustHeightImageView) convertView.findViewById(R.id.aahniv_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppShowSchoolHomeResponse.Category category = categories.get(position);
        String title = category.getName();
        holder.titleText.setText(title);

        // Stays empty when there is no cover or its photo is empty; the options map an empty URI
        // to the df_img placeholder instead of a network fetch.
        String bgUrl = "";
        if (category.getCover() != null && !TextUtils.isEmpty(category.getCover().getPhoto())) {
            bgUrl = StringUtils.getMiddleImageUrl(category.getCover().getPhoto());
        }

        // Runs on recycled rows too, so the image view is pointed at this row's URL or the
        // placeholder instead of keeping the previous row's picture.
        MyApplication.getInstance().getImageLoader().displayImage(bgUrl, holder.bgImage, displayOptions);

        return convertView;
    }


    class ViewHolder {
        TextView titleText;
        public AutoAdjustHeightImageView bgImage;
    }
}
