/*
 * Builds the rows of the teacher's class-choice list from the same ArrayList that the choosing
 * screen fills and changes, so that screen calls notifyDataSetChanged after each change. Each row
 * shows the class name plus either a check mark, for a checked status-10 entry, or a status label.
 * The check state is stored on each SchoolClassAudit, not in the adapter.
 */
package net.pellato.android.duxue.module.launch.register.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.entity.bean.SchoolClassAudit;

public class TeacherChooseClassesAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list, not a copy; the adapter never changes it.
	 */
	private ArrayList<SchoolClassAudit> schoolClassAudits;

	public TeacherChooseClassesAdapter(Context context, ArrayList<SchoolClassAudit> schoolClassAudits) {
		this.context = context;
		this.schoolClassAudits = schoolClassAudits;
	}

	@Override
	public int getCount() {
		return schoolClassAudits.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
	 */
	public SchoolClassAudit getAudit(int postition) {
		return schoolClassAudits.get(postition);
	}

	@Override
	public Object getItem(int position) {
		return getAudit(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they do not stay stable across reloads.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHoler holer;
		if (convertView == null) {
			holer = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_choose_classes, null);
			holer.checkView = (ImageView) convertView.findViewById(R.id.iv_have_join);
			holer.statusView = (TextView) convertView.findViewById(R.id.tv_other_status);
			holer.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		SchoolClassAudit sc = getAudit(position);
		holer.classNameView.setText(sc.getClassName());
		// Both branches set the visibility of the check mark and the status label, because holders
		// are reused across rows.
		if (sc.getStatus() == 10) {// 未申请
			if (sc.isCheck()) {
				holer.checkView.setVisibility(View.VISIBLE);
			} else {
				holer.checkView.setVisibility(View.GONE);
			}
			holer.statusView.setVisibility(View.GONE);
		} else {
			holer.checkView.setVisibility(View.GONE);
			holer.statusView.setVisibility(View.VISIBLE);
			if (sc.getStatus() == 1) {// 已加入
				holer.statusView.setText(R.string.have_join);
			} else {//审核中
				holer.statusView.setText(R.string.have_send);
			}
		}

		return convertView;
	}

	private class ViewHoler {
		TextView statusView;
		ImageView checkView;
		TextView classNameView;
	}

}
