/*
 * Shows a teacher's class messages in a paged, pull-to-refresh list. From that list the user can
 * open a message, edit or delete it, or enter a selection mode to delete several messages at once.
 * onCreate builds the views and then calls initList, which creates the shared messages and
 * selectedMessages lists and requests the first page. Page results come back through
 * TeachersShowTeacherMessagesResponseListener, which fills messages and tracks lastLoadedPage and
 * noMoreData for the refresh and scroll handlers. Delete responses remove the affected entries
 * from both lists, then refresh the adapter and the selection count.
 */
package net.pellato.android.duxue.module.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.widget.adapter.MessageManagementListAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.TeachersDestroyBatchClassMessageRequest;
import net.pellato.android.duxue.entity.request.TeachersDestroyClassMessageRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherMessageListRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse.MessageDetail;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherMessagesResponse;

public class MessageManagementActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = MessageManagementActivity.class.getSimpleName();
	private View emptyView;
	private LoadMoreListView listView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * The same list object is handed to the adapter in initList. After that it is only changed in
	 * place (clear, addAll, remove), never reassigned.
	 */
	ArrayList<ClassesShowClassMessageDetailResponse.MessageDetail> messages;
	MessageManagementListAdapter adapter;
	/**
	 * Page number of the last network page that arrived with a message list. Scroll loads ask for
	 * lastLoadedPage + 1, so a page that fails is asked for again rather than skipped. For
	 * example, after page 2 arrives this is 2 and a scroll requests 3; if page 3 fails it stays 2,
	 * and the next scroll requests 3 again.
	 */
	int lastLoadedPage = 1;
	/**
	 * Page of the request in flight. The response listener reads this field, not the request, to
	 * decide whether to replace or append.
	 */
	int currentPage = 1;
	private static final int PAGE_SIZE = 10;
	private static final int FIRST_PAGE = 1;
	/**
	 * Set once a page comes back short or without a list. Only pull-to-refresh sets it back to
	 * false.
	 */
	boolean noMoreData = false;
	/**
	 * Set by the list listener's onStart and cleared in onFinish2. While it is true, loadPage drops
	 * new requests.
	 */
	boolean loading = false;
	private TextView rightText;
	/**
	 * In selection mode, item clicks toggle row checkboxes instead of opening the detail screen.
	 */
	boolean editing = false;
	/**
	 * Holds entries taken from messages. ArrayList remove and removeAll match entries by equals.
	 */
	ArrayList<ClassesShowClassMessageDetailResponse.MessageDetail> selectedMessages;
	TextView selectCountText;
	private ImageView deleteButton;
	private RelativeLayout editControl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_teacher_messages_management);
		initViews();
		initList();
	}

	private void initViews() {
		ImageView imageView = (ImageView) findViewById(R.id.iv_top_bar_back);
		imageView.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.tv_top_bar_right);
		rightText.setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);
		deleteButton.setOnClickListener(this);
		selectCountText = (TextView) findViewById(R.id.tv_select_count);
		editControl = (RelativeLayout) findViewById(R.id.rl_edit_control);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		// The theme attribute is resolved to a resource id, and that id is used for all four
		// refresh spinner colours.
		int colorAccent = ThemeUtils.resolveThemeAttr(
				MessageManagementActivity.this, R.attr.highlightedTextColor)
				.resourceId;
		swipeRefresh.setColorScheme(colorAccent, colorAccent,
				colorAccent, colorAccent);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (loading) {
					return;
				}
				// Refresh restarts at page 1 and re-enables scroll loading. The old items stay
				// visible until the response clears them in onNextPageLoaded.
				currentPage = FIRST_PAGE;
				noMoreData = false;
				loadPage(currentPage);
			}
		});
		emptyView = findViewById(R.id.empty);
		listView = (LoadMoreListView) findViewById(R.id.lmlv_messages);
		listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

				if (noMoreData) {
					return;
				}
				// Scroll loading waits until at least one item is in the list, so it cannot run
				// ahead of the initial page 1 request.
				if (messages.size() == 0) {
					return;
				}
				if (loading) {
					return;
				}
				// Derived from the last page that arrived, not from currentPage, so a failed
				// request does not advance the page count.
				currentPage = lastLoadedPage + 1;
				loadPage(currentPage);
			}

		});
	}

	/**
	 * Opened by a long press on a row. Edit passes the message id to CreateMessagesActivity.
	 * Delete passes ids as null, so the confirm dialog takes the single-message path.
	 */
	public void showOptionsDialog(final MessageDetail detail) {

		final Dialog dlg = new Dialog(this, R.style.dialog);
		LayoutInflater mInflaster = LayoutInflater.from(this);
		View layoutView = mInflaster.inflate(R.layout.dlg_manage_growth_file,
				null);
		TextView tv = (TextView) layoutView.findViewById(R.id.tv_title);
		tv.setText(R.string.notification_manager);

		TextView editText = (TextView) layoutView.findViewById(R.id.tv_edit);
		editText.setText(R.string.editing);
		TextView delete = (TextView) layoutView.findViewById(R.id.tv_delete);
		delete.setText(R.string.delete_collection);

		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageManagementActivity.this,
						CreateMessagesActivity.class);
				intent.putExtra("message_id",detail.getId());
				startActivity(intent);
				dlg.dismiss();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteConfirmDialog(detail,null);
				dlg.dismiss();
			}
		});

		dlg.setContentView(layoutView);
		dlg.show();

	}

	/**
	 * The ids string picks the path. From the options dialog the call is (detail, null), which
	 * deletes one message. From the delete button it is (null, "5,8"), for example, which sends a
	 * batch request. Cancel does nothing.
	 */
	private void showDeleteConfirmDialog(final MessageDetail detail, final String ids) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.are_you_want_delete)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								if(TextUtils.isEmpty(ids)){
									//delete single message
									deleteSingleMessage(detail);
								}else{
									//delete selected messages
									deleteMessagesByIds(ids);
								}

							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//nothing
					}
				})
				.show();
	}

	private void deleteSingleMessage(final MessageDetail detail) {
		// Sends the message id with the constant 1. A cached reply is ignored, and no progress
		// dialog is shown for this request.
		TeachersDestroyClassMessageRequest request = new TeachersDestroyClassMessageRequest(
				detail.getId(), 1,
				new ResponseListener() {
					@Override
					public void onSuccess(Object response) {
						handleDeleteResult((ResultResponse) response);
					}

					@Override
					public void onCache(Object response) {
						ignoreResult((ResultResponse) response);
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onError(VolleyError error) {

						// Error text sent by the server is shown when it is present and non-empty.
						// Otherwise a generic network error toast is shown. The same pattern is
						// used in the other two listeners.
						if (error instanceof CustomError) {
							CustomError customError = (CustomError) error;
							if (customError != null
									&& customError.getResponse() != null
									&& customError.getResponse().getError() != null
									&& !TextUtils
									.isEmpty(customError.getResponse()
											.getError().getError())) {
								Toast.makeText(
										MyApplication.getInstance(),
										customError.getResponse().getError()
												.getError(), Toast.LENGTH_SHORT)
										.show();
								return;
							}

						}
						Toast.makeText(MyApplication.getInstance(),
								R.string.internet_error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFinish2() {

					}


					public void ignoreResult(ResultResponse response) {

					}

					public void handleDeleteResult(ResultResponse response) {
						if (response != null && response.isStatus()) {
							// The message is also removed from the selection, so the count stays
							// correct if it was deleted from the options dialog while selection
							// mode was on.
							messages.remove(detail);
							selectedMessages.remove(detail);
							selectCountText.setText(getString(R.string.have_done_choice) + selectedMessages.size()+getString(R.string.ge));
							adapter.notifyDataSetChanged();
							Toast.makeText(MyApplication.getInstance(),
									R.string.notification_have_done_delete,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyApplication.getInstance(),
									R.string.notification_delete_fail,
									Toast.LENGTH_SHORT).show();
						}
					}

				}
		);
		// Caching is turned off so that a delete always goes to the server.
		request.setShouldCache(false);
		VolleyUtil.addRequest(request, TAG);
	}

	private void initList() {
		messages = new ArrayList<MessageDetail>();
		selectedMessages = new ArrayList<MessageDetail>();
		adapter = new MessageManagementListAdapter(MessageManagementActivity.this,
				messages);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {

				// The position is used directly as an index into messages, which is the list the
				// adapter shows.
				showOptionsDialog(messages.get(position));
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(editing){
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
					// The row's checkbox is toggled first, and the selection list then follows its
					// new state. Checking two rows, for example, shows the count 2 between the two
					// string resources.
					checkBox.toggle();
					if(checkBox.isChecked()){
						selectedMessages.add(messages.get(position));
					} else {
						selectedMessages.remove(messages.get(position));
					}
					selectCountText.setText(getString(R.string.have_done_choice) + selectedMessages.size()+getString(R.string.ge));
				}else{
					Intent intent = new Intent(MessageManagementActivity.this,MyNotificationDetailActivity.class);
					// The cast to Serializable requires MessageDetail to implement it; otherwise
					// it throws ClassCastException here.
					intent.putExtra("message",(Serializable) messages.get(position));
					startActivity(intent);
				}
			}
		});
		// currentPage is still 1 at this point, so the first screen shows page 1.
		loadPage(currentPage);
	}


	/**
	 * Returns without a request while loading is set. Caching is turned on, so the listener can
	 * also receive a stored copy through onCache, and onFirstPageLoaded shows that copy only when
	 * page 1 is being requested.
	 */
	final void loadPage(final int page) {
		if (loading) {
			return;
		}
		TeachersShowTeacherMessageListRequest request = new TeachersShowTeacherMessageListRequest(
				page, PAGE_SIZE,new TeachersShowTeacherMessagesResponseListener());
		request.setShouldCache(true);
		VolleyUtil.addRequest(request,
				TAG);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.tv_top_bar_right:
				// The selection is cleared both when entering and when leaving selection mode. The
				// adapter gets the new mode together with the emptied list.
				editing = !editing;
				selectedMessages.clear();
				adapter.updateSelection(editing,selectedMessages);
				if(editing){
					rightText.setText(R.string.finish);
					editControl.setVisibility(View.VISIBLE);
					selectCountText.setText(getString(R.string.have_done_choice) + selectedMessages.size()+getString(R.string.ge));
				} else {
					rightText.setText(R.string.editing);
					editControl.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_delete:
				//check
				if(selectedMessages.size()==0){
					Toast.makeText(MyApplication.getInstance(), R.string.please_choose_delete_item, Toast.LENGTH_SHORT).show();
					return;
				}
				String ids = joinIds(selectedMessages);
				showDeleteConfirmDialog(null,ids);


				break;
		}
	}

	/**
	 * A progress dialog is shown in onStart and dismissed in onFinish2. On success, every selected
	 * message is removed from the list and the selection is emptied. If the response is null,
	 * nothing is shown.
	 */
	private void deleteMessagesByIds(String ids) {
		TeachersDestroyBatchClassMessageRequest request = new TeachersDestroyBatchClassMessageRequest(ids,
				new ResponseListener() {
					@Override
					public void onSuccess(Object response) {
						handleBatchDeleteResult((ResultResponse) response);
					}

					@Override
					public void onCache(Object response) {
						ignoreResult((ResultResponse) response);
					}

					@Override
					public void onStart() {
						ProgressDialog.getInstance().show(
								MessageManagementActivity.this, R.string.deleting);
					}

					@Override
					public void onError(VolleyError error) {
						if (error instanceof CustomError) {
							CustomError customError = (CustomError) error;
							if (customError != null && customError.getResponse() != null
									&& customError.getResponse().getError() != null
									&& !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
								Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
								return;
							}

						}
						Toast.makeText(MyApplication.getInstance(),R.string.internet_error,Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish2() {
						ProgressDialog.getInstance().dismiss();
					}

					public void ignoreResult(ResultResponse response) {
					}

					public void handleBatchDeleteResult(ResultResponse response) {
						if (response != null) {
							if (response.isStatus()) {
								Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
								// removeAll must run before clear, because clearing first would
								// leave nothing to remove.
								messages.removeAll(selectedMessages);
								adapter.notifyDataSetChanged();
								selectedMessages.clear();
								selectCountText.setText(getString(R.string.have_done_choice) + selectedMessages.size()+getString(R.string.ge));
							} else {
								Toast.makeText(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		request.setShouldCache(false);
		// Unlike the other two requests, this one is queued without TAG.
		VolleyUtil.addRequest(request);
	}
	/**
	 * The parameter hides the field of the same name, so this joins whatever list is passed. Ids
	 * are joined with commas and there is no trailing comma. Ids 4, 7 and 9 give "4,7,9", a single
	 * id 4 gives "4", and an empty list gives an empty string.
	 */
	public String joinIds(ArrayList<MessageDetail> messages){
		String ids = "";
		for(int i=0;i<messages.size();i++){
			ids+=messages.get(i).getId();
			if(i!=messages.size()-1){
				ids+=",";
			}
		}
		return ids;
	}
	/**
	 * onStart marks a load as running and shows the spinner. A cached response goes to
	 * onFirstPageLoaded and a network response goes to onNextPageLoaded. onFinish2 clears the
	 * loading flag and hides the spinner.
	 */
	private class TeachersShowTeacherMessagesResponseListener implements
			ResponseListener {

		@Override
		public void onSuccess(Object response) {
			onNextPageLoaded(
					(TeachersShowTeacherMessagesResponse) response);
		}

		@Override
		public void onCache(Object response) {
			onFirstPageLoaded(
					(TeachersShowTeacherMessagesResponse) response);
		}

		@Override
		public void onStart() {
			// Set only once the request starts, so refresh, scroll and loadPage check this flag
			// before starting another request.
			loading = true;
			swipeRefresh.setRefreshing(true);
		}


		@Override
		public void onError(VolleyError error) {
			if (error instanceof CustomError) {
				CustomError customError = (CustomError) error;
				if (customError != null && customError.getResponse() != null
						&& customError.getResponse().getError() != null
						&& !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
					Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
					return;
				}

			}
			Toast.makeText(MyApplication.getInstance(),R.string.internet_error,Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish2() {
			loading = false;
			// Stops the spinner only if it is still showing.
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}
		}


		// cached data is only shown while the first page is requested
		public void onFirstPageLoaded(TeachersShowTeacherMessagesResponse response) {
			// Shows the cached copy without touching noMoreData or lastLoadedPage, so the network
			// response still controls paging.
			if (currentPage == FIRST_PAGE && response != null && response.getMessages() != null) {
				messages.clear();
				messages.addAll(response.getMessages());
				adapter.notifyDataSetChanged();
			}
		}

		public void onNextPageLoaded(TeachersShowTeacherMessagesResponse response) {
			// The empty view is attached only after a network response, so it does not show while
			// the first request is still pending.
			listView.setEmptyView(emptyView);
			if (response != null && response.getMessages() != null) {
				// With PAGE_SIZE 10, a page of 7 items sets noMoreData, while a page of exactly 10
				// lets the next scroll ask for another page.
				if (response.getMessages().size() < PAGE_SIZE) {
					noMoreData = true;
				}
				// A page 1 response replaces the list, as after a refresh. Later pages are
				// appended.
				if (currentPage == FIRST_PAGE) {
					messages.clear();
				}
				messages.addAll(response.getMessages());
				adapter.notifyDataSetChanged();
				// This only happens when the response carries a message list, and it is what
				// advances the next scroll request.
				lastLoadedPage = currentPage;
			} else {
				noMoreData = true;
			}
		}
	}
}
