/*
 * Previews a single attachment-image list for a PrincipalMail, one image row per attachment.
 * getView inflates the row layout only when no recycled view is given, caches its ImageView in a
 * ViewHolder stored as the view tag, and on every call loads that attachment's photo through
 * ImageUtil with df_img as the fallback drawable.
 */
package net.pellato.android.duxue.module.mine.parkmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.entity.bean.PrincipalMail;

public class AttachListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount and getView read it on each call, so edits to the
     * caller's list show once the widget asks the adapter again.
     */
    private List<PrincipalMail.Attach> attaches;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.df_img)
            .build();

    public AttachListAdapter(Context context, List<PrincipalMail.Attach> attaches) {
        this.context = context;
        this.attaches = attaches;
    }

    @Override
    public int getCount() {
        return attaches.size();
    }

    public PrincipalMail.Attach getAttach(int position) {
        return attaches.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAttach(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row layout params from the
            // parent without adding it; the list itself adds the returned view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mail_detail_attach, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.aahiv_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PrincipalMail.Attach attach = attaches.get(position);
        // The photo is set on every call, recycled or not, so a reused row never keeps the
        // previous attachment's image.
        ImageUtil.displayImageSimple(viewHolder.image,attach.getPhoto(),R.drawable.df_img, ImageScaleType.EXACTLY,false);
        return convertView;
    }

    static final class ViewHolder {

        ImageView image;
    }
}
