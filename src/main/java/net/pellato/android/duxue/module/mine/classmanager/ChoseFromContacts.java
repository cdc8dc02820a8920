/*
 * Activity that lists the device's phone contacts, lets the user narrow them by text or jump by
 * index letter, and hands a chosen contact to AddStudentActivity. onCreate builds the views and
 * adapter, then starts an asynchronous query whose handler fills the shared contacts list and
 * refreshes the adapter. Typing in the filter rebuilds shownContacts, which the item click reads
 * so a tapped position maps to the row on screen. When the started activity returns RESULT_OK, its
 * result is passed back to this activity's caller and this screen closes.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.ClearEditText;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.sort.SortAdapter;
import com.renvenia.ui.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.bean.Contact;

public class ChoseFromContacts extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	// 右侧快速索引栏 --> 26个字母
	private SideBar sideBar;

	protected TextView completeButton;
	private TextView dialogText, emptyNotice;
	private ClearEditText filterEdit;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	ListView contactListView;

	SortAdapter adapter;
	List<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Starts as the same list object as contacts and is replaced by filterContacts with the list
	 * last handed to the adapter, so click positions index into what is displayed.
	 */
	private List<Contact> shownContacts = contacts;
	Uri phonesUri = Uri.parse("content://com.android.contacts/data/phones");
	AsyncQueryHandler queryHandler;
	/**
	 * Column order matters: onQueryComplete reads index 0 as the id, 1 as the name and 2 as the
	 * number.
	 */
	String[] projection = new String[] {
			ContactsContract.Contacts._ID, // 0
			ContactsContract.Contacts.DISPLAY_NAME, // 1
			ContactsContract.CommonDataKinds.Phone.NUMBER, // 2
			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
	};

	SideBar.OnTouchingLetterChangedListener letterListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			// getPositionForSection gives -1 when no contact has that index letter, and the list
			// then stays where it is.
			if (position != -1) {
				contactListView.setSelection(position);
			}
		}
	};

	TextWatcher filterWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Runs on every keystroke, so the list is refiltered and resorted once per character
			// typed or deleted.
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

	private class ContactsAsyncQueryHandler extends AsyncQueryHandler {

		/**
		 * The activity is reached through a weak reference for the preference lookups; once it has
		 * been collected, get() returns null and that null is passed on to PreferencesUtil.
		 */
		WeakReference<ChoseFromContacts> activityRef;

		public ContactsAsyncQueryHandler(ContentResolver cr,
				ChoseFromContacts activity) {
			super(cr);
			activityRef = new WeakReference<ChoseFromContacts>(activity);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			List<Contact> _contacts = new ArrayList<Contact>();
			Set<String> invitedNumberSet = new HashSet<String>();

			String invitedSetStr = PreferencesUtil.getString(
					activityRef.get(), "data", "invited_numbers");
			if(invitedSetStr != null) {
				// The stored value is parsed as a bracketed list with ", " separators: "[a, b]"
				// loses its brackets and splits into a and b.
				if(invitedSetStr.startsWith("[")) {
					invitedSetStr = invitedSetStr.substring(1);
				}
				if(invitedSetStr.endsWith("]")) {
					invitedSetStr = invitedSetStr.substring(0, invitedSetStr.length() -1);
				}

				Collections.addAll(invitedNumberSet, invitedSetStr.split(", "));
			}

			Set<String> invalidNumberSet = new HashSet<String>();
			String invalidSetStr = PreferencesUtil.getString(
					activityRef.get(), "data", "invalid_numbers");
			if(invalidSetStr != null) {
				if(invalidSetStr.startsWith("[")) {
					invalidSetStr = invalidSetStr.substring(1);
				}
				if(invalidSetStr.endsWith("]")) {
					invalidSetStr = invalidSetStr.substring(0, invalidSetStr.length() -1);
				}

				Collections.addAll(invalidNumberSet, invalidSetStr.split(", "));
			}

			// A null cursor ends the callback before anything changes, so the list keeps its
			// previous contents.
			if (cursor == null) {
				return;
			}

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();

			}

			for (int i = 0; i < cursor.getCount(); i++) {

				Contact contact = new Contact();
				cursor.moveToPosition(i);
				int userid = cursor.getInt(0);
				String name = cursor.getString(1);
				// Numbers are trimmed and stripped of dashes and spaces, then a leading +86 is
				// removed: "+86 12-34" becomes "1234".
				String telephone = cursor.getString(2).trim()
						.replace("-", "").replace(" ", "");

				if (telephone.startsWith("+86")) {
					telephone = telephone.substring(3);
				}
				LogUtil.e("信息", userid + " " +name + "  " + telephone);
				contact.setId(userid);
				contact.setScreenName(name);
				contact.setTelephone(telephone);

				// The pinyin field is filled from the name, then cut to one uppercase letter, or
				// "#" when that letter is not A to Z, so afterwards it holds only the index letter
				// used by the side bar and the sort.
				if (TextUtils.isEmpty(contact.getScreenPinyin()))
					contact.setScreenPinyin(characterParser.toPinyin(name));

				String sortString = contact.getScreenPinyin().substring(0, 1)
						.toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					contact.setScreenPinyin(sortString.toUpperCase());
				} else {
					contact.setScreenPinyin("#");
				}
				_contacts.add(contact);

			}

			// Contacts are replaced and the empty notice hidden only when at least one row was
			// read; an empty result leaves the earlier list and notice as they were.
			if (_contacts.size() > 0) {
				contacts.clear();
				contacts.addAll(_contacts);
				emptyNotice.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}

			cursor.close();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_contacts_list);
		context = this;
		initViews();
		initAdapter();

		// The query starts only after initAdapter because onQueryComplete calls
		// notifyDataSetChanged on the adapter.
		queryHandler = new ContactsAsyncQueryHandler(
				this.getContentResolver(), this);

		// Rows come back ordered by the localized sort key, which puts the unfiltered list in
		// index order without a sort in the handler.
		queryHandler.startQuery(0, null, phonesUri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	private void initViews() {
		((ImageView)findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		completeButton = (TextView) findViewById(R.id.wancheng);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(letterListener);

		contactListView = (ListView) findViewById(R.id.country_lvcountry);

		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(filterWatcher);
		emptyNotice = (TextView)findViewById(R.id.empty_notice);

		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChoseFromContacts.this, AddStudentActivity.class);
				// Reads shownContacts rather than contacts so the position matches the filtered
				// list; the class_id extra this activity received is forwarded unchanged.
				intent.putExtra("contact", shownContacts.get(position));
				intent.putExtra("class_id",getIntent().getStringExtra("class_id"));
				startActivityForResult(intent, 22243);
			}
		});
	}

	private void initAdapter() {

		adapter = new SortAdapter(this, contacts, null);
		contactListView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
		}
			
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterName
	 */
	private void filterContacts(String filterName) {
		List<Contact> filterDateList = new ArrayList<Contact>();

		// An empty filter reuses the contacts list itself, so the sort below reorders contacts in
		// place.
		if (TextUtils.isEmpty(filterName)) {
			filterDateList = contacts;

		} else {
			filterDateList.clear();
			for (Contact contact: contacts) {
				// A contact matches when its name contains the text or its one-letter index starts
				// with the uppercased text, so "z" matches every contact filed under Z while "zh"
				// matches by name only.
				if (contact.getScreenName().indexOf(filterName.toString()) != -1
						|| contact.getScreenPinyin().startsWith(filterName.toUpperCase())) {
					filterDateList.add(contact);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		shownContacts = filterDateList;
		adapter.updateContacts(filterDateList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any RESULT_OK return passes its data back to the caller
		// and closes this screen.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
