/*
 * Adapter that renders a homework's attachments as list rows, each with an icon and a size label.
 * Attachments whose save name ends in jpg, png or jpeg are loaded as thumbnails with memory and
 * disk caching and a fallback drawable, and their size label is hidden. All other files show an
 * icon chosen by extension together with a human-readable size. Rows are recycled through a
 * ViewHolder.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

public class AttachListAdapter extends BaseAdapter {
    private Context context;
    private List<TeachersShowTeacherHomeworkResponse.Homework.Attach> attaches;
    private DisplayImageOptions displayOptions;

    /**
     * The adapter keeps a reference to the caller's list; getCount and getView read it directly.
     */
    public AttachListAdapter(Context context, List<TeachersShowTeacherHomeworkResponse.Homework.Attach> attaches){
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.df_img)
                .build();
        this.context = context;
        this.attaches = attaches;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_create_homework_attach_file, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.aahiv_add);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeachersShowTeacherHomeworkResponse.Homework.Attach attach = attaches.get(position);
        // The extension test runs on the save name and is case-sensitive, while the thumbnail URL
        // is built from the save path.
        String savePath = attach.getSaveName();
        // 判断文件的拓展名，如果是图片直接使用地址显示，将其他类型的文件使用图标显示
        if (savePath.endsWith("jpg") || savePath.endsWith("png") || savePath.endsWith("jpeg")) {
            ImageLoader.getInstance().displayImage(StringUtils.getScreenImageUrl(attach.getSavePath()), holder.icon, displayOptions);
            // The size label is hidden for images, but it is still filled below so a recycled row
            // always holds the current text.
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
            if (savePath.endsWith("doc") || savePath.endsWith("docx")) {
                holder.icon.setImageResource(R.drawable.word);
            } else if (savePath.endsWith("ppt") || savePath.endsWith("pptx") || savePath.endsWith("ppts")) {
                holder.icon.setImageResource(R.drawable.ppt);
            } else if (savePath.endsWith("txt")) {
                holder.icon.setImageResource(R.drawable.txt);
            } else if (savePath.endsWith("xls") || savePath.endsWith("xlsx")) {
                holder.icon.setImageResource(R.drawable.excel);
            } else {
                holder.icon.setImageResource(R.drawable.unknown);
            }
        }
        // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros.
        String showSize = "";
        DecimalFormat df = new DecimalFormat("#.##");
        // Sizes are scaled to the largest unit below their value. For example, 512 gives
        // "512Byte", 1536 gives 1536/1024 = 1.5, so "1.5KB", and 5242880 gives "5MB".
        if (attach.getSize() < 1024){
            showSize = df.format((float)attach.getSize()) + "Byte";
        } else if (attach.getSize() < 1024 * 1024){
            showSize = df.format((float)attach.getSize() / 1024) + "KB";
        } else {
            showSize = df.format((float)attach.getSize() / (1024 * 1024)) + "MB";
        }
        holder.sizeText.setText(showSize);

        return convertView;
    }

    /**
     * Caches the row's icon and size label so that recycled rows skip findViewById.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView sizeText;
    }
}
