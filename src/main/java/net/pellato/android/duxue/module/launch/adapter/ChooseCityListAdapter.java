/*
 * Feeds a city-picker list and groups its rows by section. Row 0 is the current (GPS) location: it
 * gets its own header and text view. Every later row belongs to the section given by the uppercase
 * first character of its getScreenPingYing value, and a header is shown only on the first row of
 * each section. A "*" section is labelled as the record group.
 */
package net.pellato.android.duxue.module.launch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;

public class ChooseCityListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    /**
     * Kept as the list passed in, so count and rows follow whatever that list holds when the list
     * view asks.
     */
    private List<SchoolShowCitiesResponse.Location> locations;

    public ChooseCityListAdapter(Context context, List<SchoolShowCitiesResponse.Location> locationList) {
        this.context = context;
        locations = locationList;

    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and finds the views only for new rows. Recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_choose_city, parent, false);
            holder = new ViewHolder();
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_top);
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_city);
            holder.currentCityName = (TextView) convertView.findViewById(R.id.tv_current_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SchoolShowCitiesResponse.Location location = locations.get(position);
        // Row 0 always gets the GPS-location header, whatever its first letter.
        if (position == 0) {
            holder.sectionTitle.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(R.string.gps_location);
        } else if (position == getPositionForSection(getSectionForPosition(position))) {  // 头部
            holder.sectionTitle.setVisibility(View.VISIBLE);
            if (location.getScreenPingYing().equals("*")) {
                holder.sectionTitle.setText(R.string.choose_school_record);
            } else {
                holder.sectionTitle.setText(location.getScreenPingYing());
            }
        } else {
            holder.sectionTitle.setVisibility(View.GONE);
        }

        // 第一行是当前位置，添加样式
        if (position == 0) {
            holder.cityName.setVisibility(View.GONE);
            holder.currentCityName.setVisibility(View.VISIBLE);
            holder.currentCityName.setText(location.getAreaName());
        } else {
            holder.cityName.setVisibility(View.VISIBLE);
            holder.currentCityName.setVisibility(View.GONE);
            holder.cityName.setText(location.getAreaName());
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the uppercase first letter, for example 66 for "beijing"
        // ('B'). getPositionForSection takes that code back.
        return locations.get(position).getScreenPingYing().toUpperCase().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top on each call, so each getView costs time in proportion to the list
        // length.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = locations.get(i).getScreenPingYing();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // Returns -1 when no row starts with that letter.
        return -1;
    }

    final static class ViewHolder {
        TextView sectionTitle;
        TextView cityName;
        TextView currentCityName;
    }
}
