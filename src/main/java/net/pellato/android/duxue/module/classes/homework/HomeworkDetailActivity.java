/*
 * Shows one homework item and lets the user act on it. onCreate takes the Homework from the
 * intent, and loadHomeworkDetails sends a Volley request. HomeworkDetailsResponseListener stores
 * the reply in currentHomework, calls showHomework to fill the texts and the attachment grid, then
 * adds role-specific parts. The teacher who published the homework sees a table of students who
 * finished it. A parent gets a read button that sends checkHomework. Server attachments are copied
 * into a Homework folder under the app's download directory and opened from there. Deleting
 * reports RESULT_OK with the homework id and closes the screen.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.ProgressHorizontalDialog;
import net.pellato.android.duxue.entity.request.CheckStudentHomeworkRequest;
import net.pellato.android.duxue.entity.request.ClassesShowClassHomeworkDetailsRequest;
import net.pellato.android.duxue.entity.request.TeachersDestroyClassHomeworkRequest;
import net.pellato.android.duxue.entity.response.CheckStudentHomeworkResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksDetailResponse.HomeworkDetail;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse.Homework;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse.Homework.Attach;
import net.pellato.android.duxue.module.classes.homework.adapter.AttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

import org.apache.http.Header;

/**
 * onClick dispatches the top-bar back and delete buttons by view id, and the three inner listener
 * classes turn Volley results into UI changes.
 */
public class HomeworkDetailActivity extends BaseActivity implements OnClickListener {
	static final String TAG = HomeworkDetailActivity.class.getSimpleName();

	private TextView curriculumText, // 标题
			publishDateText, // 发布日期
			readText, // 点击已阅读
			fromUserText, // 发布老师
			contentText; // 内容
	private TableLayout finishTable; // 完成表
	private GridView attachGrid;

	/**
	 * homework comes from the intent and supplies the id and the class list used by delete;
	 * currentHomework comes from the detail response and is what showHomework renders.
	 */
	private Homework homework, currentHomework;
	/**
	 * Read from the "delete_able" extra; it decides whether the top-bar right icon is shown and
	 * clickable.
	 */
	private boolean deleteAble = false;
	/**
	 * curriculumId defaults to 0 when the "curriculum_id" extra is absent.
	 */
	private int homeworkId, curriculumId;
	/**
	 * Taken from the "IS_UPDATE" extra, defaulting to the current time in milliseconds, and passed
	 * unchanged to the detail request.
	 */
	private long updateTime;

	/*********************
	 * 接口请求
	 ************************/
	private String accountId = "";

	/**
	 * The attachment click handler and downloadAttach both resolve file names against this
	 * directory, so a downloaded file is found again on the next tap.
	 */
	File downloadDir; // 下载路径

