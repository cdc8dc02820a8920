/*
 * Lists the current user's comment and praise notifications from the local ORMLite database and
 * lets the user open one, delete one, or clear them all. onCreate sets up the ListView and top
 * bar, loads the newest notifications, then marks them read. Each notification's JSON content
 * becomes a FootpointMessage, and only those whose footprint exists locally are kept. The messages
 * list and its adapter are shared by the click, long-press dialog and clear-all popup handlers.
 * Each of these deletes rows first, then changes the in-memory list and calls
 * notifyDataSetChanged. Every query is scoped by app client id, current user id, class id and
 * type.
 */
package com.renvenia.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvenia.bean.data.EduUser;
import com.renvenia.bean.data.FootpointMessage;
import com.renvenia.bean.data.FootpointMessages;
import com.renvenia.bean.data.Photo;
import com.renvenia.config.ProjectConfig;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.widget.adapter.Message_List_Adapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Kept so that the anonymous item-click listener can build its Intent.
	 */
	protected Context context;
	private float density; // 像素密度
	/**
	 * Width in pixels handed to the adapter, computed in initListView as 90 times density. For
	 * example, a density of 2.0 gives 180.
	 */
	private int itemWidth;
	private int dividerHeight; // 自定义列表分隔线高度
	private ListView listView;
	/**
	 * Assigned in loadNotifications and then used by every click and delete handler.
	 */
	List<FootpointMessage> messages;
	Message_List_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_photos_listcatalog);
		context = this;

		// Density is read before initListView because the item width and the top padding are
		// derived from it.
		density = Common.getInstance().getDensity();

		initListView();
		bindTopBarListeners();
		// The load query does not filter on read_status, so marking rows read afterwards does not
		// hide anything from this list.
		loadNotifications();
		markNotificationsRead();
	}

	/**
	 * Sets read_status to true for this app's and user's comment and praise rows whose class_id
	 * equals NormalUtil.getCurrentUserId() or 0. The 0 case is wider than the load query.
	 * SQLException is swallowed without logging.
	 */
	private void markNotificationsRead() {
		Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(
				Notification.class);
		UpdateBuilder<Notification, Integer> updateBuilder = notificationDao
				.updateBuilder();
		try {
			// where.and takes all of its clauses at once, and the nested where.or calls build the
			// alternatives inside that single AND.
			Where<Notification, Integer> where = updateBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance()
							.getCurrentUserId()), where.or(where.eq("class_id",
							NormalUtil.getCurrentUserId()),where.eq("class_id",
							0)), where.or(where.eq("type", "comment"),
							where.eq("type", "praise")));
			updateBuilder.updateColumnValue("read_status", true);
			updateBuilder.update();
		} catch (SQLException e1) {
		}
	}

	/**
	 * Shows the progress dialog, then queries at most 50 notifications ordered by dateline with
	 * the newest first, so older ones never appear.
	 */
	private void loadNotifications() {
		ProgressDialog.getInstance().show(this, R.string.progressing);
		Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(
				Notification.class);
		try {
			QueryBuilder<Notification, Integer> queryBuilder = notificationDao
					.queryBuilder();
			queryBuilder.limit((long) 50);
			queryBuilder.orderBy("dateline", false);
			Where<Notification, Integer> where = queryBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance()
							.getCurrentUserId()), where.eq("class_id",
							NormalUtil.getCurrentUserId()), where.or(where.eq(
							"type", "comment"), where.eq("type", "praise")));
			List<Notification> notificationList = queryBuilder.query();
			Logger.d("notificationList:"+notificationList.toString(), new Object[0]);
			if (notificationList != null) {
				LogUtil.e("", "****/////******" + notificationList.size());

				// The list is rebuilt from a fresh FootpointMessages on each load, so earlier
				// contents are dropped.
				messages = new FootpointMessages().messages;
				for (int j = 0; j < notificationList.size(); j++) {
					FootpointMessage templateFootpointMessage = new FootpointMessage();
					String JsonData =notificationList.get(j).getContent();
					try {
						// The content must be JSON holding to_footprintid, dateline, from_uid and
						// from_uname. If any key is missing, a JSONException is thrown and caught
						// below, and only that notification is skipped.
						JSONObject jsonobject = new JSONObject(JsonData);
						int footprintId = jsonobject
								.getInt("to_footprintid");
						templateFootpointMessage.type = notificationList.get(j)
								.getType();
						templateFootpointMessage.content = notificationList.get(j).getDescription();
						templateFootpointMessage.footprintId =footprintId;
						templateFootpointMessage.dateline = jsonobject
								.getString("dateline");
						// The link is the app config base plus the footprint path. For example, id
						// 42 ends in footprint_id=42. The item click passes it to
						// PingLunListActivity as the "link" extra.
						templateFootpointMessage.link =  ProjectConfig.getAppConfig()+"footprints/show_footprint.honggu?footprint_id="+footprintId;

						EduUser templateEduUser = new EduUser();
						templateEduUser.id = "" + jsonobject.getInt("from_uid");
						templateEduUser.screenName = jsonobject.getString("from_uname");
						Photo templatePhoto;
						// The avatar is optional. If from_uavatar is not an object, the exception
						// is logged and the user keeps no avatar. The photo is set only when the
						// object has "small".
						if (jsonobject.has("from_uavatar")) {
							JSONObject fromUavatar = null;
							try {
								fromUavatar = jsonobject
										.getJSONObject("from_uavatar");
							} catch (JSONException jsonException) {
								Logger.e(jsonException,
										"no from_uavatar");
							}

							if (fromUavatar != null && fromUavatar.has("small")) {
								templatePhoto = new Photo();
								templatePhoto.small = jsonobject
										.getJSONObject("from_uavatar")
										.getString("small");
								templateEduUser.avatar = templatePhoto;
							}
						}
						templateFootpointMessage.user = templateEduUser;

						// The cover follows the same pattern. It is created only when
						// to_footprintattach is an object with "photo", and otherwise stays null.
						if (jsonobject.has("to_footprintattach")) {
							JSONObject fromUavatar = null;
							try {
								fromUavatar = jsonobject
										.getJSONObject("to_footprintattach");
							} catch (JSONException jsonException) {
								Logger.e(jsonException,
										"no to_footprintattach");
							}

							if (fromUavatar != null && fromUavatar.has("photo")) {
								templateFootpointMessage.cover = new FootpointMessage.Cover();
								templateFootpointMessage.cover.photo = jsonobject
										.getJSONObject("to_footprintattach")
										.getString("photo");
							}
						}
						// A notification is kept only if a matching Footprint row exists locally,
						// which costs one extra query per notification.
						if(hasFootprint(footprintId)){
							messages.add(templateFootpointMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(e, "");
					}
				}

				// The adapter and both list listeners are created anew on each load and all read
				// the shared messages list.
				adapter = new Message_List_Adapter(MessageListActivity.this,
						messages, R.layout.item_channel_message_10, itemWidth);

				listView.setAdapter(adapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position >= 0 && position <= messages.size()) {
							Intent myIntent = new Intent(context,
									PingLunListActivity.class);
							myIntent.putExtra("link",
									messages.get(position).link);
							startActivity(myIntent);
						}
					}
				});
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning true consumes the long press, so the ListView does not
						// also deliver an item click when the finger lifts.
						showManageDialog(messages.get(position),position);
						return true;
					}

				});
				adapter.notifyDataSetChanged();
				ProgressDialog.getInstance().dismiss();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true when at least one Footprint in the same app, user and class scope has this id.
	 * A query error is logged and treated as false.
	 */
	private boolean hasFootprint(int footprintId) {
		Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance()
				.getDao(Footprint.class);
		try {
			QueryBuilder<Footprint, Integer> queryBuilder = footprintDao
					.queryBuilder();
			queryBuilder.orderBy("dateline", false);
			Where<Footprint, Integer> where = queryBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance()
							.getCurrentUserId()), where.eq("class_id",
							NormalUtil.getCurrentUserId()), where.eq(
							"id", footprintId));
			List<Footprint> footprintList = queryBuilder.query();
			if(footprintList!=null&&footprintList.size()!=0){
				return true;
			}
			return false;
		} catch (SQLException e) {
			Logger.e(e, "");
			return false;
		}
	}
	/**
	 * Opens a dialog with a single delete action for the long-pressed message, where i is its list
	 * position.
	 */
	public void showManageDialog(final FootpointMessage message,final int i) {

		final Dialog controlDialog = new Dialog(this, R.style.dialog);
		View controlView = LayoutInflater.from(this).inflate(
				R.layout.dlg_manage_message_file, null);
		TextView delete = (TextView) controlView.findViewById(R.id.tv_delete);
		TextView title = (TextView) controlView.findViewById(R.id.tv_title);
		title.setText(R.string.message_manager);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance()
						.getDao(Notification.class);
				DeleteBuilder<Notification, Integer> deleteBuilders = notificationDao
						.deleteBuilder();
				try {
					// The row is matched by scope plus the dateline of the message at position i.
					// Any other comment or praise rows in that scope with the same dateline are
					// deleted too.
					Where<Notification, Integer> where = deleteBuilders.where();
					where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
							where.eq("current_user_id", Common.getInstance()
									.getCurrentUserId()), where.eq("class_id",
									NormalUtil.getCurrentUserId()),where.eq("dateline", messages.get(i).dateline),
							where.or(where.eq("type", "comment"),
									where.eq("type", "praise")));
					deleteBuilders.delete();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
					// The message is removed from the list and the view refreshed even if the
					// database delete threw.
					messages.remove(message);
					adapter.notifyDataSetChanged();
				controlDialog.dismiss();

			}
		});
		controlDialog.setContentView(controlView);
		controlDialog.show();

	}

	/**
	 * Sets up the list's look: a transparent cache hint and selector, a divider height from
	 * resources, 10dp of top padding, and a white background.
	 */
	public void initListView() {
		listView = (ListView) findViewById(R.id.lv_list_message);
		itemWidth = (int) (90 * density);
		dividerHeight = (int) getResources().getDimension(
				R.dimen.item_channel_template_10_dividerHeight);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setSelector(R.color.transparent);
		// 设置分割线高度
		listView.setDividerHeight(dividerHeight);
		listView.setPadding(0, (int) (10 * density), 0, 0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));

	}

	/**
	 * Handles the top bar buttons and the two popup buttons. In this screen the lookbtn button
	 * acts as clear-all, because showDeletePopup relabels it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
		case R.id.iv_top_bar_delete:
			showDeletePopup();
			break;
		case R.id.cancelbtn:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case R.id.lookbtn:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance()
					.getDao(Notification.class);
			DeleteBuilder<Notification, Integer> deleteBuilders = notificationDao
					.deleteBuilder();
			try {
				Where<Notification, Integer> where = deleteBuilders.where();
				where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
						where.eq("current_user_id", Common.getInstance()
								.getCurrentUserId()), where.eq("class_id",
								NormalUtil.getCurrentUserId()), where.or(where.eq("type", "comment"),
								where.eq("type", "praise")));
				deleteBuilders.delete();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			messages.clear();
			adapter.notifyDataSetChanged();

			break;
		}
	}

	public void bindTopBarListeners() {
		((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_bar_delete)).setOnClickListener(this);

	}

	/**
	 * Created lazily on first use and reused afterwards. Only its content view is replaced each
	 * time.
	 */
	private PopupWindow popupWindow;

	private void showDeletePopup() {
		View contentView = View.inflate(getApplicationContext(),
				R.layout.kechengbiao_popup_menu, null);
		Button quanbushanchubtn = (Button) contentView
				.findViewById(R.id.lookbtn);
		quanbushanchubtn.setText(R.string.clear_all_message);
		quanbushanchubtn.setTextColor(Color
				.parseColor("#ffffff"));
		quanbushanchubtn
				.setBackgroundResource(R.drawable.message_list_shanchubtn_round_bg);
		quanbushanchubtn.setOnClickListener(this);
		Button quxiaobtn = (Button) contentView.findViewById(R.id.cancelbtn);
		quxiaobtn.setOnClickListener(this);
		// 设置背景动画
		contentView.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
		// 设置菜单动画
		LinearLayout ll_popup = (LinearLayout) contentView
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));

		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			// A size of -1 is MATCH_PARENT in both directions, so the popup covers the window. The
			// background drawable and outside-touchable setting let a touch outside dismiss it.
			popupWindow.setWidth(-1);
			popupWindow.setHeight(-1);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(contentView);

		// The top bar view only supplies the window to attach to, and the popup is placed at the
		// bottom of that window.
		popupWindow.showAtLocation((View) findViewById(R.id.rl_top_bar),
				Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
}
