package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;

/**
 * Adapter for the recent-chat list: one row per conversation, showing its latest message, the
 * message time and an unread badge.
 */
public class RecentChatListAdapter extends BaseAdapter {

	private final static String TAG = RecentChatListAdapter.class.getSimpleName();

	Context context;
	List<ChatMessage> messages;
	LayoutInflater inflater;

	public RecentChatListAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled. The holder keeps the child views so findViewById runs once per
		// inflated row, not on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_recent_chat, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.msgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
			holder.username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.lastMsg = (TextView) convertView.findViewById(R.id.tv_last_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatMessage message = messages.get(position);
		// time
		String time = null;
		// Both texts are cleared first because a recycled row still shows the previous
		// conversation, and the branches below may leave them unset.
		holder.lastMsg.setText("");
		holder.time.setText("");
		// Today shows "HH:mm", e.g. "09:05". A message whose time plus one day falls today shows
		// "yesterday". Anything older shows month and day.
		if (DateUtils.isToday(message.getRealTime().getTime())) {
			time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getRealTime());
		} else if (DateUtils.isToday(message.getRealTime().getTime() + DateUtils.DAY_IN_MILLIS)) {
			time = context.getResources().getString(R.string.yesterday);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(message.getRealTime());
			if (context.getString(R.string.language).equals("zh")) {
			}
			// Calendar.MONTH is zero-based, so March is 2 and prints as 3, e.g. "3" + month + "14"
			// + day.
			time = c.get(Calendar.MONTH) + 1 + context.getResources().getString(R.string.month) + c.get(Calendar.DATE)
					+ context.getResources().getString(R.string.day);
		}
		if (!TextUtils.isEmpty(time)) {
			holder.time.setText(time);
		}
		String lastMessage = null;
		// Types 0, 4 and 5 show their body text. Image, voice and location show a fixed label. Any
		// other type leaves lastMessage null, so the line stays blank.
		switch (message.getBodyType()) {
			case 0:
			case 4:
			case 5:
				lastMessage = message.getBodyContent();
				break;
			case 1:
				lastMessage = context.getResources().getString(R.string.chat_pic);
				break;
			case 2:
				lastMessage = context.getResources().getString(R.string.chat_voice);
				break;
			case 3:
				lastMessage = context.getResources().getString(R.string.chat_location);
				break;
		}
		// Only outgoing messages get an icon: 0 is sending and 3 is failed. Every other case
		// clears it, so a recycled row drops its old icon.
		if (message.isFromMe()) {
			switch (message.getDeliveryStatus()) {
				case 0:
					holder.lastMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_is_sending, 0, 0, 0);
					break;
				case 3:
					holder.lastMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_failed, 0, 0, 0);
					break;
				default:
					holder.lastMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					break;
			}
		} else {
			holder.lastMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if (!TextUtils.isEmpty(lastMessage)) {
			// Group messages with a sender nickname get a "nickname: " prefix. A mention of the
			// current user puts a red reminder in front. setText("") then append keeps that span
			// in the text.
			if (message.getType().toLowerCase().equals("groupchat")
					&& !TextUtils.isEmpty(message.getBodyNickName())) {
				if (message.isAtMe()) {
					String remind = context.getResources().getString(R.string.chat_someone_aite_me);
					SpannableString ss = new SpannableString(remind);
					ss.setSpan(
							new ForegroundColorSpan(context.getResources().getColor(R.color.dark_red_text)), 0,
							ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.lastMsg.setText("");
					holder.lastMsg.append(ss);
					holder.lastMsg.append(message.getBodyNickName() + ": " + lastMessage);
				} else {
					holder.lastMsg.setText(message.getBodyNickName() + ": " + lastMessage);
				}
			} else {
				holder.lastMsg.setText(lastMessage);
			}
		}

		// A single chat shows the peer's avatar and nickname. A group shows the theme's group
		// avatar and the group name. Type is compared case-insensitively, so it must not be null.
		if (message.getType().toLowerCase().equals("chat")) {
			String avatar = message.getBodyProfile();
			String username = message.getBodyNickName();
			if (!TextUtils.isEmpty(avatar)) {
				ImageUtil.displayImageSimple(holder.avatar, avatar, R.color.light_light_gray,
						ImageScaleType.EXACTLY, false);
			}
			holder.username.setText(username);
		} else if (message.getType().toLowerCase().equals("groupchat")) {
			holder.avatar.setImageResource(ThemeUtils.resolveThemeAttr(context,
					R.attr.groupAvatarImageView).resourceId);
			holder.username.setText(message.getGroupName());
		}
		// 未读数量
		int count = 0;
		try {
			// Unread is counted from the database on every bind. It counts incoming messages of
			// this conversation that still have delivery status 0, limited to the current user and
			// client id. The result is stored back on the message.
			count = (int) getChatMessageDao().queryBuilder()
					.where().eq("unique_id", message.getUniqueId()).and()
					.eq("body_class_id", NormalUtil.getCurrentUserId()).and()
					.eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
					.eq("body_app_id", AppConfig.getInstance().getClientId()).and()
					.eq("from_me", false).and()
					.eq("delivery_status", 0).countOf();
			message.setUnreadCount(count);
		} catch (SQLException e) {
		}
		// The badge is hidden at zero and capped at "99+", e.g. 120 unread shows "99+".
		if (count <= 0) {
			holder.msgCount.setVisibility(View.GONE);
			holder.msgCount.setText("");
		} else {
			holder.msgCount.setVisibility(View.VISIBLE);
			holder.msgCount.setText(message.getUnreadCount() <= 99 ? String.valueOf(message.getUnreadCount()) : "99+");
		}
		return convertView;
	}

	/**
	 * 得到聊天消息实体操作实例
	 *
	 * @return ChatMessage的Dao操作实例
	 */
	private Dao<ChatMessage, Integer> getChatMessageDao() {
		return DatabaseHelper.getHelper().getDao(ChatMessage.class);
	}

	class ViewHolder {
		ImageView avatar;
		TextView msgCount, username, time, lastMsg;
	}

}