	/**
	 * initViews reads deleteAble and loadHomeworkDetails reads homeworkId, curriculumId and
	 * updateTime, so all of them must be set before those two calls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_homework_detail);
		Intent t = getIntent();
		updateTime = t.getLongExtra("IS_UPDATE", System.currentTimeMillis());
		// Without a non-null serializable "homework" extra the activity closes at once and no
		// request is sent.
		if (t == null || !t.hasExtra("homework") || t.getSerializableExtra("homework") == null) {
			finish();
			return;
		}
		homework = (Homework) t.getSerializableExtra("homework");
		homeworkId = homework.getId();
		curriculumId = t.getIntExtra("curriculum_id", 0);
		deleteAble = t.getBooleanExtra("delete_able", false);
		downloadDir = new File(MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Homework");
		LogUtil.e(TAG, "fileDir: " + downloadDir.getPath());
		initViews();
		loadHomeworkDetails();
	}

	/**
	 * The delete icon gets a click listener only when deleteAble is true, so the iv_top_bar_right
	 * case in onClick can only be reached in that case.
	 */
	private void initViews() {

		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		ImageView img = (ImageView) findViewById(R.id.iv_top_bar_right);
		if (deleteAble) {
			img.setOnClickListener(this);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		fromUserText = (TextView) findViewById(R.id.tv_from_user);
		readText = (TextView) findViewById(R.id.tv_read);
		finishTable = (TableLayout) findViewById(R.id.tl_homework_finish);

		curriculumText = (TextView) findViewById(R.id.tv_curriculum);
		publishDateText = (TextView) findViewById(R.id.tv_publish_date);

		contentText = (TextView) findViewById(R.id.tv_content);

		attachGrid = (GridView) findViewById(R.id.gv_attach);
		// tv_finish_state is hidden for user type 2 and shown for every other type.
		if (Common.getInstance().getCurrentUserType() == 2) {
			findViewById(R.id.tv_finish_state).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_finish_state).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs currentHomework to be non-null, which is why it is called only from
	 * showHomeworkDetails after that field is set. Each text is set only when its value is
	 * non-empty, otherwise the layout's default text stays.
	 */
	private void showHomework() {
		if (!TextUtils.isEmpty(currentHomework.getCurriculumName()))
			curriculumText.setText(getString(R.string.title_is) + currentHomework.getCurriculumName());
		// Start time is in seconds and is multiplied by 1000L to get milliseconds, e.g. 1500000000
		// becomes 1500000000000.
		if (currentHomework.getStartTime() > 0) {
			Date publishDate = new Date(currentHomework.getStartTime() * 1000L);

			publishDateText.setText(getString(R.string.finish_time_is) + TimeUtil.formatDate(currentHomework.getStartTime() * 1000L) + "  " + TimeUtil.formatTime(currentHomework.getStartTime() * 1000L));
		}
		if (!TextUtils.isEmpty(currentHomework.getDetail())) {
			contentText.setText(getString(R.string.content_is) + currentHomework.getDetail());
		}
		if (!TextUtils.isEmpty(currentHomework.getPublishUser())) {
			fromUserText.setText(getResources().getString(R.string.release_teacher) + currentHomework.getPublishUser());
		}
		// Server attachments win: local attachments are shown only when the homework has no server
		// attachments.
		if (currentHomework.getAttaches() != null && currentHomework.getAttaches().size() > 0) {
			findViewById(R.id.rl_attach_title).setVisibility(View.VISIBLE);
			// The click handler indexes this same copy that the adapter displays, so a position
			// always maps to the tapped item.
			final ArrayList<Attach> list = new ArrayList<Attach>(currentHomework.getAttaches());
			AttachListAdapter adapter = new AttachListAdapter(HomeworkDetailActivity.this, list);
			attachGrid.setAdapter(adapter);
			attachGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String savePath = list.get(position).getSavePath();
					// Keeps the text after the last '/', e.g. ".../files/report.doc" gives
					// "report.doc"; with no '/' the index is -1 and the whole path is kept.
					// downloadAttach derives the name the same way.
					String filename = savePath.substring(savePath.lastIndexOf('/') + 1);
					File file = new File(downloadDir, filename);
					// A file already in downloadDir is opened directly with no network request.
					if (file.exists()) {
						startActivity(FileUtils.getOpenFileIntent(file.getPath()));
					} else {
						// Downloads only when external storage is mounted; otherwise a centred
						// toast tells the user there is no SD card.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							downloadAttach(list.get(position).getSavePath());
						} else {
							GravityToast.show(HomeworkDetailActivity.this, R.string.their_is_no_sd_card, Toast.LENGTH_SHORT, Gravity.CENTER);
						}

					}
				}
			});

