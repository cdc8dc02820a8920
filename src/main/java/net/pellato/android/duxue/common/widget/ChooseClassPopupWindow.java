/*
 * Popup window that shows a list of strings, sized to its content. The caller fills it with
 * setItems and reacts to taps through setItemClickListener. The inner adapter holds the array it
 * is given and renders each entry into its own row, and the list redraws after each setItems call.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvenia.russula.R;

public class ChooseClassPopupWindow extends PopupWindow {
    private Context context;
    private LayoutInflater inflater = null;
    private View contentView;
    private ListView listView;
    private FilterListAdapter adapter;

    public ChooseClassPopupWindow(Context context) {
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.layout_pw_choose_class, null);
        setContentView(contentView);

        /* 设置弹出窗体的宽和高 */
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A transparent background is set because on older platform versions a popup with no
        // background does not dismiss on outside touches.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        setOutsideTouchable(true);
        /* 设置弹出窗体可点击 */
        setFocusable(true);

        listView = (ListView) contentView.findViewById(R.id.lv_filter_list);

        adapter = new FilterListAdapter(context);
        listView.setAdapter(adapter);


    }

    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // The listener receives the row position, which indexes the array passed to setItems.
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void setItems(String[] items) {
        // Keeps the array as given; passing null empties the list, because getCount counts null as
        // zero rows.
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }


    public class FilterListAdapter extends BaseAdapter {
        String[] items;
        private Context context = null;
        private LayoutInflater inflater = null;
        private int selectedPosition = 0;


        public FilterListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int i) {
            // Assumes setItems has supplied an array covering index i.
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call; the recycled view argument is not reused.
            View item = inflater.inflate(R.layout.item_lv_choose_class, null);
            ((TextView) item.findViewById(R.id.tv_district_name)).setText(items[i]);


            return item;
        }


    }


}
