/*
 * Lists leave requests with each student's avatar, name, reason, time range and optional type
 * name, using recycled views with a ViewHolder. Rows with status 0 show an agree button only while
 * agreeEnabled is true, and other statuses show an inert "agreed" label. A tap on the button calls
 * agreeLeave, which sends a Volley update with status 1. On success agreeLeave removes that row
 * from the shared list and redraws. setAgreeEnabled toggles the button for all rows and triggers a
 * redraw.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersUpdateLeaveRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class LeavesListAdapter extends BaseAdapter {

    /**
     * Caches one row's views, along with the agree button's original text colors, so a recycled
     * row turned white can be restored.
     */
    final public class ViewHolder {
        private ImageView avatar;
        private TextView studentName;
        private TextView reason;
        private TextView leaveTime;
        private TextView agreeButton;
        private TextView typeName;
        private LinearLayout typeLayout;
        private android.content.res.ColorStateList agreeTextColors;
    }

    Context context;
    /**
     * The caller's list, not a copy: agreeLeave removes entries from it in place.
     */
    List<ClassesShowClassLeavesResponse.Leave> leaves;
    static String TAG = LeavesListAdapter.class.getSimpleName();

    /**
     * Checked in getView for each status-0 row; when false, the button is hidden instead of shown.
     */
    private boolean agreeEnabled;

    public LeavesListAdapter(Context context, List<ClassesShowClassLeavesResponse.Leave> leaves, boolean agreeEnabled) {
        this.context = context;
        this.agreeEnabled = agreeEnabled;
        this.leaves = leaves;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so their buttons appear or vanish at once.
     */
    public void setAgreeEnabled(boolean agreeEnabled) {
        this.agreeEnabled = agreeEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_today_leaves, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.studentName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.leaveTime = (TextView) convertView.findViewById(R.id.tv_leave_time);
            holder.agreeButton = (TextView) convertView.findViewById(R.id.tv_agree);
            holder.typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.ll_type);
            // Captured once at creation, before any setTextColor call, so it always holds the
            // layout's own colors.
            holder.agreeTextColors = holder.agreeButton.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassesShowClassLeavesResponse.Leave leave = leaves.get(position);
        // With no avatar URL, the pending load is cancelled so an image for the row's previous
        // occupant cannot land late, and the image is then cleared.
        if (leave.getAvatar() != null && !TextUtils.isEmpty(leave.getAvatar().getSmall())) {
            ImageUtil.displayImageSimple(holder.avatar, leave.getAvatar().getSmall(), 0, ImageScaleType.EXACTLY, false);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setImageDrawable(null);
        }
        holder.studentName.setText(leave.getStudentName());
        holder.reason.setText(leave.getReason());
        LogUtil.e("time","startTime" + leave.getStartTime() + "endTime "+ leave.getEndTime());
        // Times are in seconds. The 1000L forces long arithmetic, because, for example, 1500000000
        // * 1000 would overflow an int.
        holder.leaveTime.setText(TimeUtil.formatTime(leave.getStartTime() * 1000L)
                + "-" + TimeUtil.formatTime(leave.getEndTime() * 1000L));
        // Reset each time because a recycled row may have had the button set to GONE.
        holder.agreeButton.setVisibility(View.VISIBLE);
        if (leave.getStatus() == 0) {
            if (agreeEnabled) {
                // The background is taken from the resource id that the theme attribute resolves
                // to in the current theme.
                holder.agreeButton.setBackgroundResource(ThemeUtils.resolveThemeAttr(context, R.attr.studentLeaveLVItemDateTextColor).resourceId);
                holder.agreeButton.setText(R.string.agree);
                holder.agreeButton.setTextColor(Color.WHITE);
                holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's leave and position at bind time, and
                        // agreeLeave later removes the entry at that index.
                        agreeLeave(leave.getLeaveId(), position);
                    }
                });
            } else {
                holder.agreeButton.setVisibility(View.GONE);
            }
        } else {
            // For non-zero status the background, colors and listener are all reset, so a recycled
            // row that was agreeable neither looks nor acts like a button.
            if (Build.VERSION.SDK_INT >= 16) {
                holder.agreeButton.setBackground(null);
            } else {
                holder.agreeButton.setBackgroundDrawable(null);
            }
            holder.agreeButton.setText(R.string.done_agree);
            holder.agreeButton.setTextColor(holder.agreeTextColors);
            holder.agreeButton.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(leave.getTypeName())) {
            holder.typeLayout.setVisibility(View.VISIBLE);
            holder.typeName.setText(leave.getTypeName());
        } else {
            // INVISIBLE rather than GONE keeps the type area's space in the row.
            holder.typeLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Sends status 1 for the given leave id. On success it removes the row at position and
     * refreshes the list. A progress dialog is shown from onStart to onFinish2.
     */
    final void agreeLeave(int id, final int position) {
        // The second argument is the status value sent for this leave.
        UsersUpdateLeaveRequest usersUpdateLeaveRequest = new UsersUpdateLeaveRequest(id, 1, new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
                // The context is cast to Activity here, so the adapter must be built with an
                // Activity context.
                ProgressDialog.getInstance().show((Activity) context, R.string.wait_for_submit, false);
            }

            @Override
            public void onSuccess(ResultResponse response) {
                // A null response leaves the list unchanged; the dialog is still dismissed in
                // onFinish2.
                if (response != null) {
                    // Removing by index shifts later rows up, and notifyDataSetChanged rebinds
                    // them with their new positions.
                    leaves.remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, R.string.operate_success, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCache(ResultResponse response) {
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                LogUtil.logError(TAG, "usersUpdateLeaveRequest: ", error);
                // A server error message is shown when one is present; any other error, including
                // one with no message, falls through to the generic network toast.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        // The application context is used, so the toast does not depend on the
                        // list's activity still being alive.
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
        // Caching is disabled so this update is never answered from or stored in Volley's cache.
        usersUpdateLeaveRequest.setShouldCache(false);
        VolleyUtil.addToRequestQueue(usersUpdateLeaveRequest, TAG);
    }
}