			// Posting defers the scroll until the grid has been laid out with its items, then
			// resets the outer scroll view to the top.
			attachGrid.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.sl_content).scrollTo(0, 0);
				}
			});
		} else if (currentHomework.getLocalAttaches() != null && currentHomework.getLocalAttaches().size() > 0) {
			findViewById(R.id.rl_attach_title).setVisibility(View.VISIBLE);
			final ArrayList<LocalAttach> list = new ArrayList<LocalAttach>(currentHomework.getLocalAttaches());
			// VIEW mode with a null last argument shows the local files for viewing only.
			LocalAttachListAdapter adapter = new LocalAttachListAdapter(HomeworkDetailActivity.this, list, LocalAttachListAdapter.Mode.VIEW, null);
			attachGrid.setAdapter(adapter);
			attachGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtil.e(TAG, "filePath: " + list.get(position).getFile().getPath());
					// Local attachments are opened from their own path, with nothing downloaded or
					// copied.
					startActivity(FileUtils.getOpenFileIntent(list.get(position).getFile().getPath()));
				}
			});

			attachGrid.post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.sl_content).scrollTo(0, 0);
				}
			});
		}
	}

	/**
	 * Asks the server to mark homeworkId as read; caching is off so every tap reaches the server,
	 * and CheckStudentHomeworkResponseListener handles the reply.
	 */
	public void checkHomework() {
		CheckStudentHomeworkRequest request = new CheckStudentHomeworkRequest(homeworkId, new CheckStudentHomeworkResponseListener());
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	/**
	 * The account id is looked up only once; curriculumId is sent as a string, so 0 becomes "0".
	 */
	public void loadHomeworkDetails() {
		if (TextUtils.isEmpty(accountId))
			accountId = NormalUtil.getCurrentUserId();
		ClassesShowClassHomeworkDetailsRequest request = new ClassesShowClassHomeworkDetailsRequest(accountId, updateTime, homeworkId, curriculumId + "", new HomeworkDetailsResponseListener());
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	/**
	 * Builds one bordered, centred cell of the completion table. getDimension already returns
	 * pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling it a second time; the 6dp
	 * padding is converted to pixels the same way.
	 */
	private TextView createInfoView(String text) {
		float textSize = getResources().getDimension(R.dimen.text_size_extra_small);

		TextView tv = new TextView(HomeworkDetailActivity.this);
		tv.setBackgroundResource(R.drawable.bg_white_rectangle_gray_stroke);
		Log.e(HomeworkDetailActivity.class.getSimpleName(), "textSize:" + textSize);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setGravity(Gravity.CENTER);
		int padding = BaseInfoUtil.dip2px(getApplicationContext(), 6);
		tv.setPadding(padding, padding, padding, padding);

		tv.setText(text);

		return tv;
	}

	/**
	 * The FileAsyncHttpResponseHandler receives the body in its own file; onSuccess copies it into
	 * downloadDir under the URL's last path segment and opens it. The progress dialog is shown in
	 * onStart, updated in onProgress and dismissed in onFinish, which runs after either outcome.
	 */
	private void downloadAttach(final String downloadUrl) {
		FileTransferClient.getInstance().download(downloadUrl, new FileAsyncHttpResponseHandler(HomeworkDetailActivity.this) {
			@Override
			public void onStart() {
				ProgressHorizontalDialog.getInstance().show(HomeworkDetailActivity.this, R.string.down_loading);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				LogUtil.e(TAG, "onSuccess: " + downloadDir.length());
				try {
					String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
					LogUtil.e(TAG, "filename: " + filename);
					// The Homework folder is created the first time anything is downloaded into
					// it.
					if (!downloadDir.exists()) {
						downloadDir.mkdirs();
					}
					File targetFile = new File(downloadDir, filename);
					FileOutputStream out = new FileOutputStream(targetFile);// 文件输出流，将下载的数据写出到指定文件中
					// The nested finally blocks close the input and then the output stream, each
					// even when the 8 KB copy loop throws.
					try {
						FileInputStream is = new FileInputStream(file);// 文件输入流
						try {
							byte[] buf = new byte[8192];
							int len;
							while ((len = is.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
						} finally {
							is.close();
						}
					} finally {
						out.close();
					}
					Toast.makeText(MyApplication.getInstance(), getResources().getString(R.string.attachs_save) + targetFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
					startActivity(FileUtils.getOpenFileIntent(targetFile.getPath()));
				} catch (IOException e) {
					LogUtil.e(TAG, "IOException: " + e.getCause());
					e.printStackTrace();
					// Deletes the partly written target so the next tap does not find it in
					// downloadDir and open an incomplete file instead of downloading again.
					new File(downloadDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1)).delete();
					Toast.makeText(MyApplication.getInstance(), R.string.download_failure, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				LogUtil.e(TAG, "onFailure: " + statusCode);
				// Failure only shows a toast; the progress dialog is still dismissed by onFinish.
				Toast.makeText(MyApplication.getInstance(), R.string.download_failure, Toast.LENGTH_SHORT).show();
			}


			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				LogUtil.e(TAG, "onProgress: " + bytesWritten + "/" + totalSize);
				// Widening to long before multiplying avoids int overflow: 30000000 bytes times
				// 100 is 3000000000, and divided by a total of 50000000 gives 60 percent.
				int progress = (int) ((long) bytesWritten * 100 / totalSize);
				ProgressHorizontalDialog.getInstance().updateProgress(HomeworkDetailActivity.this, getResources().getString(R.string.down_load) + progress + "%", progress);
			}

			@Override
			public void onFinish() {
				ProgressHorizontalDialog.getInstance().dismiss();
			}
		});
	}

	/**
	 * Handles the delete reply. On a true status it returns RESULT_OK with the deleted homework_id
	 * and closes the screen; a false status or null response only shows a failure toast.
	 */
	private class ResultResponseListener implements ResponseListener<ResultResponse> {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(ResultResponse response) {
			if (response != null && response.isStatus()) {
				Intent intent = new Intent();
				intent.putExtra("homework_id", homeworkId);
				HomeworkDetailActivity.this.setResult(RESULT_OK, intent);
				GravityToast.show(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT, Gravity.CENTER);
				finish();
			} else {
				GravityToast.show(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}

		@Override
		public void onCache(ResultResponse response) {
		}

		@Override
		public void onError(VolleyError volleyError) {
			// A CustomError carries the server's own message, which is shown; any other error gets
			// the generic network message.
			if (volleyError instanceof CustomError) {
				CustomError customError = (CustomError) volleyError;
				InterfaceResponse errorResponse = customError.getResponse();
				Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish2() {
		}

	}

	/**
	 * Shows a progress dialog in onStart and dismisses it in onFinish2. Cached replies go to
	 * handleSubmitResponse, which does nothing, so only a network reply changes the UI.
	 */
	public class CheckStudentHomeworkResponseListener implements ResponseListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object response) {
			showSubmitResult((CheckStudentHomeworkResponse) response);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onCache(Object response) {
			handleSubmitResponse((CheckStudentHomeworkResponse) response);
		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(HomeworkDetailActivity.this, R.string.wait_for_submit);
		}

		public void handleSubmitResponse(CheckStudentHomeworkResponse response) {
		}

		/**
		 * A reply counts as success only when it holds a school student homework; the read button
		 * is then disabled so the same homework is not marked twice.
		 */
		public void showSubmitResult(CheckStudentHomeworkResponse response) {
			if (response != null && response.getSchoolStudentHomework() != null) {
				HomeworkDetailActivity.this.readText.setEnabled(false);
				Toast.makeText(HomeworkDetailActivity.this.getApplicationContext(), R.string.submit_have_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(HomeworkDetailActivity.this.getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(VolleyError volleyError) {
			if (volleyError instanceof CustomError) {
				CustomError customError = (CustomError) volleyError;
				// Each level of the error is checked for null and the message for emptiness; if
				// any check fails, the code falls through to the generic network message.
				if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
					Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish2() {
			ProgressDialog.getInstance().dismiss();
		}
	}


	/**
	 * Only onSuccess renders anything, because handleDetailsResponse is empty and cached replies
	 * are ignored.
	 */
	public class HomeworkDetailsResponseListener implements ResponseListener {
		@Override
		public void onSuccess(Object orgResponse) {
			showHomeworkDetails((ClassesShowClassHomeworksDetailResponse) orgResponse);
		}

		@Override
		public void onCache(Object orgResponse) {
			handleDetailsResponse((ClassesShowClassHomeworksDetailResponse) orgResponse);
		}

		@SuppressWarnings("unused")
		public void handleDetailsResponse(ClassesShowClassHomeworksDetailResponse response) {
		}

		public void showHomeworkDetails(ClassesShowClassHomeworksDetailResponse result) {
			// A null reply or an empty detail list returns early, leaving currentHomework null and
			// the screen as laid out.
			if (result == null || result.getHomeworkdetails() == null || result.getHomeworkdetails().size() == 0) {
				return;
			}

			// Only the first detail entry and its first homework are used.
			ClassesShowClassHomeworksDetailResponse.HomeworkDetail homeworkDetail = result.getHomeworkdetails().get(0);
			// currentHomework is set only here. Deletion and the RESULT_OK id use homeworkId from
			// the intent, so they do not wait for this response.
			currentHomework = homeworkDetail.getHomeworks().get(0);

			showHomework();

			// user type 1: teacher, 2: parent
			if (Common.getInstance().getCurrentUser().getType() == 1) {
				// The completion table appears only when the current user's id equals the detail's
				// uid.
				if (Common.getInstance().getCurrentUserId() == homeworkDetail.getUid()) {
					List<HomeworkDetail.StudentHomework> finishList = homeworkDetail.getStudentHomeworks();
					if (finishList != null && finishList.size() != 0) {
						finishTable.setVisibility(View.VISIBLE);
						// Adds one row per student, with a 120dp name cell and the completion
						// time, whose dateline in seconds is converted to milliseconds.
						for (HomeworkDetail.StudentHomework studentHomework : finishList) {
							TableRow tableRow = new TableRow(HomeworkDetailActivity.this);
							TextView tv = createInfoView(studentHomework.getUserName());
							tv.setWidth(BaseInfoUtil.dip2px(getApplicationContext(), 120));
							tableRow.addView(tv);
							tableRow.addView(createInfoView(TimeUtil.formatDateTime(studentHomework.getDateline() * 1000L)));

							finishTable.addView(tableRow, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
						}
					} else {
						// When no student has finished, the tv_nobody message is shown instead of
						// the table.
						findViewById(R.id.tv_nobody).setVisibility(View.VISIBLE);
					}
				}
			} else if (Common.getInstance().getCurrentUser().getType() == 2) {
				readText.setVisibility(View.VISIBLE);
				// A set check flag means the homework was already read, so the button stays
				// disabled; otherwise each click sends checkHomework.
				if (homeworkDetail.isCheckFlag()) {
					readText.setEnabled(false);
				} else {
					readText.setEnabled(true);
					readText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							checkHomework();
						}
					});
				}
			}

		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(HomeworkDetailActivity.this, R.string.progressing);
		}

		@Override
		public void onError(VolleyError volleyError) {
			if (volleyError instanceof CustomError) {
				CustomError customError = (CustomError) volleyError;
				InterfaceResponse errorResponse = customError.getResponse();
				Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish2() {
			ProgressDialog.getInstance().dismiss();
		}
	}

	/**
	 * Sends the delete request for homeworkId with the given type, adding it to the queue under
	 * TAG; the reply goes to ResultResponseListener.
	 */
	private void deleteHomework(int type) {
		TeachersDestroyClassHomeworkRequest request = new TeachersDestroyClassHomeworkRequest(homeworkId, type, new ResultResponseListener());
		request.setShouldCache(false);
		VolleyUtil.addRequest(request, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
		case R.id.iv_top_bar_right:
			// With zero or one class a plain confirmation deletes with type 0; with more classes
			// the user chooses between this class and all classes.
			if (homework.getClasses() == null || homework.getClasses().isEmpty() || homework.getClasses().size() == 1) {
				confirmDelete();
			} else {
				showDeleteChoiceDialog();
			}
			break;
		case R.id.tv_read:
			checkHomework();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the positive button sends a delete, with type 0; the negative button has no listener,
	 * so it just closes the dialog.
	 */
	private void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.are_you_want_delete)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteHomework(0);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Reuses the two-choice picture-source layout with new labels. Each choice sends its delete
	 * request and then dismisses the dialog, and cancel only dismisses it.
	 */
	private void showDeleteChoiceDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dlg_choose_picture_source, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.are_you_want_delete);
		TextView choice1 = (TextView) view.findViewById(R.id.tv_choice_0);
		choice1.setText(R.string.delete_all_class_this_message);
		TextView choice2 = (TextView) view.findViewById(R.id.tv_choice_1);
		choice2.setText(R.string.delete_this_class_this_message);
		// delete type 1: all classes, 0: this class only
		choice1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteHomework(1);
				dialog.dismiss();
			}
		});
		choice2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteHomework(0);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

}
