/*
 * Lists saved video drafts in swipeable rows, each with a delete button. generateView inflates the
 * row layout and stores a ViewHolder as its tag, and fillValues reads that holder back and fills
 * it from the draft at the given position. A draft of type 1 shows the upload-failed label. The
 * thumbnail is decoded from a local file path or falls back to df_img, and the delete button
 * passes the row position to deleteListener. setDrafts replaces the list that the other methods
 * read.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.module.mine.upgrabclass.PublishVideo;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;

/**
 *  视频草稿列表
 */
public class TeachersShowMyDraftsListAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<VideoDraft> drafts;

    public TeachersShowMyDraftsListAdapter(Context context, List<VideoDraft> drafts) {
        this.context = context;
        this.drafts = drafts;
    }


    public int getCount() {
        return drafts.size();
    }

    public Object getItem(int position) {
        return drafts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns the same id for every position: the swipe container view inside
        // item_drafts_line.
        return R.id.swipe_container;
    }

    /**
     * Only builds the row and stores its holder as the tag; fillValues reads the holder back
     * from the tag, so the tag must be set here.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_drafts_line, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.niv_attach_path);
        holder.createDateText = (TextView) convertView.findViewById(R.id.tv_create_date);
        holder.uploadFailText = (TextView) convertView.findViewById(R.id.tv_upload_fail);
        holder.videoLengthText = (TextView) convertView.findViewById(R.id.tv_video_long);
        holder.deleteButton = (Button) convertView.findViewById(R.id.delete);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        VideoDraft d = drafts.get(position);

        // Only type 1 shows the upload-fail label. Both branches set visibility because a row can
        // be filled again for another draft.
        if (d.getType() == 1) {
            holder.uploadFailText.setVisibility(View.VISIBLE);
        } else {
            holder.uploadFailText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(d.getImagePath())) {
            // The file at the stored path is decoded each time the row is filled; this adapter
            // keeps no bitmap cache.
            Bitmap b = BitmapFactory.decodeFile(d.getImagePath());
            holder.imageView.setImageBitmap(b);
        } else {
            holder.imageView.setImageResource(R.drawable.df_img);
        }

        // getDateline is used directly as milliseconds since the epoch, with no scaling.
        Date dd = new Date(d.getDateline());

        holder.createDateText.setText(TimeUtil.formatDate(dd));
        // The duration text comes from PublishVideo.formatDuration, which is given the context
        // along with the stored video time.
        holder.videoLengthText.setText(PublishVideo.formatDuration(context, d.getVideotime()));
        // A new listener is made on each fill and keeps this fill's position, so a row filled
        // again deletes the draft it shows now.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
    }

    /**
     * Only swaps the list reference; getCount and fillValues read the new list from then on, and
     * nothing here triggers a redraw.
     */
    public void setDrafts(List<VideoDraft> d){
        drafts = d;
    }

    /**
     * Holds the five row views found once in generateView and kept as the row tag; fillValues
     * reads it back.
     */
    static final class ViewHolder {
        ImageView imageView;
        TextView createDateText;
        TextView videoLengthText;
        TextView uploadFailText;
        Button deleteButton;
    }
}
