/*
 * Adapts a list of URIs into grid cells for picking pictures, showing each as a thumbnail loaded
 * through the application's image loader. An entry whose string is "add_pic" shows an add icon
 * instead of a picture. Cells are reused through a ViewHolder kept in each view's tag. The adapter
 * keeps the caller's list rather than a copy, so the caller's edits show after the data change is
 * notified.
 */
package net.pellato.android.duxue.module.home.circle.adapter;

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

public class PostClassCircleGridAdapter extends BaseAdapter {

    private static final String TAG = PostClassCircleGridAdapter.class.getSimpleName();

    @Override
    public Object getItem(int position) {
        return getUri(position);
    }

    static final class ViewHolder {
        ImageView picture;
        ImageView addIcon;
    }


    /**
     * Assigned by reference in the constructor; getCount and getView read it live.
     */
    private List<Uri> uris;
    private Context context;

    public PostClassCircleGridAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    public Uri getUri(int position) {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when entries shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A cell is inflated and its two image views looked up only once; recycled cells take the
        // ViewHolder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_post_class_circle, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.aahiv_picture);
            viewHolder.addIcon = (ImageView) convertView.findViewById(R.id.aahiv_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Uri uri = uris.get(position);
        // Both branches set both visibilities, because a recycled cell may still be showing the
        // other state.
        if (uri.toString().equals("add_pic")) {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.picture.setVisibility(View.GONE);
        } else {

            viewHolder.picture.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setVisibility(View.GONE);

            // Shows light grey while loading, honours EXIF rotation and caches decoded thumbnails
            // in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.light_light_gray)
                    .considerExifParams(true).cacheInMemory(true).build();
            MyApplication.getInstance().getImageLoader().displayImage(uri.toString(), viewHolder.picture, options);
        }

        return convertView;
    }
}
