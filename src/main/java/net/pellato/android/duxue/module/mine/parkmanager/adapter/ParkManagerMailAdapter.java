/*
 * Binds ParkManagerMail items to list rows showing day, year-month, title and reply state. getView
 * reuses recycled rows through a ViewHolder kept in the view tag, formats the mail's dateline with
 * TimeUtil, and splits that string at its last hyphen into the day and year-month texts. The state
 * label and its color depend only on whether the status equals 1.
 */
package net.pellato.android.duxue.module.mine.parkmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.ParkManagerMail;

public class ParkManagerMailAdapter extends BaseAdapter {

    private Context context;
    private List<ParkManagerMail> mails;

    public ParkManagerMailAdapter(Context context, List<ParkManagerMail> children) {
        this.context = context;
        this.mails = children;
    }

    @Override
    public int getCount() {
        return mails.size();
    }

    public ParkManagerMail getMail(int position) {
        return mails.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMail(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_park_manager_mail, null);
            viewHolder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.yearMonthText = (TextView) convertView.findViewById(R.id.tv_year_month);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ParkManagerMail mail = getMail(position);
        // The 1000L literal makes the product a long, so the dateline is scaled by a thousand in
        // long arithmetic before formatting.
        String time = TimeUtil.formatDate(mail.getDateline() * 1000L);

        // Text after the last hyphen becomes the day; text before it, with its remaining hyphens
        // turned into dots, becomes the year-month. A string with no hyphen gives -1 here, and
        // substring(0, -1) then throws.
        int daIndex = time.lastIndexOf("-");
        viewHolder.dayText.setText(time.substring(daIndex + 1));

        String yearMonthStr = time.substring(0, daIndex).replace("-", ".");
        viewHolder.yearMonthText.setText(yearMonthStr);

        viewHolder.titleText.setText(mail.getTitle());
        // Status 1 shows the not-replied label in tishi_tv_text; any other value shows the replied
        // label in dark_brown. Both branches set text and color, so a recycled row never keeps the
        // previous mail's state.
        if (mail.getStatus() == 1) {
            viewHolder.stateText.setText(R.string.not_reply);
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.tishi_tv_text));
        } else {
            viewHolder.stateText.setText(R.string.have_reply);
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.dark_brown));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView dayText;
        TextView yearMonthText;
        TextView titleText;
        TextView stateText;
    }
}
