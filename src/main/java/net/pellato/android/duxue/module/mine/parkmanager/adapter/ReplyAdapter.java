/*
 * Shows the replies of a PrincipalMail as list rows, each with the reply detail and an author
 * label. Rows are recycled through a ViewHolder stored as the view tag. The label is built from
 * Common's current user when the reply's user id matches that user, and is a fixed
 * park_manager_reply string otherwise.
 */
package net.pellato.android.duxue.module.mine.parkmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.bean.PrincipalMail;

public class ReplyAdapter extends BaseAdapter {

    private Context context;
    private List<PrincipalMail.Reply> replies;

    public ReplyAdapter(Context context, List<PrincipalMail.Reply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    public PrincipalMail.Reply getReply(int position) {
        return replies.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getReply(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mail_detail_reply, null);
            viewHolder.replyText = (TextView) convertView.findViewById(R.id.tv_reply);
            viewHolder.authorText = (TextView) convertView.findViewById(R.id.tv_who);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PrincipalMail.Reply reply = getReply(position);

        if (reply.getUserId() == Common.getInstance().getCurrentUserId()) { // 若当前是自己的,则显示自己的名字并添加“回复”
            viewHolder.authorText.setText(Common.getInstance().getCurrentUser().getScreenName() + context.getString(R.string.parents_reply));
        } else {
            // Any other user's reply gets a fixed label with no name. Both branches set the label
            // on every call, so a recycled row never shows the previous author.
            viewHolder.authorText.setText(R.string.park_manager_reply);
        }
        viewHolder.replyText.setText(reply.getDetail());
        return convertView;
    }

    private static class ViewHolder {
        TextView replyText;
        TextView authorText;
    }
}
