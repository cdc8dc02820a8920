/*
 * Shows a searchable, letter-indexed list of the current user's teacher and student contacts and
 * lets the user pick some of them, either to create a new chat room or to add members to an
 * existing one. onCreate renders the contacts already stored in the local database through
 * refreshList, then loadMembers fetches fresh lists from the server, syncs them into the database
 * and calls refreshList again. Picks live in checkedContacts, which the adapter shares, and each
 * pick has a matching avatar view in headContainer. finishClickListener sends the picks through
 * createRoom or addMembers depending on whether a room contact arrived in the intent.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.bean.data.EduUser;
import com.renvenia.bean.data.Photo;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.ClearEditText;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.sort.SortAdapter;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.RoomAddMembersRequest;
import net.pellato.android.duxue.entity.request.RoomCreateRoomRequest;
import net.pellato.android.duxue.entity.request.UsersStudentsRequest;
import net.pellato.android.duxue.entity.request.UsersTeachersRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.RoomCreateRoomResponse;
import net.pellato.android.duxue.entity.response.UsersStudentsResponse;
import net.pellato.android.duxue.entity.response.UsersTeachersResponse;
import net.pellato.android.duxue.module.chat.GroupChatActivity;

/**
 * 班级成员列表
 *
 */
public class ClassMembersListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed as the tag when the teacher, student and create-room requests are queued; the
	 * add-members requests are queued without it.
	 */
	private static final String TAG = ClassMembersListActivity.class.getSimpleName();

    ListView listView;
	private SideBar sideBar;
	private TextView dialogText;
	private ClearEditText filterEdit;

    /**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	@SuppressWarnings({"rawtypes"})
	private PinyinComparator pinyinComparator;

	SortAdapter adapter;
	/**
	 * Ids from the "id_list" extra; list rows with these ids cannot be toggled by tapping, and
	 * addMembers leaves them out of the request.
	 */
	List<Integer> checkedIds = new ArrayList<>();
	/**
	 * Full prepared and sorted list from the database; filtering hands the adapter a separate list
	 * and leaves this one whole.
	 */
	List<Contact> contacts = new ArrayList<>();
	/**
	 * Shared by reference with every SortAdapter built in refreshList, so changes here show as
	 * checkboxes after notifyDataSetChanged; its size always equals the avatar count in
	 * headContainer.
	 */
	ArrayList<Contact> checkedContacts = new ArrayList<>();
    LinearLayout headContainer;
	protected TextView finishButton;
	/**
	 * Pixels per dp, read once in onCreate and used to size avatar views.
	 */
	private float density;
	
	/**
	 * Room passed in the "contact" extra; when it is non-null the finish button adds members to
	 * that room instead of creating one.
	 */
	Contact contact;

    /*
    	确认
     */
	View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Add mode is chosen only by whether the "contact" extra was present.
			if (contact != null) { // 成员中添加新成员
				addMembers();
			} else { // 建室
				createRoom();
			}
		}
	};

	/**
	 * 剔除自己，补全名称并设置拼音首字母
	 */
	@SuppressWarnings("unchecked")
	private List<Contact> prepareContacts(List<Contact> result) {
		// Each contact whose id equals the signed-in user's id is removed, so the user never
		// appears as a choice.
		int personalClientId = Common.getInstance().getCurrentUserId();
		for (int i = 0; i < result.size(); i ++) {
			Contact contact = result.get(i);
			// 在结果中剔除自己
			if (personalClientId == contact.getId()) {
				// After removing, i is stepped back so the element that shifted into slot i is not
				// skipped.
				result.remove(i);
				i--;
				continue;
			}

			// The fallback name uses the loop index after any removals, so for example the third
			// remaining unnamed contact becomes the no-name string followed by 2.
			String screenName = getString(R.string.no_name_member) + i;
			if (!TextUtils.isEmpty(contact.getScreenName())) {
				screenName = contact.getScreenName();
			}
			contact.setScreenName(screenName);
			// Pinyin is computed from the name only when the contact has none stored, which saves
			// converting rows that already carry it.
			String pinyin = "";
			if (TextUtils.isEmpty(contact.getScreenPinyin())) {
				pinyin = characterParser.toPinyin(screenName);
				contact.setScreenPinyin(pinyin);
			} else {
				pinyin = contact.getScreenPinyin();
			}
			// 取拼音首字母
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				contact.setScreenPinyin(sortString.toUpperCase());
			} else {
				contact.setScreenPinyin("#");
			}
		}

        return result;
    }

    /*
    	搜索
     */
	private void filterContacts(String filterStr) {
		// An empty query shows the whole list and a non-empty one builds a new list; both are
		// sorted before being handed to the adapter.
		List<Contact> filterContacts = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			filterContacts = contacts;
		} else {
			filterContacts.clear();
			for (Contact contact : contacts) {
				String name = contact.getScreenName();
				// Matches a substring of the name, or a query that is a prefix of the one-letter
				// key, so "z" matches every Z contact but "zh" matches only names containing "zh".
				if (name.indexOf(filterStr.toString()) != -1 || contact.getScreenPinyin().startsWith(filterStr.toUpperCase())) {
					filterContacts.add(contact);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterContacts, pinyinComparator);
		adapter.updateContacts(filterContacts);
	}

    /*
    	删除选中的联系人头像
     */
	public void removeAvatar(Contact contact) {
        // Avatars are found by their tag, which createAvatarView sets to the contact, so only the
        // first view tagged with an equal contact is removed.
        for (int i = 0; i < headContainer.getChildCount(); i++) {
            View view = headContainer.getChildAt(i);
            if (contact.equals(view.getTag())) {
                headContainer.removeView(view) ;
                break;
            }
        }
    }

    /*
    	构建选择的联系人头像视图
     */
	public ImageView createAvatarView(Contact contact) {
		ImageView imageView = new ImageView(this) ;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A contact with no small avatar URL gets an empty URL, and what is shown then depends on
        // ImageUtil.
        ImageUtil.displayImageSimple(imageView,
                contact != null && contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())
                        ? contact.getAvatar().getSmall()
                        : "",
                0, ImageScaleType.EXACTLY, false);
		imageView.setTag(contact) ;
		// The view is a 50 dp square, for example 100 by 100 pixels at density 2.0, while the
		// 5-pixel margins are not scaled.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(50*density), (int)(50*density)) ;
		layoutParams.leftMargin = 5 ;
		layoutParams.rightMargin = 5 ;
		imageView.setLayoutParams(layoutParams) ;
        return imageView;
    }

    /**
     * Three selection states: not picked, picked, and fixed.
     */
    private enum CheckStatus{
        unchecked, checked, fixed
    }

    /**
     * Pairs a contact with its CheckStatus.
     */
    private class ListItem{
        private Contact contact;
        private CheckStatus status;

        public Contact getContact() {
            return contact;
        }

        public void setContact(Contact contact) {
            this.contact = contact;
        }

        public CheckStatus getStatus() {
            return status;
        }

        public void setStatus(CheckStatus status) {
            this.status = status;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_main_sort);
        
        density = getResources().getDisplayMetrics().density;
        
        Intent intent = getIntent() ;
        // A room contact in the extras switches the finish action from creating a room to adding
        // members.
        if (intent != null && intent.hasExtra("contact")) {
        	contact = (Contact) intent.getSerializableExtra("contact") ;
        }
        if (intent != null && intent.hasExtra("id_list")) {
        	checkedIds = (List<Integer>) intent.getIntegerArrayListExtra("id_list") ;
        }
        
        // initViews must run before refreshList, which needs listView, headContainer,
        // finishButton, the parser and the comparator.
        setClickListeners();

        /*
         * 初始化以下View components
         */
        initViews();

        // Shows the rows already in the local database right away; loadMembers later refreshes the
        // list again when server data arrives.
        refreshList();

        loadMembers();
    }

    public void setClickListeners(){
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
    }

    private void initViews() {
		// 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

        headContainer = (LinearLayout) this.findViewById(R.id.head_container);
		finishButton = (TextView) this.findViewById(R.id.wancheng);
		finishButton.setOnClickListener(finishClickListener);

		// 右侧A-Z字母表
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		// 显示触摸到的字母
		sideBar.setTextView(dialogText);
		// The side bar scrolls the list through letterChangedListener, and the dialog text view
		// shows the letter being touched.
		sideBar.setOnTouchingLetterChangedListener(letterChangedListener);

		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(itemClickListener);

		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        // Each keystroke in the filter box re-filters the list through textWatcher.
        filterEdit.addTextChangedListener(textWatcher);
    }

    /**
	 * 触摸右侧A-Z字母表时，滚动列表到该字母首次出现的位置
	 */
	SideBar.OnTouchingLetterChangedListener letterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				listView.setSelection(position);
			}
		}

	};

	/**
	 * 为ListView添加事件，选择并显示成员头像
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.check);

            // The row position is looked up in the adapter's current list, which may be the
            // filtered one, so the right contact is taken while a search is active.
            Contact checkedContact = (Contact) adapter.getContacts().get(position);
            // 已在成员中的联系人不可更改
            if (checkedIds != null && checkedIds.size() > 0) {
            	// Ids from id_list are locked: tapping one of them changes nothing.
            	for (Integer checkedId : checkedIds) {
            		if (checkedId == checkedContact.getId()) {
            			return ;
            		}
            	}
            }
            // The checkbox state before the toggle decides the action, so a checked row loses its
            // avatar and an unchecked row gains one.
            if (checkBox.isChecked()) {
                removeAvatar(checkedContact) ;
                checkedContacts.remove(checkedContact);
            } else {
                headContainer.addView(createAvatarView(checkedContact));
                checkedContacts.add(checkedContact);
            }
            checkBox.toggle();

            // 获取被点击项
            int index = adapter.getContacts().indexOf(checkedContact);
            adapter.notifyDataSetChanged();
            // The label counts the avatars: two picks show the OK text followed by "(2)", and no
            // picks show the OK text alone.
            int count = headContainer.getChildCount();
            String text;
            if (count > 0) {
                text = getString(R.string.ok) + "(" + count + ")";
            } else {
                text = getString(R.string.ok);
            }
            finishButton.setText(text);
		}
	};

	/*
		从服务端或缓存中获取老师列表
	 */
	private void loadTeachers() {
		// The value parsed from NormalUtil.getCurrentUserId() is used both for the request and for
		// the class_id filter on local deletes.
		final int classId = Integer.parseInt(NormalUtil.getCurrentUserId());
		int isGroup = Common.getInstance().getCurrentClass().getIsGroup();
		// The cached response is ignored in onCache, so the list changes only after a network
		// success.
		UsersTeachersRequest request = new UsersTeachersRequest(Integer.parseInt(NormalUtil.getCurrentUserId()), isGroup, new ResponseListener<UsersTeachersResponse>() {
			@Override
			public void onStart() {}

			@Override
			public void onCache(UsersTeachersResponse response) {

			}

			@Override
			public void onSuccess(UsersTeachersResponse response) {
				if (response.getTeachers() != null && response.getTeachers().size() > 0) {
					ArrayList<Contact> teachers = new ArrayList<>(response.getTeachers());
					// 比对,更新本地的原来的联系人
					if (contacts != null && contacts.size() > 0) {
						for (Contact contact : contacts) {
							boolean isExist = false;
							for (Contact t : teachers) {
								if (contact.getId() == t.getId()) {
									isExist = true;
								}
							}
							if (!isExist) {
								try {
									DeleteBuilder<Contact, ?> db = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
									db.where().eq("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("class_id", classId).and().eq("type", 1).and().eq("contact_id", contact.getId());
									db.delete();
								} catch (SQLException e) {
								}
							}
						}
					}
					// Every returned teacher is saved through ContactDao, so new and changed
					// teachers reach the database before refreshList reads it.
					for (Contact t : teachers) {
						ContactDao.save(t);
					}
				} else {
					// An empty or missing teacher list deletes every type-1 row for this class and
					// user.
					try {
						DeleteBuilder<Contact, ?> db = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
						db.where().eq("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("type", 1).and().eq("class_id", classId);
						db.delete();
					} catch (SQLException e) {
					}
				}
				// Rebuilds the screen from the database, keeping the user's picks across the
				// refresh.
				refreshList();
			}

			@Override
			public void onError(VolleyError voleyError) {
				InterfaceResponse errorResponse = null;
				// A CustomError carries the server's error message and shows it; any other failure
				// shows the generic network message.
				if (voleyError instanceof CustomError) {
					errorResponse = ((CustomError) voleyError).getResponse();
					Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish2() {
			}
		});
		// Caching is enabled for this request.
		request.setShouldCache(true);
		VolleyUtil.addRequest(request, TAG);
	}

	/*
     	从服务端或缓存中获取学生列表
 	*/
	private void loadStudents() {
		// Same value source and use as in loadTeachers.
		final int classId = Integer.parseInt(NormalUtil.getCurrentUserId());
		UsersStudentsRequest request = new UsersStudentsRequest(Integer.parseInt(NormalUtil.getCurrentUserId()), new ResponseListener<UsersStudentsResponse>() {
			@Override
			public void onStart() {}

			@Override
			public void onCache(UsersStudentsResponse response) {

			}

			@Override
			public void onSuccess(UsersStudentsResponse response) {
				if (response.getStudents() != null && response.getStudents().size() > 0) {
					ArrayList<Contact> students = new ArrayList<>(response.getStudents());
					// 比对,更新本地的原来的联系人
					if (contacts != null && contacts.size() > 0) {
						for (Contact contact : contacts) {
							boolean isExist = false;
							for (Contact s : students) {
								if (contact.getId() == s.getId()) {
									isExist = true;
								}
							}
							if (!isExist) {
								try {
									DeleteBuilder<Contact, ?> db = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
									db.where().eq("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("class_id", classId).and().eq("type", 2).and().eq("contact_id", contact.getId());
									db.delete();
								} catch (SQLException e) {
								}
							}
						}
					}
					// Each returned student is saved before the refresh reads the database.
					for (Contact s : students) {
						ContactDao.save(s);
					}
				} else {
					// An empty or missing student list deletes every type-2 row for this class and
					// user.
					try {
						DeleteBuilder<Contact, ?> db = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
						db.where().eq("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("type", 2).and().eq("class_id", classId);
						db.delete();
					} catch (SQLException e) {
					}
				}
				// Runs after the database update, so the list reflects the server.
				refreshList();
			}

			@Override
			public void onError(VolleyError voleyError) {
				InterfaceResponse errorResponse = null;
				// The server message is shown for a CustomError, and the generic network message
				// for anything else.
				if (voleyError instanceof CustomError) {
					errorResponse = ((CustomError) voleyError).getResponse();
					Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish2() {
			}
		});
		request.setShouldCache(true);
		VolleyUtil.addRequest(request, TAG);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private List<Contact> queryContacts() {
		List<Contact> result;
		try {
			// Raw types are used here, so the result is cast back to List<Contact> below.
			QueryBuilder db = DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder();
			db.orderBy("screen_pinyin", true);//升序
			// All four conditions are combined with AND: type 1 or 2, the class_id value, the app
			// id and the signed-in user.
			Where where = db.where();
			where.and(
					where.in("type", 1, 2),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId())
			);
			// Ordered by screen_pinyin ascending, but refreshList sorts again with
			// PinyinComparator after prepareContacts rewrites the keys.
			result = (List<Contact>) where.query();
		} catch (SQLException e) {
			// A database error yields an empty list, which then shows an empty screen.
			result = new ArrayList<>();
		}
		return result;
	}

	final void refreshList() {
		// contacts is refilled in place, and prepareContacts returns that same list after taking
		// the user out.
		contacts.clear();
		contacts.addAll(queryContacts());
		contacts = prepareContacts(contacts);
		Collections.sort(contacts, pinyinComparator);

		// A new adapter is built on each refresh, but it always shares the same checkedContacts
		// list.
		adapter = new SortAdapter(this, contacts, checkedContacts);
		listView.setAdapter(adapter);

		// Every refresh rebuilds the selection from id_list and from the contacts checked before
		// the refresh, so tapped contacts stay checked when data arrives and triggers a refresh.
		List<Integer> previousIds = new ArrayList<>();
		for (Contact checked : checkedContacts) {
			previousIds.add(checked.getId());
		}
		headContainer.removeAllViews();
		checkedContacts.clear();
		// Locked members are re-picked first, in id_list order, and only if their row is still
		// present.
		if (checkedIds != null && checkedIds.size() > 0) {
			if (contacts != null && contacts.size() > 0) {
				for (Integer checkedId : checkedIds) {
					for (int i = 0 ; i < contacts.size(); i++) {
						Contact contact = contacts.get(i);
						if (checkedId == contact.getId()) {
							headContainer.addView(createAvatarView(contact));
							checkedContacts.add(contact);
						}
					}
				}
			}
		}
		// Then the earlier picks come back in sorted order, leaving out locked ids already added.
		// Example: id_list [5] and earlier picks 5 and 9 give avatars 5 then 9 and a count of 2.
		for (Contact contact : contacts) {
			if (previousIds.contains(contact.getId()) && (checkedIds == null || !checkedIds.contains(contact.getId()))) {
				headContainer.addView(createAvatarView(contact));
				checkedContacts.add(contact);
			}
		}
		// Redraws the rows so their checkboxes match the rebuilt checkedContacts.
		adapter.notifyDataSetChanged();

		int count = headContainer.getChildCount();
		String text = "";
		if (count > 0) {
			text = getString(R.string.ok) + "(" + count + ")";
		} else {
			text = getString(R.string.ok);
		}
		finishButton.setText(text);
	}

	/**
	 * 添加成员
	 */
	public void addMembers() {
		// 获得选择的联系人id
		Logger.d("checkedEduUser.size(): %s", checkedContacts.size());
		// With nothing picked the method returns without any message or request.
		if (checkedContacts != null && checkedContacts.size() > 0) {
			StringBuilder sb = new StringBuilder();
			// Only picks whose id is not in id_list are sent; picks [3, 7] with id_list [3] give
			// memberIds "7".
			for (Contact contact : checkedContacts) {
				Logger.d("contact: %s, %s", contact.getId(), contact.getScreenName());
				boolean isNewMember = true;
				for (Integer oldId : checkedIds) {
					if (oldId == contact.getId()) {
						isNewMember = false;
						break;
					}
				}
				if (isNewMember) {
					sb.append(contact.getId()).append(",");
				}
			}
			// Removes the trailing comma from the joined ids.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}

			// A selection made only of existing members gives an empty id string, so a message is
			// shown and no request is sent.
			if (sb.length() == 0) {
				Toast.makeText(MyApplication.getInstance(), R.string.you_have_not_check_anyone, Toast.LENGTH_SHORT).show();
				return;
			}

			String memberIds = sb.toString();
			int isGroup = Common.getInstance().getCurrentClass().getIsGroup();
			// The request targets the room from the "contact" extra.
			RoomAddMembersRequest request = new RoomAddMembersRequest(contact.getId(), memberIds, isGroup, new ResponseListener<ResultResponse>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onCache(ResultResponse response) {
				}

				@Override
				public void onSuccess(ResultResponse response) {
					// The server's status flag decides success; a false status shows the network
					// error message and leaves the screen open.
					if (response.isStatus()) {
						ArrayList<EduUser> users = new ArrayList<>();
						for (Contact contact : checkedContacts) {
							EduUser eduUser = new EduUser();
							eduUser.id = String.valueOf(contact.getId());
							eduUser.name = contact.getScreenName();
							eduUser.type = String.valueOf(contact.getType());
							eduUser.appId = String.valueOf(contact.getAppId());
                            if (contact.getAvatar() != null) {
                                Photo photo = new Photo();
                                photo.small = contact.getAvatar().getSmall();
                                photo.large = contact.getAvatar().getLarge();
                                eduUser.photo = photo;
                            }
							users.add(eduUser);
						}
						// The result intent carries the whole checkedContacts list, existing
						// members included, under the key "checkeChatPersons".
						Intent i = new Intent(ClassMembersListActivity.this, ChatInfosActivity.class);
						i.putExtra("checkeChatPersons", checkedContacts);
						setResult(RESULT_OK, i);
						finish();
					} else {
						Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onError(VolleyError e) {
					// The server's message is shown when it is present and non-empty; otherwise
					// the generic network message is shown.
					if (e instanceof CustomError) {
						CustomError customError = (CustomError) e;
						if (customError.getResponse() != null && customError.getResponse().getError() != null) {
							String errorMsg = customError.getResponse().getError().getError();
							if (!TextUtils.isEmpty(errorMsg)) {
								Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
					Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinish2() {
					// The progress dialog is dismissed here whether the request succeeded or
					// failed.
					ProgressDialog.getInstance().dismiss();
				}
			});
			request.setShouldCache(false);
			VolleyUtil.addRequest(request);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                // The keyboard is hidden before finishing.
                ViewUtils.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.tv_top_bar_right:
                toggleCheckAll();
                break;
            default:
                break;
        }
    }

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Filters on every change with the full current text, so deleting all text shows the
			// whole list again.
			filterContacts(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

    /**
     * 全选/全不选
     *
     */
    public void toggleCheckAll() {
        // The comparison uses the full contacts list, not the filtered one. With 10 contacts and 4
        // picked, the first press picks all 10; the next press finds 10 >= 10 and unpicks them
        // all, locked members included.
        if (checkedContacts.size() >= contacts.size()) {
            // 全不选
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                removeAvatar(contact) ;
                checkedContacts.remove(contact);
            }
        } else {
            // 全选
			headContainer.removeAllViews();
            checkedContacts.clear();
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                headContainer.addView(createAvatarView(contact));
                checkedContacts.add(contact);
            }
        }
		// The checkboxes and the finish label are refreshed to match the new selection.
		adapter.notifyDataSetChanged();
        int count = headContainer.getChildCount();
        String text;
        if (count > 0) {
            text = getString(R.string.ok) + "(" + count + ")";
        } else {
            text = getString(R.string.ok);
        }
        finishButton.setText(text);
    }

    /*
    	建室，建组
     */
	public void createRoom() {
		int currentUserId = Common.getInstance().getCurrentUserId();
		// A room needs at least one pick, and nothing is sent without one.
		if (checkedContacts == null || checkedContacts.size() == 0) {
			Toast.makeText(MyApplication.getInstance(), R.string.you_have_not_check_anyone, Toast.LENGTH_SHORT).show();
			return ;
		}
		// The dialog stays up across both requests; it is dismissed on failure of the first
		// request, in its failure path, or by the member request's onFinish2.
		ProgressDialog.getInstance().show(this, R.string.creating);
		int isGroup = Common.getInstance().getCurrentClass().getIsGroup();
		RoomCreateRoomRequest request = new RoomCreateRoomRequest(Integer.parseInt(NormalUtil.getCurrentUserId()), isGroup, new ResponseListener<RoomCreateRoomResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onCache(RoomCreateRoomResponse response) {

			}

			@Override
			public void onSuccess(RoomCreateRoomResponse response) {
				// A null response, a missing room or room id 0 is treated as failure, which shows
				// a fixed message and dismisses the dialog.
				if (response == null || response.getRoom() == null || response.getRoom().getId() == 0) {
					Toast.makeText(MyApplication.getInstance(), "\u521b\u5efa\u7fa4\u5931\u8d25\uff0c\u8bf7\u60a8\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u6216\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					ProgressDialog.getInstance().dismiss();
				} else {
					RoomCreateRoomResponse.Room room = response.getRoom();
					// The new room is stored locally as an owned type-3 contact, so the chat
					// screen started below can open it.
					final Contact contact = new Contact();
					contact.setType(3);
					contact.setOwner(true);
					contact.setId(room.getId());
					contact.setRoomUuid(room.getRomeUuid());
					contact.setClassId(room.getClassId());
					contact.setAppId(Integer.parseInt(AppConfig.getInstance().getClientId()));
					contact.setCurrentUserId(currentUserId);
					// A room with no name gets the no-name text followed by its id, so room 42
					// ends in "42".
					contact.setRoomName(TextUtils.isEmpty(room.getRoomName()) ? getString(R.string.no_name_group) + room.getId() : room.getRoomName());
					contact.setEasemobId(room.getEasemobId());

					ContactDao.save(contact);

					// 获得选择的联系人id
					StringBuilder sb = new StringBuilder();
					for (Contact member : checkedContacts) {
						sb.append(member.getId()).append(",");
					}
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					String memberIds = sb.toString();
					int isGroup = Common.getInstance().getCurrentClass().getIsGroup();
					// The member request is sent only after the room exists, because it needs the
					// new room's id.
					RoomAddMembersRequest request = new RoomAddMembersRequest(contact.getId(), memberIds, isGroup, new ResponseListener<ResultResponse>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onCache(ResultResponse response) {
						}

						@Override
						public void onSuccess(ResultResponse response) {
							// When status is false the screen stays open and an error message is shown.
							// The dialog is still dismissed in onFinish2.
							if (response.isStatus()) {
								// The group chat opens only after members are added, and this
								// screen then closes.
								GroupChatActivity.start(ClassMembersListActivity.this, contact);
								finish();
							} else {
								Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onError(VolleyError e) {
							if (e instanceof CustomError) {
								CustomError customError = (CustomError) e;
								if (customError.getResponse() != null && customError.getResponse().getError() != null) {
									String errorMsg = customError.getResponse().getError().getError();
									if (!TextUtils.isEmpty(errorMsg)) {
										Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_LONG).show();
										return;
									}
								}
							}
							Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinish2() {
							ProgressDialog.getInstance().dismiss();
						}
					});
					request.setShouldCache(false);
					VolleyUtil.addRequest(request);
				}
			}

			@Override
			public void onError(VolleyError e) {
				// The error is logged before the message is shown.
				Logger.e(e, "onErrorResponse");

				if (e instanceof CustomError) {
					CustomError customError = (CustomError) e;
					if (customError.getResponse() != null && customError.getResponse().getError() != null) {
						String errorMsg = customError.getResponse().getError().getError();
						if (!TextUtils.isEmpty(errorMsg)) {
							// Each failure path dismisses the dialog itself, because this
							// request's onFinish2 does nothing.
							Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
							ProgressDialog.getInstance().dismiss();
							return;
						}
					}
				}
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
				ProgressDialog.getInstance().dismiss();
			}

			@Override
			public void onFinish2() {
			}
		});
		// Room creation is never cached, so each tap sends a fresh request.
		request.setShouldCache(false);
		VolleyUtil.addRequest(request, TAG);
	}

	private void loadMembers() {
		loadTeachers();
		// Teachers are always loaded; students are loaded only when the current user's type is not
		// 2.
		if (Common.getInstance().getCurrentUser().getType() != 2) {
			loadStudents();
		}
	}
}
