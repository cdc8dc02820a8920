/*
 * Shows a class's timeline of footprints (posts) in a paged list, backed by a local ORMLite cache
 * and one Volley request per page, and lets the user comment, praise, favorite, delete, change the
 * cover picture and resend posts whose pictures did not finish uploading. On start, up to one page
 * of cached rows is shown and then page 1 is requested. Each response is merged into the shared
 * footprints list that the adapter displays, and into the database, keeping rows that still hold
 * local attachments. Every user action sends its own request and, on success, edits that same
 * list, saves the changed footprint and notifies the adapter. Picture resends walk the local
 * attachments one index at a time through uploadPendingPictures and uploadPicture, and drop the
 * footprint from Common's footprint queue when they finish or fail.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.SystemCameraUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.CommentsCreateFootprintCommentRequest;
import net.pellato.android.duxue.entity.request.CommentsDestroyFootprintCommentRequest;
import net.pellato.android.duxue.entity.request.FavoritesCreateFootprintFavoriteRequest;
import net.pellato.android.duxue.entity.request.FootprintsDestroyFootprintRequest;
import net.pellato.android.duxue.entity.request.FootprintsPublicTimeLineRequest;
import net.pellato.android.duxue.entity.request.PraisesCreateFootprintPraiseRequest;
import net.pellato.android.duxue.entity.request.PraisesDestroyFootprintPraiseRequest;
import net.pellato.android.duxue.entity.request.UsersGetFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;
import net.pellato.android.duxue.entity.response.FootprintsPublicTimeLineResponse;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.module.home.circle.adapter.ClassCircleListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the top bar, as the emoji picker's listener feeding
 * commentEditText, and as the adapter's listener for per-item more, comment, delete and retry
 * taps.
 */
public class ClassCircleActivity extends BaseActivity implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		ClassCircleListAdapter.OnViewsClickListener {

	/**
	 * Handles one timeline page request. onStart and onFinish2 bracket it by setting loading and
	 * the refresh spinner, and onSuccess merges the page. onCache passes the cached copy to an
	 * empty handler, so cached responses leave the list unchanged. A new instance is created for
	 * every request.
	 */
	private class UsersPublicTimeLineResponseListener implements ResponseListener {

