/*
 * Feeds a ListView of contacts, each row showing avatar, name, an optional check box and a header.
 * A row's section is the character code of its pinyin's first letter, and the header appears only
 * on the first position with that code, so the list should already be ordered with equal initials
 * together. Selection is read from the shared selectedContacts list, which this adapter only
 * reads.
 */
package com.renvenia.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 数据类适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Held by reference, not copied; updateContacts and setContacts swap the whole list.
	 */
	private List<Contact> contacts = null;
	private Context context;
	private List<Contact> selectedContacts;

	public SortAdapter(Context mContext, List<Contact> contacts, List<Contact> selectedContacts) {
		this.context = mContext;
		this.contacts = contacts;
		this.selectedContacts = selectedContacts;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 *
	 * @param list
	 */
	public void updateContacts(List<Contact> list) {
		this.contacts = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View view, ViewGroup arg2) {
		final Contact mContact = contacts.get(position);
		ViewHolder viewHolder;
		// A recycled row reuses the holder stored in its tag, avoiding repeated findViewById
		// calls.
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item, null);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.headImage = (ImageView) view.findViewById(R.id.headImage);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.check = (CheckBox) view.findViewById(R.id.check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		boolean isSelected = false;
		// Each row scans the selection and matches on contact id, so a contact counts as selected
		// even when it is a different object.
		if (null != selectedContacts && selectedContacts.size() > 0) {
			for (Contact contact : selectedContacts) {
				if (contact.getId() == mContact.getId()) {
					isSelected = true;
					break;
				}
			}
		}
		viewHolder.check.setChecked(isSelected);
		// Lists opened without a selection (students, phone contacts) show no check box.
		viewHolder.check.setVisibility(selectedContacts == null ? View.GONE : View.VISIBLE);
		int section = getSectionForPosition(position);
		// E.g. pinyins "Li", "Liu", "Wang": positions 0 and 2 show headers, position 1 does not.
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(mContact.getScreenPinyin());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		String small = "";
		// A missing avatar or empty small URL passes an empty string to the image loader.
		if (mContact.getAvatar() != null && !TextUtils.isEmpty(mContact.getAvatar().getSmall())) {
			small = mContact.getAvatar().getSmall();
		}
		ImageUtil.displayImageSimple(viewHolder.headImage, small, 0, ImageScaleType.EXACTLY, false);
		viewHolder.title.setText(contacts.get(position).getScreenName());
		return view;

	}

	// 根据位置获取分类首字母的char值
	public int getSectionForPosition(int position) {
		return contacts.get(position).getScreenPinyin().charAt(0);
	}

	// 根据分类首字母获取其第一次出现的位置
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getScreenPinyin();
			// Linear scan from the top; -1 when no contact starts with that code.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private String toInitial(String str) {
		// E.g. " zhang" yields "Z" and "3d" yields "#"; only A to Z survive.
		String si = str.trim().substring(0, 1).toUpperCase();
		if (si.matches("[A-Z]")) {
			return si;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> list) {
		// Unlike updateContacts this does not call notifyDataSetChanged, so the caller must.
		this.contacts = list;
	}

	final class ViewHolder {
		TextView title;
		TextView catalog;
		ImageView headImage;
		CheckBox check;
	}

}
