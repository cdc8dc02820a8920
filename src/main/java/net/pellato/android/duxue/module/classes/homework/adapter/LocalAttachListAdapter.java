/*
 * Binds a list of LocalAttach entries to rows that show an icon chosen from the end of the file
 * name, the name, a formatted size and, in EDIT mode, a delete control. The adapter keeps the
 * caller's list by reference, so the caller changes that list and then notifies the adapter. A
 * delete tap only reports the row position to the listener; the adapter itself removes nothing.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

public class LocalAttachListAdapter extends BaseAdapter {

    /**
     * EDIT shows the delete control on each row, but only when a listener is set; VIEW always
     * hides it.
     */
    public enum Mode {
        EDIT, VIEW
    }

    /**
     * Receives the adapter position of the row whose delete control was tapped, as it was when
     * that row was last bound.
     */
    public interface OnDeleteAttachListener {
        void onDeleteAttach(int position);
    }

    private Activity activity;
    private List<LocalAttach> attaches;
    private Mode mode;
    private OnDeleteAttachListener listener;

    /**
     * Stores references, not copies. Mode and listener have no setters, so they stay as given for
     * the adapter's life.
     */
    public LocalAttachListAdapter(Activity activity, List<LocalAttach> attaches, Mode mode, OnDeleteAttachListener listener) {
        this.activity = activity;
        this.attaches = attaches;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return attaches.size();
    }

    @Override
    public Object getItem(int position) {
        return attaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row is inflated and its child views are cached once in a
        // ViewHolder tag; a reused row takes the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_local_attach, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_attach);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_attach_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_attach_size);
            holder.deleteView = convertView.findViewById(R.id.tv_attach_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocalAttach attach = attaches.get(position);
        // The display name falls back from the stored name to the file's own name, then to an
        // empty string, so the lowercasing below never sees null.
        String name = attach.getName() != null ? attach.getName()
                : attach.getFile() != null ? attach.getFile().getName() : "";
        holder.nameView.setText(name);
        // Locale.ENGLISH keeps the lowercasing independent of the device language, so for example
        // "PHOTO.JPG" still matches "jpg".
        String lowerName = name.toLowerCase(Locale.ENGLISH);
        if (lowerName.endsWith("jpg") || lowerName.endsWith("jpeg") || lowerName.endsWith("png")
                || lowerName.endsWith("gif") || lowerName.endsWith("bmp")) {
            // A local file shows itself; an attachment already on the server is loaded from its url.
            String url = attach.getFile() != null ? Uri.fromFile(attach.getFile()).toString()
                    : attach.getUri() != null ? StringUtils.getScreenImageUrl(attach.getUri().toString()) : "";
            ImageUtil.displayImageSimple(holder.iconView, url, R.drawable.df_img, ImageScaleType.EXACTLY, false);
        } else if (lowerName.endsWith("doc") || lowerName.endsWith("docx")) {
            holder.iconView.setImageResource(R.drawable.word);
        } else if (lowerName.endsWith("ppt") || lowerName.endsWith("pptx")) {
            holder.iconView.setImageResource(R.drawable.ppt);
        } else if (lowerName.endsWith("txt")) {
            holder.iconView.setImageResource(R.drawable.txt);
        } else if (lowerName.endsWith("xls") || lowerName.endsWith("xlsx")) {
            holder.iconView.setImageResource(R.drawable.excel);
        } else {
            // Any other ending, including a name with no extension or an empty name, gets the
            // unknown icon. Every branch sets the icon, so a recycled row never keeps the previous
            // row's fixed drawable.
            holder.iconView.setImageResource(R.drawable.unknown);
        }

        // A size of zero or less is treated as unknown, and the size text is hidden rather than
        // shown as "0Byte".
        if (attach.getSize() > 0) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(formatSize(attach.getSize()));
        } else {
            holder.sizeView.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because a recycled row may carry the other state. The
        // click handler is replaced on each bind so it captures this row's position, not the one
        // the view was first built for.
        if (mode == Mode.EDIT && listener != null) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteAttach(position);
                }
            });
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Picks the unit by thresholds of 1024 and 1048576 and formats with at most two decimals in
     * the default locale. For example, 500 gives "500Byte", 1536 gives 1536/1024 = 1.5, shown as
     * "1.5KB", and 3145728 gives "3MB". Anything at or above one megabyte stays in MB, since there
     * is no larger unit.
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return df.format((float) size) + "Byte";
        } else if (size < 1024 * 1024) {
            return df.format((float) size / 1024) + "KB";
        }
        return df.format((float) size / (1024 * 1024)) + "MB";
    }

    static final class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        View deleteView;
    }
}
