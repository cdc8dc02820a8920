/*
 * Feeds a grid of picture cells from a list of Uris and reuses each cell's two image views through
 * a holder kept in the view's tag. The special entry "add_pic" renders as the add button with the
 * picture hidden. Every other entry shows the picture, which the application's shared image loader
 * fetches asynchronously from a converted screen-size URL.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;

public class AddGrowthFilePicsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * grid is notified or redrawn.
     */
    private List<Uri> pics;

    public AddGrowthFilePicsAdapter(Context context, List<Uri> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return getUri(position);
    }

    public Uri getUri(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and the two findViewById lookups run only for a new cell; a recycled cell gets
        // its holder back from the tag set below.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_post_class_circle, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.aahiv_picture);
            viewHolder.add = (ImageView) convertView.findViewById(R.id.aahiv_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Uri uri = pics.get(position);

        // the "add_pic" entry shows the add button instead of a picture
        if (uri.toString().equals("add_pic")) {
            viewHolder.add.setVisibility(View.VISIBLE);
            viewHolder.picture.setVisibility(View.GONE);
        } else {
            // Both branches set both views' visibility, because a recycled cell may still show the
            // state of the entry it displayed before.
            viewHolder.picture.setVisibility(View.VISIBLE);
            viewHolder.add.setVisibility(View.GONE);
            // Logs the same converted URL that is passed to the loader below, at error level.
            LogUtil.e(AddGrowthFilePicsAdapter.class.getSimpleName(), StringUtils.getScreenImageUrl(uri.toString()));
            // Shows a light gray placeholder while loading, respects EXIF orientation and caches
            // the decoded bitmap in memory; a new options object is built for every bound cell.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.light_light_gray)
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .build();
            MyApplication.getInstance().getImageLoader().displayImage(StringUtils.getScreenImageUrl(uri.toString()), viewHolder.picture, displayOptions);
        }
        return convertView;
    }

    static final class ViewHolder {
        ImageView picture;
        ImageView add;
    }


}
