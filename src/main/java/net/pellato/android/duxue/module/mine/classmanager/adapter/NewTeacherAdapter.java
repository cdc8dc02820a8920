/*
 * Lists pending teacher join requests with the same row and agree/refuse handling as
 * NewStudentAdapter, but posts messages with what 0 to the shared Handler.
 */
package net.pellato.android.duxue.module.mine.classmanager.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditCheckResponse;

public class NewTeacherAdapter extends BaseAdapter {

    private Activity activity;
    private List<UsersShowSchoolTeacherAuditCheckResponse.SchoolTeacherAudit> audits;
    private Handler handler;

    public NewTeacherAdapter(Activity activity, List<UsersShowSchoolTeacherAuditCheckResponse.SchoolTeacherAudit> audits, Handler handler) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Borrows the student adapter's holder, which inflates the same item_new_member layout.
        NewStudentAdapter.NewMemberHolder holder = NewStudentAdapter.NewMemberHolder.of(activity, convertView, parent);
        UsersShowSchoolTeacherAuditCheckResponse.SchoolTeacherAudit audit = audits.get(position);
        // No avatar is read from the audit; each row shows df_avatar.
        holder.avatarView.setImageResource(R.drawable.df_avatar);
        // An empty or missing teacher name falls back to the generic teacher label.
        holder.nameView.setText(TextUtils.isEmpty(audit.getTeacherName()) ? activity.getString(R.string.teacher) : audit.getTeacherName());
        // While pending, reason holds the note the teacher wrote when asking to join.
        holder.noteView.setVisibility(TextUtils.isEmpty(audit.getReason()) ? View.GONE : View.VISIBLE);
        holder.noteView.setText(audit.getReason());
        // what 0 marks teacher messages; arg1 is the position and arg2 the chosen status.
        holder.bind(audit.getStatus(), handler, 0, position);
        return holder.rootView;
    }
}
