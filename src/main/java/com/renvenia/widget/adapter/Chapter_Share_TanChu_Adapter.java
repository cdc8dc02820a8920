/*
 * Supplies the list of share targets shown in a pop-up: each row is a coloured circle and a
 * localized name. Both are looked up by position in two parallel arrays.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

public class Chapter_Share_TanChu_Adapter extends BaseAdapter {

    // WebViewActivity2 handles the positions in this order: WeChat, Moments, QQ, Weibo, Qzone, SMS.
    private static final int[] NAMES = {R.string.share_wechat, R.string.share_moments, R.string.share_qq,
            R.string.share_weibo, R.string.share_qzone, R.string.share_sms};
    /**
     * COLORS[i] colours the circle of NAMES[i]. Both arrays must keep the same length and order,
     * since getCount uses NAMES while getView also indexes COLORS.
     */
    private static final int[] COLORS = {Color.rgb(0x2b, 0xa2, 0x45), Color.rgb(0x6f, 0xb8, 0x3a),
            Color.rgb(0x1e, 0x8b, 0xe6), Color.rgb(0xe6, 0x16, 0x2d), Color.rgb(0xf5, 0xb7, 0x00),
            Color.rgb(0x7a, 0x7a, 0x7a)};

    private Context context;

    public Chapter_Share_TanChu_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the localized name text rather than the resource id.
        return context.getString(NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Each bind sets both the icon and the name, so no
        // row keeps another row's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_target, parent, false);
        }
        // A new oval drawable is made on every bind and filled with this position's colour.
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(COLORS[position]);
        convertView.findViewById(R.id.v_share_icon).setBackgroundDrawable(icon);
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(NAMES[position]);
        return convertView;
    }
}
