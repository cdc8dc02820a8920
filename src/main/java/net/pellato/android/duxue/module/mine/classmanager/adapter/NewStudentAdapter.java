/*
 * Lists pending student join requests and, through the shared NewMemberHolder, lets the user
 * accept or refuse each one. getView fills the avatar and name from a SchoolStudentAudit, hides
 * the note, and passes the status to bind. bind either shows the decision or turns agree and
 * refuse taps into messages on the given Handler. Messages from this adapter use what 1 and
 * NewTeacherAdapter uses 0, so one Handler can serve both lists; arg1 is the row position and arg2
 * the chosen status.
 */
package net.pellato.android.duxue.module.mine.classmanager.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowSchoolStudentAuditCheckResponse;

public class NewStudentAdapter extends BaseAdapter {

    private Activity activity;
    private List<UsersShowSchoolStudentAuditCheckResponse.SchoolStudentAudit> audits;
    private Handler handler;

    public NewStudentAdapter(Activity activity, List<UsersShowSchoolStudentAuditCheckResponse.SchoolStudentAudit> audits, Handler handler) {
        this.activity = activity;
        this.audits = audits;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return audits.size();
    }

    @Override
    public Object getItem(int position) {
        return audits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder kept in the recycled row's tag; holder.rootView is the view to return,
        // and on reuse it is convertView itself.
        NewMemberHolder holder = NewMemberHolder.of(activity, convertView, parent);
        UsersShowSchoolStudentAuditCheckResponse.SchoolStudentAudit audit = audits.get(position);
        // A null avatar is passed as an empty URL, with df_avatar as the fallback image.
        ImageUtil.displayImageSimple(holder.avatarView, audit.getAvatar() == null ? "" : audit.getAvatar(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        holder.nameView.setText(audit.getStudnetName());
        // Student rows have no note; it is hidden on each bind because the layout is shared with
        // teacher rows, which do show notes.
        holder.noteView.setVisibility(View.GONE);
        holder.bind(audit.getStatus(), handler, 1, position);
        return holder.rootView;
    }

    /**
     * The row of a pending student or teacher request, shared by NewTeacherAdapter.
     */
    static final class NewMemberHolder {
        /**
         * Root of the inflated row; its tag points back to this holder.
         */
        View rootView;
        ImageView avatarView;
        TextView nameView;
        TextView noteView;
        TextView statusView;
        View agreeView;
        View refuseView;

        /**
         * Precondition: a non-null convertView must have been made by this method, since its tag
         * is cast to NewMemberHolder.
         */
        static NewMemberHolder of(Activity activity, View convertView, ViewGroup parent) {
            if (convertView != null) {
                return (NewMemberHolder) convertView.getTag();
            }
            NewMemberHolder holder = new NewMemberHolder();
            holder.rootView = LayoutInflater.from(activity).inflate(R.layout.item_new_member, parent, false);
            holder.avatarView = (ImageView) holder.rootView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) holder.rootView.findViewById(R.id.tv_name);
            holder.noteView = (TextView) holder.rootView.findViewById(R.id.tv_note);
            holder.statusView = (TextView) holder.rootView.findViewById(R.id.tv_status);
            holder.agreeView = holder.rootView.findViewById(R.id.tv_agree);
            holder.refuseView = holder.rootView.findViewById(R.id.tv_refuse);
            holder.rootView.setTag(holder);
            return holder;
        }

        /**
         * Status 0 offers agree and refuse, which post (what, position, new status 1 or 2) to the
         * handler; 1 and 2 show the decision.
         */
        void bind(int status, final Handler handler, final int what, final int position) {
            // Listeners are set again on every pending bind, so a recycled row posts its current
            // position rather than the one it was first made for.
            if (status == 0) {
                statusView.setVisibility(View.GONE);
                agreeView.setVisibility(View.VISIBLE);
                refuseView.setVisibility(View.VISIBLE);
                agreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.obtainMessage(what, position, 1).sendToTarget();
                    }
                });
                refuseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.obtainMessage(what, position, 2).sendToTarget();
                    }
                });
            } else {
                agreeView.setVisibility(View.GONE);
                refuseView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                // Any status other than 0 and 1 shows the refused text.
                statusView.setText(status == 1 ? R.string.done_agree : R.string.member_request_refused);
            }
        }
    }
}
