/*
 * Supplies the language list with one row per string resource id and marks the row at
 * selectedIndex with a checkmark. Each row reuses a class-list layout: the status text is hidden
 * and the joined icon serves as the selection mark. A holder kept in the view's tag spares
 * repeated findViewById calls on recycled rows. A new setSelectedIndex value only appears on
 * screen after the caller calls notifyDataSetChanged.
 */
package net.pellato.android.duxue.module.mine.language.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;

public class ChooseLanguageAdapter extends BaseAdapter{

    private Context context;
    private int[] languages;

    private int selectedIndex;

    public ChooseLanguageAdapter(Context context,int[] languages,int selected){

        this.context = context;
        this.languages = languages;
        this.selectedIndex = selected;
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return languages.length;
    }

    /**
     * Returns the string resource id, not the text; a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Integer getLanguage(int position){
        return languages[position];
    }

    @Override
    public Object getItem(int position) {
        return getLanguage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which stays stable because the array never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer;
        if (convertView == null) {
            holer = new ViewHoler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_choose_classes, null);
            holer.joinedIcon = (ImageView) convertView.findViewById(R.id.iv_have_join);
            holer.statusView = (TextView) convertView.findViewById(R.id.tv_other_status);
            holer.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }

        // Set on every bind so a recycled row never shows the unused status text.
        holer.statusView.setVisibility(View.GONE);
        holer.classNameView.setText(getLanguage(position).intValue());

        // Both branches set visibility because a recycled row may carry the previous state; with
        // selectedIndex 2, only the third row shows the icon.
        if (position == selectedIndex) {
            holer.joinedIcon.setVisibility(View.VISIBLE);
        } else {
            holer.joinedIcon.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class ViewHoler {
        TextView statusView;
        TextView classNameView;
        ImageView joinedIcon;
    }
}
