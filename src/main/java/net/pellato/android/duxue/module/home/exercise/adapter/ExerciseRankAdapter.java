/*
 * Fills a ranking list where each row shows one student's summary: avatar, name, class, step count
 * and praise count. getView reuses row views through a ViewHolder stored as the view's tag, then
 * rebinds all data and click handlers for the current position. The rank marker is derived from
 * list position, so the order of the supplied list decides who appears first. A like tap on a row
 * that is not yet praised is passed to the registered OnLikeListener. A tap on the current user's
 * own row opens ExerciseActivity.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.response.YunduoShowStudentSummaryResponse.StudentYunduoSummary;
import net.pellato.android.duxue.module.home.exercise.ExerciseActivity;

public class ExerciseRankAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, showing toasts and starting the activity; the own-row click casts
     * it to Activity, so it must be one.
     */
    Context context;
    private List<StudentYunduoSummary> summaries;
    /**
     * Set through setLikeListener; the like click calls it directly, so it must be registered
     * before rows can be tapped.
     */
    OnLikeListener likeListener;

    public ExerciseRankAdapter(Context context, List<StudentYunduoSummary> summaries) {
        this.context = context;
        this.summaries = summaries;
    }

    public void setLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public int getCount() {
        return summaries.size();
    }

    @Override
    public Object getItem(int position) {
        return getSummary(position);
    }

    /**
     * Typed access used by getView and by getItem; a position outside the list throws from
     * List.get.
     */
    public StudentYunduoSummary getSummary(int position) {
        return summaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is built only when the list has no recycled view to reuse; otherwise the
        // holder saved in the tag gives the child views without new lookups.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exercise_rank, null);
            viewHolder.isMeView = convertView.findViewById(R.id.v_is_me);
            viewHolder.headerView = (CircleImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
            viewHolder.numIcon = (ImageView) convertView.findViewById(R.id.iv_num);
            viewHolder.likeNumText = (TextView) convertView.findViewById(R.id.tv_like_num);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.useNumText = (TextView) convertView.findViewById(R.id.tv_use_num);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);

            // Storing the holder in the tag is what lets the else branch recover it when this view
            // is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final StudentYunduoSummary summary = getSummary(position);
        ImageUtil.displayImageSimple(viewHolder.headerView, summary.getStudentAvatar(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        viewHolder.nameText.setText(summary.getStudentName());
        viewHolder.classNameText.setText(summary.getClassName());
        viewHolder.useNumText.setText(String.valueOf(summary.getSteps()));
        viewHolder.likeNumText.setText(String.valueOf(summary.getPraiseCount()));

        // The own row is found by comparing the summary's student id with the id held by the
        // Common singleton.
        if (summary.getStudentId() == Common.getInstance().getCurrentUserId()) {
            viewHolder.isMeView.setVisibility(View.VISIBLE);
            // Both branches set visibility and background, so a recycled row never keeps the
            // highlight of the row it showed before.
            viewHolder.detailLayout.setBackgroundColor(Color.parseColor("#fffeed"));
        } else {
            viewHolder.isMeView.setVisibility(View.INVISIBLE);
            viewHolder.detailLayout.setBackgroundColor(Color.WHITE);
        }

        // The icon reflects isPraise only; the praise count text is set separately from
        // getPraiseCount.
        if (summary.isPraise()) {
            viewHolder.likeIcon.setImageResource(R.drawable.icon_like_tops_presshome);
        } else {
            viewHolder.likeIcon.setImageResource(R.drawable.icon_like_tops_norhome);
        }

        // The top three positions get medal icons and later rows get a number, for example
        // position 5 shows "6". In every case the marker is hidden when the student has 0 steps.
        // Each branch sets both numIcon and numText so a recycled row shows only one kind of
        // marker.
        switch (position) {
            case 0:
                viewHolder.numIcon.setImageResource(R.drawable.icon_first_topshome);
                if (summary.getSteps() != 0) {
                    viewHolder.numIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numIcon.setVisibility(View.GONE);
                }
                viewHolder.numText.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.numIcon.setImageResource(R.drawable.icon_second_topshome);
                if (summary.getSteps() != 0) {
                    viewHolder.numIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numIcon.setVisibility(View.GONE);
                }
                viewHolder.numText.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.numIcon.setImageResource(R.drawable.icon_thirdly_topshome);
                if (summary.getSteps() != 0) {
                    viewHolder.numIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numIcon.setVisibility(View.GONE);
                }
                viewHolder.numText.setVisibility(View.GONE);
                break;
            // Beyond the top three the medal is always hidden and the rank text is position + 1.
            default:
                viewHolder.numIcon.setVisibility(View.GONE);
                viewHolder.numText.setText(String.valueOf(position + 1));
                if (summary.getSteps() != 0) {
                    viewHolder.numText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numText.setVisibility(View.GONE);
                }
                break;
        }
        // Listeners are replaced on every bind so they capture this row's summary and position
        // rather than those of the row the view last held.
        viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the captured summary when the tap happens. The adapter itself
                // never changes praise state or counts, so the listener must update the data and
                // refresh the list for the icon to change.
                if (summary.isPraise()) {
                    Toast.makeText(context, R.string.you_have_already_zan, Toast.LENGTH_SHORT).show();
                } else {
                    likeListener.onLike(position);
                }
            }
        });

        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows of other students do nothing when tapped.
                if (summary.getStudentId() == Common.getInstance().getCurrentUserId()) {
                    Intent intent = new Intent(context, ExerciseActivity.class);
                    Bundle bundle = new Bundle();
                    // The title extra from the hosting activity's intent is passed on unchanged to
                    // ExerciseActivity.
                    bundle.putString("title", ((Activity) context).getIntent().getStringExtra("title"));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        View isMeView;
        CircleImageView headerView;
        ImageView likeIcon;
        ImageView numIcon;
        TextView likeNumText;
        TextView nameText;
        TextView classNameText;
        TextView useNumText;
        TextView numText;
        LinearLayout detailLayout;
    }


    /**
     * Receives the tapped row's position; use getSummary(position) to reach the student being
     * liked.
     */
    public interface OnLikeListener {
        public void onLike(int position);
    }

}
