/*
 * Builds the rows of an apply-record list: each row shows a class name and, depending on the audit
 * status, a joined label, a refusal reason with an appeal button, or a sent label. Row views are
 * recycled through a ViewHolder stored in the view tag. A tap on a row's appeal button is passed
 * to the OnItemClickListener given to the constructor, along with that row's position, so the
 * owning screen handles every appeal.
 */
package net.pellato.android.duxue.module.launch.register.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit;

public class ApplyRecordAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolTeacherAudit> records;
	/**
	 * Receives appeal taps only. It is called with a null parent and an id of 0, so an
	 * implementation can rely only on the view and the position.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	
	public ApplyRecordAdapter(Context context, List<SchoolTeacherAudit> records,AdapterView.OnItemClickListener itemClickListener) {
		this.context = context;
		this.records = records;
		this.itemClickListener=itemClickListener;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	public SchoolTeacherAudit getRecord(int position) {
		return records.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters on the row's root are not
			// resolved against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_record, null);
			holder = new ViewHolder();
			holder.appealView = (TextView) convertView.findViewById(R.id.tv_appeal);
			holder.joinView = (TextView) convertView.findViewById(R.id.tv_have_join);
			holder.reasonView = (TextView) convertView.findViewById(R.id.tv_appeal_reasion);
			holder.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchoolTeacherAudit record=getRecord(position);
		holder.classNameView.setText(record.getClassName());
		// Each branch sets the visibility of all three views, because a recycled row still carries
		// the previous row's state.
		switch (record.getStatus()) {
		case 1:
			// INVISIBLE rather than GONE keeps the space of the reason line in the row.
			holder.reasonView.setVisibility(View.INVISIBLE);
			holder.appealView.setVisibility(View.GONE);
			holder.joinView.setVisibility(View.VISIBLE);
			holder.joinView.setText(R.string.have_join);
			break;
		case 2:
			holder.reasonView.setVisibility(View.VISIBLE);
			holder.appealView.setVisibility(View.VISIBLE);
			holder.joinView.setVisibility(View.GONE);
			holder.reasonView.setText(context.getString(R.string.be_refuse)+record.getReason());
			break;

		default:
			holder.reasonView.setVisibility(View.INVISIBLE);
			holder.appealView.setVisibility(View.GONE);
			holder.joinView.setVisibility(View.VISIBLE);
			holder.joinView.setText(R.string.have_send);
			break;
		}
		// The listener is set again on every bind because a recycled view may now stand for a
		// different position.
		holder.appealView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemClickListener.onItemClick(null, holder.appealView, position, 0);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView appealView;
		TextView joinView;
		TextView reasonView;
		TextView classNameView;
	}
	
}
