/*
 * Lists the students of a teacher's pickup list by name, and opens CheckStudentsListActivity for a
 * tapped row. setTransfers only replaces the list reference, so the list redraws only after the
 * caller also calls notifyDataSetChanged.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;
import net.pellato.android.duxue.module.home.pickup.CheckStudentsListActivity;

public class PickUpOfTeacherAdapter extends BaseAdapter {

    private Activity activity;
    private List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers;

    public PickUpOfTeacherAdapter(Activity activity, List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers) {
        this.activity = activity;
        this.transfers = transfers;
    }

    public void setTransfers(List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers) {
        this.transfers = transfers;
    }

    @Override
    public int getCount() {
        // The count follows whatever list was last passed in, so that list must not be null.
        return transfers.size();
    }

    @Override
    public Object getItem(int position) {
        return transfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused rows skip inflation, but no holder is kept, so the name view is looked up
            // again on every bind.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_pick_up_teacher, parent, false);
        }
        final ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers transfer = transfers.get(position);
        ((TextView) convertView.findViewById(R.id.tv_student_name)).setText(transfer.getStudentName());
        // A row opens the pickup people of its student.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is captured as final when the row is bound, and each bind sets a fresh
                // listener, so a reused row opens the entry it shows now.
                Intent intent = new Intent(activity, CheckStudentsListActivity.class);
                // The whole entry travels in the "school_transfers" extra and is rebuilt by the
                // opened screen.
                intent.putExtra("school_transfers", transfer);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
