/*
 * Lists items, given as string maps, in a popup. Each row shows the map's class_name. The entry
 * whose id equals the selected id gets a theme highlight colour and the rest are white. A badge
 * shows when msg_count parses to a positive number. getView reuses the holder kept in the row tag
 * and rebinds name, colour and badge on every call.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.util.ThemeUtils;

public class FragmentPopupWindowSimpleAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> items;
	private int layoutResId;
	private String selectedId;
	private String selectedTag;
	
	public FragmentPopupWindowSimpleAdapter(Context context,
			List<Map<String, String>> items, int layoutResId, String selectId) {

		this.items = items;
		this.context = context;
		this.layoutResId = layoutResId;
		this.selectedId = selectId;
		this.inflater = LayoutInflater.from(this.context);
		
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view,final ViewGroup container) {

		ViewHold hold = null;

		if (view == null) {

			hold = new ViewHold();

			view = this.inflater.inflate(layoutResId, null);

			hold.nameView = (TextView) view.findViewById(R.id.class_name);
			hold.badgeView = (ImageView) view.findViewById(R.id.ic_new_message);
			view.setTag(hold);

		} else {

			hold = (ViewHold) view.getTag();

		}

		Map<String, String> map = items.get(position);

		// A missing key gives null. The id key must be present, since equals is called on its
		// value.
		String className = map.get("class_name");
		String msgCount = map.get("msg_count");
		String id = map.get("id");
		hold.nameView.setText(className);
		
		if(id.equals(selectedId)){
			// The highlight colour comes from the current theme's highlightedTextColor2 attribute,
			// resolved to a colour resource id on each bind.
			int resid = ThemeUtils.resolveThemeAttr(context, R.attr.highlightedTextColor2).resourceId;
			hold.nameView.setTextColor(context.getResources().getColor(resid));
		}else{
			hold.nameView.setTextColor(context.getResources().getColor(R.color.white));
		}

		if (!TextUtils.isEmpty(msgCount)) {
			// When the count contains a plus, its last character is dropped before parsing. For
			// example, 99+ becomes 99 and shows the badge, while 0 hides it. Any text that is
			// still not an integer throws NumberFormatException.
			if(msgCount.contains("+")){
				msgCount = msgCount.substring(0, msgCount.length() - 1);
			}
			if (Integer.parseInt(msgCount) > 0) {
				hold.badgeView.setVisibility(View.VISIBLE);
				
			} else {
				hold.badgeView.setVisibility(View.INVISIBLE);
			}	
		} else {
			// With no count, compound drawables on the name are cleared and the badge is hidden.
			hold.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			hold.badgeView.setVisibility(View.INVISIBLE);
		}

		return view;

	}

	class ViewHold {
		TextView nameView;
		ImageView badgeView;
	}

}