		@Override
		public void onStart() {
			// loading blocks both pull-to-refresh and load-more while a request is in flight;
			// onFinish2 clears it.
			loading = true;
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		public void onSuccess(Object response) {
			handleResponse((FootprintsPublicTimeLineResponse) response);
		}

		@Override
		public void onCache(Object response) {
			onResponseIgnored((FootprintsPublicTimeLineResponse) response);
		}

		@Override
		public void onFinish2() {
			loading = false;
			swipeRefreshLayout.setRefreshing(false);
		}

		public void onResponseIgnored(FootprintsPublicTimeLineResponse response) {

		}

		/**
		 * Merges one server page into footprints and the local database. The list is kept newest
		 * first by dateline. Shown items not newer than the page's first item are dropped before
		 * the page is appended, so overlapping pages are not repeated. The database window between
		 * the page's oldest dateline and the previous oldest shown dateline is then reconciled
		 * with rows that still hold local attachments.
		 */
		public void handleResponse(FootprintsPublicTimeLineResponse response) {

			// Made visible on every response, whether or not the page has items.
			emptyIconView.setVisibility(View.VISIBLE);
			if (response != null && response.getFootprints() != null && response.getFootprints().size() > 0) {

				List<Footprint> newFootprintList = response.getFootprints();

				// A page shorter than PAGE_SIZE is treated as the last one: for example, 7 items
				// against 10 sets noMoreData, and load-more stops.
				if (newFootprintList.size() < PAGE_SIZE) {
					noMoreData = true;
				}

				// A page-1 response replaces everything shown, including the rows that came from
				// the local cache at start-up.
				if (currentPage == FIRST_PAGE) {
					footprints.clear();
				}

				long deleteEndTime;
				// With nothing shown, the cleanup window reaches up to Integer.MAX_VALUE, so every
				// cached row from the page's oldest dateline upward is in range.
				if (footprints.isEmpty()) {
					deleteEndTime = Integer.MAX_VALUE;
				} else {
					// deleteEndTime is taken before the overlap is trimmed. Example: shown
					// datelines are 500, 400, 300 and the new page is 350, 250. startTime is 350,
					// and the first shown item not newer than it is 300 at index 2. Index 2 is
					// removed, leaving 500, 400; then 350, 250 is appended, and deleteEndTime is
					// 300.
					deleteEndTime = footprints.get(footprints.size() - 1).getDateline();
					long startTime = newFootprintList.get(0).getDateline();
					int foundIndex = -1;
					for (int i = 0; i < footprints.size(); i++) {
						if (footprints.get(i).getDateline() > startTime) {
							continue;
						}
						foundIndex = i;
						break;
					}
					if (foundIndex > -1) {
						// Removes from the end back to foundIndex, so the indices still to be
						// visited don't shift.
						for (int i = footprints.size() - 1; i >= foundIndex; i--) {
							footprints.remove(i);
						}
					}
				}

				// Two copies of the page are kept. list is what gets shown, with matched items
				// replaced by their merged version. items is what saveFootprints writes, with
				// matched items removed because they are saved one by one below.
				List<Footprint> items = new ArrayList<>();
				items.addAll(newFootprintList);
				List<Footprint> list = new ArrayList<>();
				list.addAll(newFootprintList);

				Logger.d(
						"startTime: " + newFootprintList.get(newFootprintList.size() - 1).getDateline()
								+ ", deleteEndTime: " + deleteEndTime, new Object[0]);
				// Deletes cached rows in the range from the oldest page dateline to deleteEndTime
				// - 1 that have no local attachments and are not in Common's footprint queue. The
				// -1 keeps the row at the previous oldest-shown dateline. The deleted count is
				// only logged.
				Logger.d(
						"deleteDataFromBase: " + deleteStaleFootprints(newFootprintList.get(newFootprintList.size() - 1).getDateline(),
								deleteEndTime - 1), new Object[0]);
				// Returns rows in the same window that still hold local attachments. A null result
				// means the query failed, and the merge below is skipped.
				List<Footprint> localList = queryLocalAttachmentFootprints(
						newFootprintList.get(newFootprintList.size() - 1).getDateline(),
						deleteEndTime - 1);
				if (localList != null) {
					Logger.d("localList.size(): " + localList.size(), new Object[0]);
				}

				if (localList != null && !localList.isEmpty()) {
					// A local row with attachments whose id is not on the new page is deleted from
					// the database.
					for (int i = localList.size() - 1; i >= 0; i--) {
						Footprint localFootprint = localList.get(i);
						boolean flag = false;
						for (int index = newFootprintList.size() - 1; index >= 0; index--) {
							if (newFootprintList.get(index).getId() == localFootprint.getId()) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							removeFootprint(localFootprint);
						}
					}

					// Walks the page from last to first, so items.remove(i) leaves the lower
					// indices of items still lined up with newFootprintList.
					for (int i = newFootprintList.size() - 1; i >= 0; i--) {
						Footprint footprint = newFootprintList.get(i);
						// This removal runs for each item on the page, not just for those with a
						// local match.
						Common.getInstance().getBlockedUserIds().remove(footprint.getId());
						for (int index = localList.size() - 1; index >= 0; index--) {
							Footprint localFootprint = localList.get(index);

							if (footprint.getId() == localFootprint.getId()) {
								// 用本地未完成的记录更新服务端返回的数据
								if (newFootprintList.get(i).getAttachments() != null
										&& !newFootprintList.get(i).getAttachments().isEmpty()
										&& newFootprintList.get(i).getAttachments().size()
										>= localFootprint.getLocalAttachments().size()) {

									// The server copy counts as finished once it has at least as
									// many attachments as were stored locally: 3 server
									// attachments against 3 local is finished, while 1 against 3
									// stays unfinished. A null or empty server list is unfinished.
									Logger.d("item.setIsUnfinished(false);", new Object[0]);
									footprint.setIsUnfinished(false);
								} else {
									Logger.d("item.setIsUnfinished(true);", new Object[0]);
									footprint.setIsUnfinished(true);
								}
								// Carries the local attachment data, the scoping ids and the
								// stored _id onto the server object. That object then replaces the
								// shown entry and is saved on its own.
								footprint.setHasLocalAttachments(localFootprint.isHasLocalAttachments());
								footprint.setLocalAttachments(localFootprint.getLocalAttachments());
								footprint.setAppId(Integer.valueOf(AppConfig.getInstance().getClientId()));
								footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
								footprint.set_id(localFootprint.get_id());
								list.set(i, footprint);
								items.remove(i);

								saveFootprint(footprint);
								break;
							}
						}
					}
				}

				// Appended after the overlap trim above, so footprints stays newest first as long
				// as each page arrives in dateline order.
				footprints.addAll(list);
				adapter.notifyDataSetChanged();
				// saveFootprints stamps the app, user and class ids on each remaining item before
				// storing it.
				saveFootprints(items);
				// Recorded only after a non-empty page, so the load-more listener can tell a
				// failed page from a loaded one.
				loadedPage = currentPage;

			} else {
				// An empty first page clears this class's whole cache; any empty page ends paging.
				if (currentPage == FIRST_PAGE) {
					deleteClassFootprints();
					//应该将本地数据装载进入
					loadLocalFootprints(Integer.MAX_VALUE);
				}
				noMoreData = true;
			}

			// Rebuilds the header last so it sees the final list: the empty view when nothing is
			// shown, the list header otherwise.
			updateHeader();
		}

		@Override
		public void onError(VolleyError error) {
			// On failure, older cached rows are offered instead. If anything is shown, up to one
			// page of stored rows older than the last shown item is appended, and the error toast
			// appears only when none were found. With an empty list no local load is tried, so the
			// toast always shows.
			int lastSize = 0;
			if (!footprints.isEmpty()) {
				lastSize = loadLocalFootprints(footprints.get(footprints.size() - 1).getDateline());
			}
			if (lastSize == 0) {
				// A CustomError carrying a non-empty server error text shows that text; anything
				// else shows the generic internet_error string.
				if (error instanceof CustomError) {
					CustomError customError = (CustomError) error;

					if (customError != null && customError.getResponse() != null
							&& customError.getResponse().getError() != null
							&& !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
						Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Page size sent with every timeline request, and the limit for each local page load.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Page numbers start at 1; requesting this page also stamps lastRefreshTime.
	 */
	private static final int FIRST_PAGE = 1;
	/**
	 * Tag attached to every Volley request from this screen and used in log lines.
	 */
	static final String TAG = ClassCircleActivity.class.getSimpleName();
	private static final String CLASS_CIRCLE_FOLDER = "class_circle";
	/**
	 * Folder used for the camera's temp capture file and for cover pictures.
	 */
	public static final String ALBUM_FOLDER = "album";

	/** 班级圈的ID */
	private int classId = 0;
	/** 当前加载就的最大页数 */
	int loadedPage = 1;
	/** 当前页数 */
	int currentPage = 1;
	/** 没有更多数据 */
	boolean noMoreData = false;
	/** 数据是否正在加载 */
	boolean loading = false;
	private LoadMoreListView listView;
	/**
	 * Added as a non-selectable list header; updateHeader fills it when the list has items.
	 */
	private View headerView;
	/**
	 * Shown by the list while it is empty. updateHeader looks up the same cover, avatar and
	 * message view ids in it as in the header.
	 */
	private View emptyView;
	private View emptyIconView;
	/**
	 * Bottom comment bar. While it is visible, a touch on the list or the back key closes it
	 * first.
	 */
	LinearLayout commentLayout;
	/**
	 * Emoji grid container toggled by the face button. It is hidden each time the bar opens or the
	 * text field is touched.
	 */
	View faceInputLayout;
	private TextView commentSendText;
	ImageView commentFaceButton;
	EditText commentEditText;

	private SwipeRefreshLayout swipeRefreshLayout;

	/** 拍照返回的图片url */
	Uri tempCaptureUri;
	/** 拍照获取图片的文件 */
	private File tempCaptureFile;
	/** 班级圈 背景 图片 */
	ImageView coverImage;
	/** 点赞的 TextView */
	TextView praiseTextView;

	/**
	 * Only read by getPendingPhotoUrl, which expects it to be set.
	 */
	Footprint pendingFootprint;
	TextView tipView;
	/** UniversalImageLoader 框架的配置 */
	DisplayImageOptions imageOptions;

	/**
	 * The same list instance is handed to the adapter, so every change here must be followed by
	 * notifyDataSetChanged. The click handlers address items by adapter position into this list.
	 */
	ArrayList<Footprint> footprints;
	ClassCircleListAdapter adapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The theme is applied before setContentView, so inflated views pick up the theme
		// attributes resolved later.
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_class_circle);

		// initViews must run before initData, which sets the adapter on listView and starts
		// loading data.
		initViews();
		initData();

		// The camera writes its output to this fixed temp file; onActivityResult reads the picture
		// back from it.
		tempCaptureFile = FileUtils.getTempFile(ALBUM_FOLDER, "tempCapture.jpg");
		tempCaptureUri = Uri.fromFile(tempCaptureFile);

		// Registered for Footprint events until onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		// The top bar title comes from the optional title extra; an empty value keeps the layout's
		// text.
		if (getIntent() != null && getIntent().hasExtra("title") && !TextUtils
				.isEmpty(getIntent().getStringExtra("title"))) {
			TextView teacherName = ((TextView) findViewById(R.id.tv_top_bar_title));
			teacherName.setText(getIntent().getStringExtra("title"));
		}

		ImageView backImageView = (ImageView) findViewById(R.id.iv_top_bar_back);
		backImageView.setOnClickListener(this);

		ImageView rightImageView = (ImageView) findViewById(R.id.iv_top_bar_right);
		rightImageView.setOnClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The spinner color comes from the theme's highlightedTextColor attribute.
		int colorResourceId = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
		swipeRefreshLayout.setColorSchemeResources(colorResourceId);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Ignored while a request is running. Otherwise it restarts from page 1, whose
				// response replaces the list.
				if (loading) {
					return;
				}
				currentPage = FIRST_PAGE;
				requestFootprints(currentPage);
			}
		});

		listView = (LoadMoreListView) findViewById(R.id.lmlv_content);

		// Inflated with listView as parent but not attached, so its layout params apply;
		// addHeaderView then adds it as non-selectable.
		headerView = getLayoutInflater().inflate(R.layout.view_header_lv_class_circle, listView, false);

		emptyView = (View) findViewById(R.id.empty);
		emptyIconView = (View) findViewById(R.id.empty_icon);

		listView.setEmptyView(emptyView);
		listView.addHeaderView(headerView, null, false);
		listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (loading) {
					return;
				}
				// Stops once the last requested page was short or empty. After a failed request
				// currentPage is ahead of loadedPage, so the next scroll tries the same page again.
				if (noMoreData) {
					return;
				}

				// Example: with loadedPage 2 and currentPage 2, this asks for page 3. If page 3
				// fails, currentPage stays at 3, above loadedPage 2, and the next scroll asks for
				// page 3 again.
				if (currentPage <= loadedPage) {
					currentPage++;
				}
				noMoreData = false;
				requestFootprints(currentPage);
			}
		});

		// Puts the emoji fragment in place before the comment bar views are looked up.
		showEmojiPanel(false);
		commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
		commentFaceButton = (ImageView) commentLayout.findViewById(R.id.iv_comment_face);
		commentEditText = (EditText) commentLayout.findViewById(R.id.et_comment);
		commentSendText = (TextView) commentLayout.findViewById(R.id.tv_comment_send);

		faceInputLayout = (View) findViewById(R.id.ll_face_input);

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch-down on the list while the comment bar is shown only closes the bar. The
				// event is consumed, so it neither scrolls nor taps an item.
				if ((event.getAction() == MotionEvent.ACTION_DOWN) && (commentLayout.getVisibility() != View.GONE)) {
					resetCommentInput();
					return true;
				}
				return false;
			}
		});
	}

	private void initData() {
		// Shared options for cover and avatar loads: memory and disk caching, honoring EXIF
		// orientation.
		imageOptions =
				new DisplayImageOptions.Builder().considerExifParams(true)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
		Intent intent = getIntent();
		// A positive class_id extra selects the class. Otherwise the id is parsed from
		// NormalUtil.getCurrentUserId(), and Integer.parseInt throws if that string is not a
		// number. The database queries in this class filter class_id by that same NormalUtil
		// value.
		if (intent.getIntExtra("class_id", 0) > 0) {
			classId = intent.getIntExtra("class_id", 0);
		} else {
			classId = Integer.parseInt(NormalUtil.getCurrentUserId());
		}
		footprints = new ArrayList<>();
		adapter = new ClassCircleListAdapter(this, footprints);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);

		// loading is set before the first request is sent, so a scroll to the end of the cached
		// rows can't start a second request.
		loading = true;
		updateHeader();
		// Cached rows are shown first, up to one page, then page 1 is requested; its response
		// replaces them.
		loadLocalFootprints(Integer.MAX_VALUE);
		requestFootprints(currentPage);
	}

	/**
	 * Fills whichever of the empty view or list header is on screen with the current user's cover,
	 * avatar, name and an unread-messages banner. Nothing happens when Common has no current user.
	 * coverImage is re-pointed to the view found in that layout each time.
	 */
	private void updateHeader() {
		View view;
		if (footprints == null || footprints.size() == 0) {
			view = emptyView;
		} else {
			view = headerView;
		}

		Contact contact = Common.getInstance().getCurrentUser();
		if (contact != null) {
			coverImage = (ImageView) view.findViewById(R.id.niv_cover);
			if (!TextUtils.isEmpty(contact.getBackground())) {
				ImageLoader.getInstance()
						.displayImage(contact.getBackground(), coverImage, imageOptions);
			} else {
				coverImage.setImageResource(ThemeUtils.resolveThemeAttr(this, R.attr.classCircleTopImageView).resourceId);
			}

			coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showChangeCoverDialog();
				}
			});

			if (!TextUtils.isEmpty(contact.getAvatar().getSmall())) {
				ImageView avatarView = (ImageView) view.findViewById(R.id.niv_avatar);
				ImageLoader.getInstance()
						.displayImage(contact.getAvatar().getSmall(), avatarView, imageOptions);
				// An avatar tap opens the footprints screen for the current user's id.
				avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ClassCircleActivity.this, UserFootprintsActivity.class);
						intent.putExtra("user_id", Common.getInstance().getCurrentUserId());
						startActivity(intent);
					}
				});

			}

			if (!TextUtils.isEmpty(contact.getScreenName())) {
				((TextView) view.findViewById(R.id.tv_username)).setText(contact.getScreenName());
			}

			// Counts unread comment and praise notifications for this app, user and class, newest
			// first; the newest one's content feeds the banner's avatar. A database error is
			// swallowed and leaves the count at 0, which hides the banner.
			List<Notification> notifications = null;
			String content = null;
			long newMessageCount = 0;
			try {
				QueryBuilder queryBuilder = DatabaseHelper.getHelper()
						.getDao(Notification.class)
						.queryBuilder();
				queryBuilder.orderBy("dateline", false);
				Where where = queryBuilder.where();
				where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
						where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
						where.eq("class_id", NormalUtil.getCurrentUserId()),
						where.or(where.eq("type", "comment"), where.eq("type", "praise")),
						where.eq("read_status", false));
				notifications = queryBuilder.query();
				newMessageCount = notifications.size();
				if (newMessageCount > 0) {
					content = notifications.get(0)
							.getContent();
				}
			} catch (SQLException e) {

			}
			View llNewMessage = view.findViewById(R.id.ll_new_messages);
			if (newMessageCount > 0 && !TextUtils.isEmpty(content)) {
				llNewMessage.setVisibility(View.VISIBLE);
				NetworkImageView newAvatarView = (NetworkImageView) view.findViewById(R.id.niv_new_messages_avatar);
				TextView messageContentView = (TextView) view.findViewById(R.id.tv_new_messages_content);
				// The banner text is the count followed by the many_news string.
				messageContentView.setText(newMessageCount + getResources().getString(R.string.many_news));
				JSONObject object;
				try {
					// The avatar URL sits at custom_content.from_uavatar.small inside the
					// notification's JSON content. If any level is missing, the avatar is not set;
					// a parse error is only printed.
					object = new JSONObject(content);
					if (object.has("custom_content")) {
						object = object.getJSONObject("custom_content");
						if (object.has("from_uavatar")) {
							object = object.getJSONObject("from_uavatar");
							if (object != null) {
								if (object.has("small")) {
									newAvatarView.setImageUrl(object.getString("small"), VolleyUtil.getImageLoader());
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Opens the same footprints screen for the current user with show_notifications
				// set to true.
				llNewMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClassCircleActivity.this, UserFootprintsActivity.class);
						intent.putExtra("user_id", Common.getInstance().getCurrentUserId());
						intent.putExtra("show_notifications", true);
						startActivity(intent);
					}
				});
			} else {
				llNewMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores each footprint after stamping the app id, current user id and class id, the three
	 * columns every local query filters on. createOrUpdate runs per item; a failing item is
	 * printed and the rest still save.
	 */
	private void saveFootprints(List<Footprint> items) {
		Dao dao = DatabaseHelper.getHelper()
				.getDao(Footprint.class);
		for (Footprint footprint : items) {
			footprint.setAppId(Integer.valueOf(AppConfig.getInstance().getClientId()));
			footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
			footprint.setClassId(Integer.valueOf(NormalUtil.getCurrentUserId()));
			try {
				dao.createOrUpdate(footprint);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param deleteEndtime 只加载 dateline 早于该时间的本地数据
	 */

	private int loadLocalFootprints(long deleteEndtime) {
		// Appends up to PAGE_SIZE stored rows strictly older than the given dateline, newest
		// first, and returns how many were added. It returns 0 when there are no rows or the
		// database fails. Passing Integer.MAX_VALUE loads the newest cached page.
		int size = 0;
		try {
			QueryBuilder queryBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.queryBuilder();
			queryBuilder.orderBy("dateline", false);
			Where where = queryBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.lt("dateline", deleteEndtime));
			queryBuilder.limit((long) PAGE_SIZE);
			List<Footprint> items = queryBuilder.query();
			// The header is rebuilt only when rows were added, since it may need to switch away
			// from the empty view.
			if (!items.isEmpty()) {
				footprints.addAll(items);
				adapter.notifyDataSetChanged();
				updateHeader();
			}
			size = items.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Returns rows of this scope flagged unfinished with a dateline between the bounds, both
	 * inclusive as SQL BETWEEN is. Returns null if the query fails.
	 */
	private List<Footprint> queryUnfinishedFootprints(long startDateline, long stopDateline) {
		List<Footprint> footprintList = null;
		try {
			QueryBuilder queryBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.queryBuilder();
			queryBuilder.orderBy("dateline", false);
			Where where = queryBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.eq("is_unfinished", true),
					where.between("dateline", startDateline, stopDateline));
			footprintList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return footprintList;
	}

	/**
	 * The same window query as above, but for rows flagged has_local_attachments; handleResponse
	 * uses it to find posts whose pictures are still local. Returns null on a database error,
	 * which callers must check.
	 */
	private List<Footprint> queryLocalAttachmentFootprints(long startDateline, long stopDateline) {
		List<Footprint> footprintList = null;
		try {
			QueryBuilder queryBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.queryBuilder();
			queryBuilder.orderBy("dateline", false);
			Where where = queryBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.eq("has_local_attachments", true),
					where.between("dateline", startDateline, stopDateline));
			footprintList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return footprintList;
	}

	/**
	 * Removes every cached footprint of this app, user and class; used when page 1 comes back
	 * empty.
	 */
	private void deleteClassFootprints() {
		try {
			DeleteBuilder deleteBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.deleteBuilder();
			Where where = deleteBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()));
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 删除该时间段内没有本地附件、且不在上传队列中的记录 */
	private int deleteStaleFootprints(long startDateline, long endDateline) {
		// Collects the ids in Common's footprint queue so that rows still being uploaded are kept.
		// Returns the deleted row count, or 0 on error.
		int result = 0;
		try {
			DeleteBuilder deleteBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.deleteBuilder();
			Where where = deleteBuilder.where();
			List<Integer> tempList = new ArrayList<>();
			if (!Common.getInstance().getFootprints().isEmpty()) {
				for (Footprint footprint : Common.getInstance().getFootprints()) {
					tempList.add(footprint.getId());
				}
			}
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.eq("has_local_attachments", false),
					where.notIn("id", tempList),
					where.between("dateline", startDateline, endDateline));
			result = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes by dateline, not by id: every row of this app, user and class with the same dateline
	 * as the given footprint is removed.
	 */
	private void deleteFootprintsByDateline(Footprint footprint) {
		try {
			DeleteBuilder deleteBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.deleteBuilder();
			Where where = deleteBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.eq("dateline", footprint.getDateline()));
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one timeline request for the given page of classId with PAGE_SIZE items. Requests are
	 * tagged with TAG and marked cacheable; the cached copy is routed to onCache, which does not
	 * touch the list.
	 */
	private void requestFootprints(int page) {
		Logger.d("getListData: " + page, new Object[0]);
		// lastRefreshTime is set only when page 1 is requested.
		if (page == FIRST_PAGE) {
			lastRefreshTime = System.currentTimeMillis();
		}

		FootprintsPublicTimeLineRequest request = new FootprintsPublicTimeLineRequest(classId, page, PAGE_SIZE,
				new UsersPublicTimeLineResponseListener());
		request.setShouldCache(true);
		VolleyUtil.sendRequest(request, TAG);
	}

	@Override
	public void onClick(View view) {
		// Back hides the keyboard before finishing. The right button opens the post screen with
		// request code 22241, whose result onActivityResult turns into a new first item.
		switch (view.getId()) {
			case R.id.iv_top_bar_back:
				ViewUtils.hideKeyboard(this);
				finish();
				break;
			case R.id.iv_top_bar_right:
				Intent intent = new Intent(this, PostClassCircleActivity.class);
				startActivityForResult(intent, 22241);
				break;
		}
	}

	/**
	 * Returns the photo of pendingFootprint's first attachment, or an empty string when it has
	 * none; pendingFootprint itself must not be null.
	 */
	final String getPendingPhotoUrl() {
		if (pendingFootprint.getAttachments() != null && pendingFootprint.getAttachments().size() != 0) {
			return pendingFootprint.getAttachments().get(0).getPhoto();
		}
		return "";
	}

	/**
	 * Asks for the cover picture: with an output Uri the camera writes the photo there, without
	 * one the system picker returns the chosen picture.
	 */
	private void getPictureUri(Uri output, int requestCode) {
		// The result comes back to onActivityResult under requestCode: 22239 for the camera, 22238
		// for the picker.
		Intent intent;
		if (output != null) {
			intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are handled; a cancelled camera, picker or post leaves everything
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 22241) {
				// 发表完成后返回的新记录
				if (intent != null && intent.getBooleanExtra("posted", false) && intent.hasExtra("footprint") &&
						intent
								.getSerializableExtra("footprint") != null) {
					Footprint newFootprint = (Footprint) intent.getSerializableExtra("footprint");

					if (newFootprint.getAttachments() != null && newFootprint.getAttachments().size() > 0) {
					}
					// The new post is put at the top. The header is rebuilt only when the post is
					// now the sole item, because that is when the list leaves the empty view.
					footprints.add(0, newFootprint);
					adapter.notifyDataSetChanged();
					if (footprints.size() == 1) {
						updateHeader();
					}
				}
			} else if (requestCode == 22239) {
				// 拍照
				if (tempCaptureFile.exists()) {
					// The camera wrote to tempCaptureFile; if that file is missing nothing
					// happens. PictureUtils resolves it under ALBUM_FOLDER, and a null result
					// shows the picture error toast.
					PictureInfo pictureInfo = PictureUtils.getPictureInfo(ALBUM_FOLDER, tempCaptureUri);
					if ((pictureInfo == null)) {
						Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
					} else {
						uploadCoverImage(pictureInfo.getFile());
					}
				}
			} else {
				if (intent != null) {
					// 从相册选取
					if (requestCode == 22238) {
						// The picker's result Uri is resolved the same way before the cover
						// upload.
						Uri uri = SystemCameraUtil.getPhotoUri(intent, this, false);
						PictureInfo pictureInfo = PictureUtils.getPictureInfo(ALBUM_FOLDER, uri);
						if ((pictureInfo == null)) {
							Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT)
									.show();
						} else {
							uploadCoverImage(pictureInfo.getFile());
						}
					}
				} else {
					// Request codes other than 22241 and 22239 that come back with no intent go to
					// the share service's sign-in handler for that code, if one is registered.
					UMSsoHandler ssoHandler = ShareUtil.socialService.getConfig().getSsoHandler(requestCode);
					if (ssoHandler != null) {
						ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
					}
				}
			}
		}
	}

	private void uploadCoverImage(File coverFile) {
		// Posts the picture as the multipart field pic, along with the access token. A response
		// JSON code of 4000 means success: the current user's background is set from
		// data.background, and updateHeader reloads the cover. Any other code shows the server
		// message. If the body is not JSON, code stays 0 and an empty message is shown. Network
		// failures are ignored.
		RequestParams params = new RequestParams();
		params.put("access_token", Common.getInstance().getAccessToken());
		try {
			// If the file can't be opened, the exception is printed and the request still goes out
			// without pic.
			params.put("pic", coverFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		FileTransferClient.getInstance()
				.post(AppConfig.getInstance().getDomain2() + "users/update_background.honggu", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
								String response = com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBody, getCharset());
								JSONObject o;
								int code = 0;
								String message = "";
								try {
									o = new JSONObject(response);
									code = o.getInt("code");
									message = o.getString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (code == 4000) {
									Toast.makeText(MyApplication.getInstance(), R.string.success_bg, Toast.LENGTH_SHORT)
											.show();
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(response);
										jsonObject = jsonObject.getJSONObject("data");
										Common.getInstance().getCurrentUser()
												.setBackground(jsonObject.getString("background"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									updateHeader();
								} else {
									Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
							}
						});
	}

	/**
	 * 更多（...）弹框
	 */
	@Override
	public void onMoreClick(int position, Footprint footprint, View view) {
		// Delegates to showMorePopup, which anchors the menu to the tapped view.
		showMorePopup(position, footprint, view);
	}

	@Override
	public void onCommentClick(int position, Footprint footprint, Footprint.Comment comment) {
		// Tapping one's own comment offers copy and delete; tapping anyone else's comment opens
		// the input as a reply to it.
		if (comment.getUser().getId() == Common.getInstance().getCurrentUserId()) {
			resetCommentInput();
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			// The dialog is shown before its window content is replaced with the chooser layout.
			// The unused title, dividers and cancel entry are then hidden, leaving two rows.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dlg_choose_picture_source);

			dlg.setCanceledOnTouchOutside(true);
			dlg.setCanceledOnTouchOutside(true);

			window.findViewById(R.id.tv_title)
					.setVisibility(View.GONE);
			window.findViewById(R.id.iv_title_divider)
					.setVisibility(View.GONE);
			window.findViewById(R.id.iv_choice_1_divider)
					.setVisibility(View.GONE);
			window.findViewById(R.id.tv_cancel)
					.setVisibility(View.GONE);

			TextView copyView = (TextView) window.findViewById(R.id.tv_choice_0);
			copyView.setText(R.string.copy);
			copyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the comment text as plain text labeled text.
					cmb.setPrimaryClip(ClipData.newPlainText("text", comment.getDetail()));
					dlg.dismiss();
				}
			});

			TextView deleteView = (TextView) window.findViewById(R.id.tv_choice_1);
			deleteView.setText(R.string.delete_collection);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteComment(footprint, comment);
					dlg.dismiss();
				}
			});

			TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		} else {
			showCommentInput(position, footprint, comment);
		}
	}

	private void deleteComment(final Footprint footprint, final Footprint.Comment comment) {

		// Deletes the comment on the server. On success it removes that object from the
		// footprint's comments, lowers commentCount by 1 and saves the footprint. Errors are
		// silent and the comment stays shown.
		CommentsDestroyFootprintCommentRequest request = new CommentsDestroyFootprintCommentRequest(comment.getId(),
				new ResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object response) {
						footprint.getComments()
								.remove(comment);
						footprint.setCommentCount(footprint.getCommentCount() - 1);
						adapter.notifyDataSetChanged();
						saveFootprint(footprint);
					}

					@Override
					public void onCache(Object response) {
					}

					@Override
					public void onFinish2() {
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
		request.setShouldCache(false);
		VolleyUtil.sendRequest(request, TAG);
	}

	@Override
	public void onDeleteClick(final int position, final Footprint footprint) {

		// Confirmation dialog; only the OK button calls deleteFootprint, after dismissing the
		// dialog.
		final Dialog mDialog = new Dialog(this, R.style.dialog);
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.dialog_confirm, null);
		mDialog.setContentView(contentView);
		mDialog.show();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = mDialog.getWindow();
		// Adds 20 dp of padding around the window. The width is set to MATCH_PARENT after copying
		// the current attributes, so the other attributes are kept.
		int padding = BaseInfoUtil.dpToPx(MyApplication.getInstance(), 20.0f);
		window.getDecorView()
				.setPadding(padding, padding, padding, padding);
		params.copyFrom(window.getAttributes());
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		((TextView) contentView.findViewById(R.id.tv_title)).setText(R.string.hint);
		contentView.findViewById(R.id.view_divider)
				.setVisibility(View.VISIBLE);
		TextView contentView2 = (TextView) contentView.findViewById(R.id.tv_content);
		contentView2.setVisibility(View.VISIBLE);
		contentView2.setText(R.string.make_sure_delete);

		TextView leftButton = (TextView) contentView.findViewById(R.id.tv_left);
		leftButton.setText(R.string.cancel);
		TextView rightButton = (TextView) contentView.findViewById(R.id.tv_right);
		rightButton.setText(R.string.ok);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				deleteFootprint(position, footprint);
			}
		});
	}

	private void deleteFootprint(int position, Footprint footprint) {

		// Deletes the footprint on the server by id. On success it drops every matching entry from
		// Common's footprint queue and the first matching item from the shown list, then rebuilds
		// the header. The header falls back to the empty view if the list is now empty. On failure
		// it shows delete_error and changes nothing.
		final int id = footprint.getId();
		FootprintsDestroyFootprintRequest request = new FootprintsDestroyFootprintRequest(id,
				new ResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Object response) {
						for (int index = Common.getInstance().getFootprints().size() - 1; index >= 0; index--) {
							if (Common.getInstance().getFootprints().get(index).getId() == id) {
								Common.getInstance().getFootprints().remove(index);
							}
						}
						for (int index = footprints.size() - 1; index >= 0; index--) {
							if (footprints.get(index).getId() == id) {
								footprints.remove(index);
								break;
							}
						}

						adapter.notifyDataSetChanged();
						updateHeader();
					}

					@Override
					public void onCache(Object response) {

					}

					@Override
					public void onFinish2() {

					}

					@Override
					public void onError(VolleyError error) {
						Toast.makeText(MyApplication.getInstance(), R.string.delete_error, Toast.LENGTH_SHORT)
								.show();
					}
				});

		request.setShouldCache(false);
		VolleyUtil.sendRequest(request, TAG);
	}

	/**
	 * Builds the floating menu for one item, with comment, praise, favorite and share entries, and
	 * shows it to the left of the tapped view. When the current user is already among the item's
	 * praises, the praise entry reads cancel and undoes the praise.
	 */
	@SuppressWarnings("deprecation")
	private void showMorePopup(final int position, final Footprint footprint, View parentView) {
		// 获取弹窗布局
		View popupView = View.inflate(this, R.layout.view_pw_class_circle_more, null);
		View itemComment = popupView.findViewById(R.id.ll_post_comment);
		View itemPraise = popupView.findViewById(R.id.ll_post_praise);
		View itemShare = popupView.findViewById(R.id.ll_post_share);

		Resources res = getResources();
		if (footprints.get(position)
				.isFavorite()) {
			Drawable icon = res.getDrawable(R.drawable.shoucang);
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		} else {
			Drawable icon = res.getDrawable(R.drawable.bg_no_favorites);
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		}
		// 创建一个PopuWidow对象
		final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		boolean isPraised = false;
		if (footprint.getPraises() != null && footprint.getPraises()
				.size() > 0) {
			// Finds whether the current user has praised this item; isPraised decides which praise
			// listener is attached.
			for (Footprint.Praise item : footprint.getPraises()) {
				if (item.getUser()
						.getId() == Common.getInstance().getCurrentUserId()) {
					isPraised = true;
					break;
				}
			}
			if (isPraised) {
				praiseTextView = (TextView) popupView.findViewById(R.id.tv_post_praise);
				praiseTextView.setText(R.string.cancel);
				itemPraise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
						// The toggle reads the isPraise flag of footprints.get(position), so
						// position must still point at the same item. If that flag is cleared, the
						// tap praises again.
						if (footprints.get(position)
								.isPraise()) {
							cancelPraise(position, footprint);
						} else {
							praise(position, footprints.get(position));
						}
					}
				});
			}
		}

		// 设置弹窗的 评论布局
		itemComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				showCommentInput(position, footprint, null);
			}
		});

		if (!isPraised) {
			// 设置弹窗 点赞布局
			itemPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					praise(position, footprint);
				}
			});
		}
		// 设置弹窗 收藏布局
		itemShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry with id ll_post_share sends a favorite request, not a share.
				favorite(position, footprint);
				pw.dismiss();
			}
		});
		popupView.findViewById(R.id.ll_post_to_share).setOnClickListener(new ClassCircleActivity$18(this, footprint, pw));
		// A transparent background together with outside touches lets a tap outside the popup
		// close it.
		pw.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pw.setOutsideTouchable(true);
		pw.setTouchable(true);
		// 获取点击view 的坐标
		int location[] = new int[2];
		parentView.getLocationOnScreen(location);
		// 测量弹窗尺寸
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The popup is measured unconstrained because it has not been laid out yet. It is centered
		// vertically on the anchor and placed 5 dp to its left. Example: a 60 px popup beside a 20
		// px anchor at y 400 gets halfHeight 20 and a top of 380.
		int halfHeight = (popupView.getMeasuredHeight() - parentView.getHeight()) / 2;
		int xPos = location[0] - popupView.getMeasuredWidth() - BaseInfoUtil.dpToPx(5.0f);
		pw.showAtLocation(parentView, Gravity.NO_GRAVITY, xPos, location[1] - halfHeight);
	}

	private void showCommentInput(final int position, final Footprint footprint, final Footprint.Comment comment) {

		// Opens the comment bar for a new comment (comment is null) or for a reply. The send, face
		// and text-touch listeners are rebound on each call, so sending targets the position,
		// footprint and comment of the latest call.
		faceInputLayout.setVisibility(View.GONE);

		commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(this, R.attr.chatFaceIcon).resourceId);

		commentLayout.setVisibility(View.VISIBLE);

		if (comment != null) {
			// The reply hint is the reply string, followed by the other user's screen name and a
			// colon.
			commentEditText.setHint(getResources().getString(R.string.reply) + comment.getUser()
					.getScreenName() + ": ");
		} else {
			commentEditText.setHint("");
		}

		commentEditText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the soft keyboard right after focusing the field; the result receiver does
		// nothing.
		inputMethodManager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT,
				new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
					}
				});

		commentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				faceInputLayout.setVisibility(View.GONE);
				commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(ClassCircleActivity.this, R.attr.chatFaceIcon).resourceId);
				return false;
			}
		});

		// 发送评论
		commentSendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = commentEditText.getText()
						.toString()
						.trim();
				// Whitespace-only text is not sent, and the bar stays open.
				if (TextUtils.isEmpty(content)) {
					return;
				}

				postComment(content, position, footprint, comment);
			}
		});

		commentFaceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The face button swaps between the emoji grid and the keyboard, switching its
				// icon to show which one the next tap brings.
				ViewUtils.hideKeyboard(commentLayout);

				if (faceInputLayout.getVisibility() == View.GONE) {
					faceInputLayout.setVisibility(View.VISIBLE);
					commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(ClassCircleActivity.this, R.attr.chatKeyboardIcon).resourceId);
				} else {
					faceInputLayout.setVisibility(View.GONE);
					commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(ClassCircleActivity.this, R.attr.chatFaceIcon).resourceId);
				}
			}
		});
	}

	private void postComment(String content, final int position, final Footprint footprint, final Footprint.Comment comment) {
		// Sends the comment with the replied comment's id, or 0 for a top-level comment. On
		// success the bar is cleared, the server's returned comment is added to
		// footprints.get(position), commentCount goes up by 1 and the item is saved. Errors are
		// silent and the typed text stays.
		CommentsCreateFootprintCommentRequest request = new CommentsCreateFootprintCommentRequest(footprint.getId(), comment != null ? comment.getId() : 0, content, new ResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object response) {
				resetCommentInput();

				Footprint item = footprints.get(position);
				item.getComments().add(((CommentsCreateFootprintCommentResponse) response).getComment());
				item.setCommentCount(item.getCommentCount() + 1);

				adapter.notifyDataSetChanged();

				saveFootprint(item);
			}

			@Override
			public void onCache(Object response) {

			}

			@Override
			public void onFinish2() {

			}

			@Override
			public void onError(VolleyError error) {

			}
		});

		request.setShouldCache(false);
		VolleyUtil.sendRequest(request, TAG);
	}

	final void cancelPraise(final int position, final Footprint footprint) {
		// Removes the praise on the server. On success it drops the first praise by the current
		// user from the list, clears the praise flag, lowers praiseCount by 1, saves and
		// refreshes. Errors are silent.
		PraisesDestroyFootprintPraiseRequest request = new PraisesDestroyFootprintPraiseRequest(footprint.getId(), new ResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object response) {
				for (int praiseIndex = footprint.getPraises().size() - 1; praiseIndex >= 0; praiseIndex--) {
					if (footprint.getPraises()
							.get(praiseIndex)
							.getUser()
							.getId() == Common.getInstance().getCurrentUserId()) {
						footprint.getPraises()
								.remove(praiseIndex);
						break;
					}
				}

				footprint.setPraise(false);
				footprint.setPraiseCount(footprint.getPraiseCount() - 1);

				saveFootprint(footprint);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCache(Object response) {
			}

			@Override
			public void onFinish2() {

			}

			@Override
			public void onError(VolleyError error) {

			}
		});
		request.setShouldCache(false);
		VolleyUtil.sendRequest(request, TAG);
	}

	final void praise(final int position, final Footprint footprint) {
		// Adds a praise. On success the current user's praise is inserted at the top and
		// praiseCount is raised by 1 only if the user is not already listed, so a repeated success
		// doesn't double count. The item is looked up by position in footprints, not through the
		// passed footprint.
		PraisesCreateFootprintPraiseRequest request = new PraisesCreateFootprintPraiseRequest(footprint.getId(), new ResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object response) {
				boolean hasPraised = false;
				for (int j = 0; j < footprints.get(position)
						.getPraises()
						.size(); j++) {
					if (footprints.get(position)
							.getPraises()
							.get(j)
							.getUser()
							.getId() == Common.getInstance().getCurrentUserId()) {
						hasPraised = true;
						break;
					}
				}

				if (!hasPraised) {
					Footprint.Praise praise = footprints.get(position).new Praise();
					praise.setUser(Common.getInstance().getCurrentUser());
					footprints.get(position)
							.getPraises()
							.add(0, praise);
					footprints.get(position)
							.setPraiseCount(footprints.get(position)
									.getPraiseCount() + 1);
				}

				footprints.get(position)
						.setPraise(true);

				Footprint footprint = footprints.get(position);

				saveFootprint(footprint);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCache(Object response) {
			}

			@Override
			public void onFinish2() {

			}

			@Override
			public void onError(VolleyError error) {

			}
		});
		request.setShouldCache(false);
		VolleyUtil.sendRequest(request, TAG);
	}

	private void favorite(final int position, final Footprint footprint) {
		// Marks the item at position as favorite after the server accepts the request, then saves
		// it. There is no undo here, and errors are silent.
		FavoritesCreateFootprintFavoriteRequest request = new FavoritesCreateFootprintFavoriteRequest(footprint.getId(), new ResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object response) {
				footprints.get(position)
						.setFavorite(true);

				saveFootprint(footprints.get(position));

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCache(Object response) {

			}

			@Override
			public void onFinish2() {

			}

			@Override
			public void onError(VolleyError error) {

			}
		});
		request.setShouldCache(false);
		VolleyUtil.sendRequest(request, TAG);
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open comment bar; only a second press leaves the screen.
		if (commentLayout.getVisibility() == View.VISIBLE) {
			ViewUtils.hideKeyboard(commentLayout);
			commentLayout.setVisibility(View.GONE);
		} else {
			ViewUtils.hideKeyboard(this);
			super.onBackPressed();
		}
	}

	final void resetCommentInput() {
		// Clears the text and hint, then hides the keyboard and the bar. Called after a comment is
		// sent, on a list touch, and before the own-comment dialog.
		commentEditText.setText("");
		commentEditText.setHint("");

		ViewUtils.hideKeyboard(commentLayout);
		commentLayout.setVisibility(View.GONE);
	}

	private void showEmojiPanel(boolean show) {
		// Called once from initViews with false.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.emojicon, EmojiconsFragment.newInstance(show))
				.commit();
	}

	@Override
	public void onEmojiconBackspaceClicked(View view) {
		// Both emoji callbacks edit commentEditText, the only input they feed.
		EmojiconsFragment.backspace(commentEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditText, emojicon);
	}

	final void showChangeCoverDialog() {
		// Hides the keyboard through the decor view's window token, then shows the chooser. Take
		// photo starts the camera into tempCaptureUri with code 22239; album starts the picker
		// with 22238.
		View viewShow = ClassCircleActivity.this.getWindow()
				.peekDecorView();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(viewShow.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.dlg_choose_picture_source);

		((TextView) window.findViewById(R.id.tv_title)).setText(R.string.change_pic_album);
		TextView takePhoneView = (TextView) window.findViewById(R.id.tv_choice_0);
		takePhoneView.setText(R.string.take_phone);
		takePhoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPictureUri(tempCaptureUri, 22239);
				dlg.dismiss();
			}
		});

		TextView fromAlbumView = (TextView) window.findViewById(R.id.tv_choice_1);
		fromAlbumView.setText(R.string.from_pic);
		fromAlbumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPictureUri(null, 22238);
				dlg.dismiss();
			}
		});

		TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	public void onRetryClick(int position, Footprint footprint) {
		// A failed post with no local attachments can't be resent, so the user is offered a
		// delete; otherwise the user is offered a resend.
		if (footprint.getLocalAttachments() == null || footprint.getLocalAttachments()
				.isEmpty()) {
			showDeleteFailedDialog(position, footprint);
		} else {
			showRetryDialog(position, footprint);
		}
	}

	private void showRetryDialog(final int position, final Footprint footprint) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage("发送失败，是否重新发送？")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						// A resend starts from index 0 with isRetry true, which skips the cached
						// upload config. Pictures already uploaded are skipped by display order.
						uploadPendingPictures(true, footprint, 0);
					}
				})
				.setTitle("提示")
				.show();
	}

	private void showDeleteFailedDialog(final int position, final Footprint footprint) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage("找不到要上传的图片，是否删除？")
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						// Removes every entry with this id from Common's queue and from the shown
						// list, then deletes the stored rows by dateline.
						for (int index = Common.getInstance().getFootprints().size() - 1; index >= 0; index--) {
							if (Common.getInstance().getFootprints()
									.get(index)
									.getId() == footprint.getId()) {
								Common.getInstance().getFootprints()
										.remove(index);
							}
						}
						for (int index = footprints.size() - 1; index >= 0; index--) {
							if (footprints.get(index)
									.getId() == footprint.getId()) {
								footprints.remove(index);
							}
						}
						deleteFootprintsByDateline(footprint);
						adapter.notifyDataSetChanged();
						updateHeader();
					}
				})
				.setTitle("提示")
				.show();
	}

	private void uploadPendingPictures(boolean isRetry, final Footprint footprint, int imageIndex) {
		// Finds the next local attachment that still needs uploading and starts it. Local
		// attachments whose display order already appears among the server attachments are
		// skipped. Example: local orders 1, 2, 3 and server orders 1, 2 move the index from 0 to
		// 2, so the third picture is next. When every local attachment is matched, the footprint
		// is simply dropped from Common's queue.
		LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isRetry);
		// attachmentOrderId moves in step with imageIndex, so both hold the same value after the
		// loop.
		int attachmentOrderId = imageIndex;
		// 跳过已经上传过的图片
		while (imageIndex < footprint.getLocalAttachments()
				.size() && footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()) {
			boolean flag = false;
			for (ImageAttachment attachment : footprint.getAttachments()) {
				if (attachment.getDisplayOrder() == footprint.getLocalAttachments()
						.get(imageIndex)
						.getDisplayOrder()) {
					flag = true;
					break;
				}
			}
			if (flag) {
				imageIndex++;
				attachmentOrderId++;
			} else {
				break;
			}
		}

		if (attachmentOrderId == footprint.getLocalAttachments()
				.size()) {
			for (int index = Common.getInstance().getFootprints()
					.size() - 1; index >= 0; index--) {
				if (Common.getInstance().getFootprints()
						.get(index)
						.getId() == footprint.getId()) {
					Common.getInstance().getFootprints()
							.remove(index);
				}
			}
		} else {
			final int startIndex = attachmentOrderId;
			RoomGetUploadConfigResponse.UploadConfig uploadConfig = null;
			// A first attempt may reuse the cached config stored under circle_upload_config_ plus
			// the user id. A retry always asks the server for a new token, and since uploadPicture
			// passes isRetry on, every picture of a retry fetches its own token.
			if(!isRetry){
				uploadConfig = CacheUtil.getCache("circle_upload_config_" + Common.getInstance().getCurrentUserId(), RoomGetUploadConfigResponse.UploadConfig.class);
			}

			// The check treats timestamp as milliseconds and expires as seconds: timestamp
			// 1,000,000 with expires 3600 stays usable while now is below 4,600,000. A missing
			// config, an empty token or an expired config triggers a fetch of a new one.
			if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.getUpToken()) || uploadConfig.getTimestamp() +
					uploadConfig.getExpires() * 1000L <= System.currentTimeMillis()) {
				LogUtil.e(TAG, "UsersGetFootprintUpTokenRequest:");
				UsersGetFootprintUpTokenRequest request = new UsersGetFootprintUpTokenRequest(new
						ResponseListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onFinish2() {
							}

							@Override
							public void onSuccess(Object response) {
								RoomGetUploadConfigResponse.UploadConfig config =
										((RoomGetUploadConfigResponse) response).getUploadConfig();
								if (config != null && !TextUtils.isEmpty(config.getUpToken())) {
									// With a usable token, the upload continues from the same
									// start index.
									uploadPicture(config, isRetry, footprint, startIndex);
								} else {
									Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all,
											Toast.LENGTH_SHORT).show();
									for (int index = Common.getInstance().getFootprints()
											.size() - 1; index >= 0; index--) {
										if (Common.getInstance().getFootprints()
												.get(index)
												.getId() == footprint.getId()) {
											Common.getInstance().getFootprints()
													.remove(index);
										}
									}
								}
							}

							@Override
							public void onError(VolleyError error) {

								// Any failure to get a token shows the upload error and drops the
								// footprint from Common's queue, which ends this upload chain.
								Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
								for (int index = Common.getInstance().getFootprints()
										.size() - 1; index >= 0; index--) {
									if (Common.getInstance().getFootprints()
											.get(index)
											.getId() == footprint.getId()) {
										Common.getInstance().getFootprints()
												.remove(index);
									}
								}
							}

							@Override
							public void onCache(Object response) {
							}
						});
				request.setShouldCache(false);
				VolleyUtil.sendRequest(request, TAG);
			} else {
				uploadPicture(uploadConfig, isRetry, footprint, startIndex);
			}
		}
	}

	private void uploadPicture(RoomGetUploadConfigResponse.UploadConfig uploadConfig, final boolean isRetry,
	                           final Footprint footprint, final int attachmentOrderId) {
		// Uploads the local attachment at attachmentOrderId through the Qiniu UploadManager. On
		// HTTP 200 it moves on to the next attachment through uploadPendingPictures, or marks the
		// footprint finished after the last one. Any failure shows the upload error and drops the
		// footprint from Common's queue.
		File file = null;
		String localPatch = footprint.getLocalAttachments()
				.get(attachmentOrderId)
				.getLocalPath();
		Logger.d("localPatch: " + localPatch, new Object[0]);
		if (localPatch.startsWith("content://")) {
			PictureInfo pictureInfo = PictureUtils.getPictureInfo(CLASS_CIRCLE_FOLDER,
					Uri.parse(footprint.getLocalAttachments()
							.get(attachmentOrderId)
							.getLocalPath()));
			if (pictureInfo != null) {
				file = pictureInfo.getFile();
			}
		} else if (localPatch.startsWith("file://")) {
			file = new File(Uri.parse(footprint.getLocalAttachments()
					.get(attachmentOrderId)
					.getLocalPath())
					.getPath());
		} else {
			file = new File(footprint.getLocalAttachments()
					.get(attachmentOrderId)
					.getLocalPath());
		}

		// A missing config, or a file that is unresolved, absent or a directory, ends the chain
		// here with the error toast.
		if (uploadConfig == null || file == null || !file.exists() || file.isDirectory()) {
			Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT)
					.show();
			for (int index = Common.getInstance().getFootprints()
					.size() - 1; index >= 0; index--) {
				if (Common.getInstance().getFootprints()
						.get(index)
						.getId() == footprint.getId()) {
					Common.getInstance().getFootprints()
							.remove(index);
				}
			}
			return;
		}

		//		x:id 足迹的 id
		//		x:order_num 当前照片的序号，起始为 1
		//		x:fname 照片名字
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("x:id", String.valueOf(footprint.getId()));
		// The x: prefixed entries travel as Qiniu custom variables; index 0 is sent with order_num
		// 1.
		paramsMap.put("x:order_num", String.valueOf(attachmentOrderId + 1));
		paramsMap.put("x:fname", file.getName());
		LogUtil.e(TAG, "paramsMap: " + paramsMap);

		UploadManager uploadManager = new UploadManager();
		// The storage key is the config's keyPrefix followed by the file name.
		uploadManager.put(file.getPath(),
				uploadConfig.getKeyPrefix() + file.getName(),
				uploadConfig.getUpToken(),
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						LogUtil.e(TAG, "complete: " + info + ", " + response);
						// Index size - 1 is the last picture. With 3 local attachments, success at
						// index 2 finishes the post, while success at index 0 or 1 goes on to the
						// next picture.
						if (info.statusCode == 200) {
							if (attachmentOrderId == footprint.getLocalAttachments()
									.size() - 1) {
								for (int index = Common.getInstance().getFootprints()
										.size() - 1; index >= 0; index--) {
									if (Common.getInstance().getFootprints()
											.get(index)
											.getId() == footprint.getId()) {
										Common.getInstance().getFootprints()
												.remove(index);
									}
								}
								// The flag is cleared on the stored row and on the first shown
								// item with the same id, so both the cache and the list stop
								// showing the post as unfinished.
								Footprint storedFootprint = queryFootprintById(footprint.getId());
								if (storedFootprint != null) {
									storedFootprint.setIsUnfinished(false);
									saveFootprint(storedFootprint);
								}
								for (int index = footprints.size() - 1; index >= 0; index--) {
									if (footprints.get(index)
											.getId() == footprint.getId()) {
										footprints.get(index).setIsUnfinished(false);
										adapter.notifyDataSetChanged();
										break;
									}
								}
							} else {
								uploadPendingPictures(isRetry, footprint, attachmentOrderId + 1);
							}
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT)
									.show();
							for (int index = Common.getInstance().getFootprints()
									.size() - 1; index >= 0; index--) {
								if (Common.getInstance().getFootprints()
										.get(index)
										.getId() == footprint.getId()) {
									Common.getInstance().getFootprints()
											.remove(index);
								}
							}
						}
					}
				},
				new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
						// UploadOptions carries the custom variables with no mime type and no CRC
						// check; progress below 1 is only logged.
						if (percent < 1) {
							LogUtil.e(TAG, "progress: " + percent);
						}
					}
				}, null));
	}

	private Footprint queryFootprintById(int id) {
		// Returns the first stored row of this app, user and class with the given id, or null when
		// none exists or the query fails.
		Footprint footprint = null;
		try {
			QueryBuilder queryBuilder = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.queryBuilder();
			queryBuilder.orderBy("dateline", false);
			Where where = queryBuilder.where();
			where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
					where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
					where.eq("class_id", NormalUtil.getCurrentUserId()),
					where.eq("id", id));
			footprint = (Footprint) queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return footprint;
	}

	private Dao.CreateOrUpdateStatus saveFootprint(Footprint footprint) {
		// Inserts or updates the footprint with ORMLite's createOrUpdate and returns its status,
		// or null on a database error. Unlike saveFootprints, it does not stamp the app, user or
		// class ids, so the object must already carry them to be found by the scoped queries.
		Dao.CreateOrUpdateStatus status = null;
		try {
			status = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.createOrUpdate(footprint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

	private int removeFootprint(Footprint footprint) {
		// Deletes the row matching the object's id and returns the deleted count, or 0 on error.
		int result = 0;
		try {
			result = DatabaseHelper.getHelper()
					.getDao(Footprint.class)
					.delete(footprint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(Footprint footprint) {
		// Copies the unfinished flag from a posted Footprint onto the first shown item with the
		// same id, then refreshes. Events that arrive before the list has items are dropped.
		if (footprints == null || footprints.isEmpty() || adapter == null) {
			return;
		}
		for (Footprint item : footprints) {
			if (item.getId() == footprint.getId()) {
				item.setIsUnfinished(footprint.isUnfinished());
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	private HashSet<Integer> pendingIds = new HashSet<>();

	public HashSet<Integer> getPendingIds() {
		return pendingIds;
	}

	/**
	 * The setter replaces the set object itself, so a set obtained earlier from the getter is no
	 * longer the one held.
	 */
	public void setPendingIds(HashSet<Integer> pendingIds) {
		this.pendingIds = pendingIds;
	}

	/**
	 * Set to the current time whenever page 1 is requested.
	 */
	private long lastRefreshTime = 0;

}
