package com.renvenia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.SettingsActivity;
import com.renvenia.ui.activity.TeacherPhraseActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolClass;

public class MineFragment extends Fragment implements View.OnClickListener {
	private View rootView = null;
	public static interface GuideCloseListener {
		public void onClose();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_mine, null);
		}
		if(Common.getInstance().isLogin() && Common.getInstance().getCurrentUser()!=null)
			initViews();
		ViewGroup p = (ViewGroup)rootView.getParent();
		if (p!=null)
			p.removeView(rootView);
		language = getString(R.string.language);
		return rootView;
	}

	private String language;

	@Override
	public void onResume() {
		super.onResume();
		if(!getString(R.string.language).equals(language)){
			titleView.setText(R.string.me);
			photoAlbumView.setText(R.string.ui_photo);
			favoritesView.setText(R.string.user_my_favorite_label);
			growthFileView.setText(R.string.grow_record);
			askForLeaveView.setText(R.string.i_want_leave);
			healthRecordView.setText(R.string.health_record);
			parkManagerView.setText(R.string.park_mail);
			classRoomView.setText(R.string.my_grad_class);
			classManagerView.setText(R.string.class_manager);
			settingView.setText(R.string.settings_lable);
			language= getString(R.string.language);
		}
		updateUserInfo();
	}

	private ImageView headView;
	private TextView settingView, classManagerView, classRoomView,
			parkManagerView, healthRecordView, askForLeaveView, growthFileView, favoritesView, titleView, photoAlbumView;
	private TextView nameView, userTypeView, unreadCountView;

	private void initViews() {
		settingView = (TextView) rootView.findViewById(R.id.tv_setting);
		classManagerView = (TextView) rootView.findViewById(R.id.class_manager);
		classRoomView = (TextView) rootView.findViewById(R.id.tv_class_room);
		parkManagerView = (TextView) rootView
				.findViewById(R.id.tv_park_manager);
		healthRecordView = (TextView) rootView
				.findViewById(R.id.tv_health_record);
		askForLeaveView = (TextView) rootView
				.findViewById(R.id.tv_ask_for_leave);
		growthFileView = (TextView) rootView.findViewById(R.id.tv_growth_file);
		favoritesView = (TextView) rootView.findViewById(R.id.tv_favorites);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		photoAlbumView = (TextView) rootView.findViewById(R.id.tv_photo_ablum);
		unreadCountView = (TextView)rootView.findViewById(R.id.mine);
		headView = (ImageView) rootView.findViewById(R.id.head);
		nameView = (TextView) rootView.findViewById(R.id.name);
		userTypeView = (TextView) rootView.findViewById(R.id.tv_user_type);
		if (Common.getInstance().isLogin())
			updateUserInfo();

		((RelativeLayout) rootView.findViewById(R.id.rl_user_info)).setOnClickListener(
				new MineFragment$1(this));

		rootView.findViewById(R.id.rl_setting).setOnClickListener(this); // 设置
		((RelativeLayout) rootView.findViewById(R.id.rl_photo_album)).setOnClickListener(
				new MineFragment$2(this));

		((RelativeLayout) rootView.findViewById(R.id.rl_favorites)).setOnClickListener(
				new MineFragment$3(this));

		View rlUserTeacher = rootView.findViewById(R.id.ll_user_teacher);
		View rlUserStudent = rootView.findViewById(R.id.ll_user_student);
		View rlUserParentMail = rootView.findViewById(R.id.ll_yuanzhang_email);
		if (Common.getInstance().getCurrentUser().getType() == 1) { // 老师
			rlUserTeacher.setVisibility(View.VISIBLE);
			rlUserStudent.setVisibility(View.GONE);
			rlUserParentMail.setVisibility(View.GONE);
			// 班图
			rootView.findViewById(R.id.rl_class_room).setOnClickListener(
					new MineFragment$4(this));
			// 班务管理
			rootView.findViewById(R.id.rl_class_manager).setOnClickListener(
					new MineFragment$5(this));
			// 常用语
			rootView.findViewById(R.id.rl_teacher_phrase).setOnClickListener(this);
		} else if (Common.getInstance().getCurrentUser().getType() == 2) { // 家长
			rlUserTeacher.setVisibility(View.GONE);
			rlUserStudent.setVisibility(View.GONE);
			rlUserParentMail.setVisibility(View.VISIBLE);
			final View rlGrowthFile = rootView.findViewById(R.id.rl_growth_file);
			rlGrowthFile.setOnClickListener(
					new MineFragment$6(this));
			final View rlHealthRecord = rootView.findViewById(R.id.rl_health_record);
			rlHealthRecord.setOnClickListener(
					new MineFragment$7(this));
			// 园长信箱
			rootView.findViewById(R.id.rl_park_manager).setOnClickListener(
					new MineFragment$8(this));
			
			if(AppConfig.getInstance().getAppType()==2){
				rlHealthRecord.setVisibility(View.GONE);
				rlGrowthFile.setVisibility(View.GONE);
			}
			
		}

	}

	public void updateUserInfo() {
		if (rootView == null || headView == null || nameView == null)
			return;
		if(!Common.getInstance().isLogin()) return;
		if (Common.getInstance().getCurrentUser().getAvatar() != null
				&& !TextUtils.isEmpty(Common.getInstance().getCurrentUser()
						.getAvatar().getSmall())) {
			String headUri = Common.getInstance().getCurrentUser().getAvatar()
					.getSmall();
			ImageUtil.displayImageSimple(headView, headUri, 0,
					ImageScaleType.EXACTLY, false);
		}
		if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser()
				.getScreenName())) {
			nameView.setText(Common.getInstance().getCurrentUser()
					.getScreenName());
		}

		if (Common.getInstance().getCurrentUser().getType() > 0) {
			int type = Common.getInstance().getCurrentUser().getType();
			if (type == 2) {

				userTypeView.setText(NormalUtil.getSchoolClasses().get(0).getClassName()+ " " + getString(R.string.student));
			} else if (type == 1) {
				userTypeView.setText(R.string.teacher);
				long newMsgCount = countUnreadNotifications();
				if(newMsgCount!=0){
					unreadCountView.setVisibility(View.VISIBLE);
					unreadCountView.setText(newMsgCount+"");
				}else{
					unreadCountView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.rl_teacher_phrase:
			startActivity(new Intent(getActivity(), TeacherPhraseActivity.class)
					.putExtra("teacher_phrase_mode", TeacherPhraseActivity.Mode.EDIT.toString()));
			break;
		}
	}

	private long countUnreadNotifications() {
		long totalCount = 0;
		if (NormalUtil.getSchoolClasses() == null)
			return totalCount;
		for (SchoolClass schoolClass: NormalUtil.getSchoolClasses()){
			Dao<Notification, Long> notifyDao = DatabaseHelper.getInstance().getDao(Notification.class);
			try {
				QueryBuilder<Notification, Long> queryBuilder = notifyDao.queryBuilder();
				Where<Notification, Long> where = queryBuilder.where();
				where.and(
						where.eq("app_id", AppConfig.getInstance().getClientId()),
						where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
						where.or(
								where.eq("class_id", schoolClass.getId()),
								where.eq("class_id", 0)
						),where.eq("read_status", false),
						where.in("type", "teacher_audit", "student_audit")
				);
				long unreadCount = queryBuilder.countOf();
				totalCount += unreadCount;
			} catch (SQLException e) {
			}
		}
		return totalCount;
	}

}
