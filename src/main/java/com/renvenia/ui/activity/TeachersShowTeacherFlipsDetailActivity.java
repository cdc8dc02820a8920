/*
 * Shows one flipped-classroom video entry: it fetches the entry by a link or an id, fills the
 * author, date, text, praise and favorite views, and plays the attached video in a VideoView. Both
 * fetch paths report to TeachersShowClassFlipListener, which stores the result in flip and calls
 * bindFlip; the praise, favorite and share buttons act on that stored flip. While the activity is
 * resumed, a self-reposting Runnable compares playback positions each second to show or hide the
 * loading view. A screen wake lock is made in onResume, taken when playback starts, and released
 * on completion or in onPause. The favorite flag is returned to the caller through setResult.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.umeng.socialize.sso.UMSsoHandler;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.FavoritesCreateFlipFavoriteRequest;
import net.pellato.android.duxue.entity.request.PraisesCreateFlipPraiseRequest;
import net.pellato.android.duxue.entity.request.PraisesDestroyFlipPraiseRequest;
import net.pellato.android.duxue.entity.request.ShowClassFlipsByIdRequest;
import net.pellato.android.duxue.entity.request.TeachersShowClassFlipRequest;
import net.pellato.android.duxue.entity.response.FavoritesCreateFlipFavoriteResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

/**
 * 在线课堂的翻转课堂详情
 */
public class TeachersShowTeacherFlipsDetailActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Tag for the detail, favorite and praise requests; the link request in loadFlipByUrl is
	 * queued without it.
	 */
	private static final String TAG = TeachersShowTeacherFlipsDetailActivity.class
			.getSimpleName();

	private MediaController mediaController;

	/**
	 * Last entry received from the server, or null until a response arrives; every button handler
	 * checks it before use and the praise listeners change it in place.
	 */
	private TeachersShowTeacherFlipsResponse.SchoolClassFlip flip;

	private RelativeLayout playerBody;

	VideoView videoView;

	private NetworkImageView coverView;

	private ImageView avatarView;

	private ImageView backButton;

	private TextView realNameText;

	private TextView dateText;

	private EmojiconTextView detailText;

	private TextView collectText;

	private TextView praiseText;

	private Activity activity;

	/**
	 * Becomes 1 after a successful favorite and is sent back as "favorate_change" by
	 * finishWithResult, so the caller sees 0 or 1.
	 */
	private int favorateChange = 0;

	private View lineView;

	/**
	 * Device-level permission from BaseInfoUtil; bindFlip also needs the "autoplay" preference
	 * before it starts playback.
	 */
	private boolean autoPlay = false;

	private PowerManager powerManager;
	/**
	 * Made anew in each onResume and set to null in onPause, so a play click while paused skips
	 * acquire. Setting it to non-reference-counted before release lets one release undo any number
	 * of acquires from repeated play clicks.
	 */
	PowerManager.WakeLock wakeLock;

	ImageView playButton;

	View loadingView;

	/**
	 * True once the player reports ready or the position is seen moving; the play click and
	 * completion set it back to false, which makes progressChecker treat a stalled position as
	 * loading.
	 */
	boolean isPrepared;

	final Handler handler = new Handler();

	/**
	 * Bundle.getInt returns 0 when the extra is missing, so 0 means no id was passed.
	 */
	int classFlipsId;

	/**
	 * Position sampled on the previous progressChecker tick, in milliseconds.
	 */
	int lastPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(this);

		setContentView(R.layout.activity_show_teachers_flips_details);
		activity = this;
		// Views must be bound before loadFlipData, which hides lineView and whose listener writes
		// to these views.
		initViews();
		loadFlipData();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		autoPlay = BaseInfoUtil.canAutoPlay(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载视频传过来的数据
	 */
	public void loadFlipData() {
		String link = getIntent().getStringExtra("link");
		// A link and an id can both be present; both requests then run with the same listener, and
		// whichever answers last sets flip.
		if (!TextUtils.isEmpty(link)) {
			lineView.setVisibility(View.GONE);
			loadFlipByUrl(link);
		}
		classFlipsId = getIntent().getExtras().getInt("class_flips_id");
		if (classFlipsId != 0) {
			TeachersShowClassFlipRequest request = new TeachersShowClassFlipRequest(
					classFlipsId, new TeachersShowClassFlipListener());
			request.setShouldCache(true);
			VolleyUtil.addToRequestQueue(request, TAG);
		}
	}

	private void initViews() {

		findViewById(R.id.rl_btn_praise).setOnClickListener(this);
		findViewById(R.id.rl_btn_collect).setOnClickListener(this);
		findViewById(R.id.rl_btn_share).setOnClickListener(this);

		loadingView = findViewById(R.id.pb_loading);
		praiseText = (TextView) findViewById(R.id.tv_praise);
		collectText = (TextView) findViewById(R.id.tv_collect);

		mediaController = new MediaController(this);
		videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setMediaController(mediaController);
		mediaController.hide();
		lineView = findViewById(R.id.view_line);
		playerBody = (RelativeLayout) findViewById(R.id.player_body);
		// Sizes the player as a square, screen height by screen height; LinearLayout params imply
		// the parent is a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Common.getInstance().getScreenHeight(), Common.getInstance()
						.getScreenHeight());
		playerBody.setLayoutParams(params);

		backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
		backButton.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.riv_hear);
		playButton = (ImageView) findViewById(R.id.previre_play);
		realNameText = (TextView) findViewById(R.id.tv_realname);
		dateText = (TextView) findViewById(R.id.tv_dateline);
		detailText = (EmojiconTextView) findViewById(R.id.tv_detail);
		coverView = (NetworkImageView) findViewById(R.id.niv_cover);
		playButton.setOnClickListener(this);

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Logger.d("onCompletion", new Object[0]);
						// Puts the screen back in its pre-play state so the user can replay;
						// wakeLock is released but kept, so a replay acquires it again.
						isPrepared = false;
						playButton.setVisibility(View.VISIBLE);
						if (null != wakeLock) {
							wakeLock.setReferenceCounted(false);
							wakeLock.release();
						}
					}
				});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.d("onPrepared", new Object[0]);
				isPrepared = true;
			}
		});

	}

	/**
	 * Fills every view from flip, which must not be null. Only when isNewVideo is true is the
	 * video source reset and auto-play tried, so refreshing the same entry leaves playback alone.
	 * Auto-play goes through performClick, so it runs the same play branch of onClick as a tap.
	 */
	public void bindFlip(boolean isNewVideo) {
		Logger.d("setValue: " + isNewVideo, new Object[0]);
		if (flip.getAvatar() != null && flip.getAvatar().getSmall() != null) {
			ImageUtil.displayRoundedImage(avatarView, flip.getAvatar()
					.getSmall(), 0, ImageScaleType.EXACTLY, 10, false);
		}
		coverView.setImageUrl(flip.getCoverUrl(), VolleyUtil.getImageLoader());
		realNameText.setText(flip.getRealName());
		// The dateline is in seconds; the long multiply avoids int overflow, e.g. 1,500,000,000 ×
		// 1000 is about 1.5e12, far above the int maximum of about 2.1e9.
		dateText.setText(TimeUtil.formatDateTime(flip.getDateline() * 1000L));
		detailText.setText(flip.getDetail());
		praiseText.setText(flip.getPraiseCount() + "");
		// Any non-zero flag counts as praised or favorited here, while onClick tests for exactly 1
		// or 0.
		setPraiseState(flip.getIsPraise() != 0);
		setCollectState(flip.getIsFavorite() != 0);
		if (isNewVideo) {
			// The preference defaults to true when unset, so only an explicit false or the device
			// check disables auto-play.
			boolean autoPlayPref = PreferencesUtil.getBoolean("autoplay", true);
			videoView.setVideoURI(Uri.parse(flip.getAttach().getUrl()));
			if (autoPlayPref && autoPlay) {
				playButton.performClick();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock keeps the screen bright while held, and ON_AFTER_RELEASE lets the screen stay
		// on a little after release; it is only acquired when playback starts.
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "DPA");
		// A delay of 0 runs the first check at once; progressChecker then reposts itself every
		// second.
		handler.postDelayed(progressChecker, 0);
	}

	@Override
	protected void onPause() {
		if (null != wakeLock) {
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			wakeLock = null;
		}
		// Stops the progressChecker loop; onResume starts it again.
		handler.removeCallbacks(progressChecker);
		super.onPause();
	}

	/**
	 * 通路连接加载翻转课堂
	 */
	public void loadFlipByUrl(String flipPath) {
		flipPath = flipPath.replace("http://www.flips.example/", "");
		ShowClassFlipsByIdRequest request = new ShowClassFlipsByIdRequest(
				flipPath, new TeachersShowClassFlipListener());
		request.setShouldCache(true);
		VolleyUtil.addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_top_bar_back:
			finishWithResult();
			break;
		case R.id.previre_play:
			// isPrepared is cleared after start so progressChecker shows the loading view until
			// the position actually moves.
			videoView.start();
			isPrepared = false;
			Logger.d("videoView.start();", new Object[0]);
			if (null != wakeLock) {
				wakeLock.acquire();
			}
			coverView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			break;
		case R.id.rl_btn_share:
			if (this.flip != null) {
				// Sharing is allowed only when the flag is exactly 1; playback is paused first so
				// the video does not keep running behind the share dialog.
				if (this.flip.getIsShare() == 1) {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					ShareUtil.share(
							this,
							getString(R.string.app_name)
									+ getString(R.string.class_room),
							this.flip.getDetail(), flip.getCoverUrl(),
							this.flip.getShortUrl(), this.flip.getAttach()
									.getUrl());
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.this_video_not_allow_to_share,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.rl_btn_collect:
			if (this.flip != null) {
				// The collect button only ever sends a create request, whatever the current
				// favorite state.
				FavoritesCreateFlipFavoriteRequest request = new FavoritesCreateFlipFavoriteRequest(
						this.flip.getFlipId(),
						new FavoritesCreateFlipFavoriteListener());
				request.setShouldCache(false);
				VolleyUtil.addToRequestQueue(request, TAG);
			}
			break;
		case R.id.rl_btn_praise:
			// Praise toggles on the local flag: 1 sends a remove request and 0 a create request;
			// any other value does nothing.
			if (this.flip != null && this.flip.getIsPraise() == 1) {
				PraisesDestroyFlipPraiseRequest request = new PraisesDestroyFlipPraiseRequest(
						this.flip.getFlipId(),
						new PraisesDestroyFilpPraiseListener());
				request.setShouldCache(false);
				VolleyUtil.addToRequestQueue(request, TAG);
			} else if (this.flip != null && this.flip.getIsPraise() == 0) {
				PraisesCreateFlipPraiseRequest request = new PraisesCreateFlipPraiseRequest(
						this.flip.getFlipId(),
						new PraisesCreateFlipPraiseListener());
				request.setShouldCache(false);
				VolleyUtil.addToRequestQueue(request, TAG);
			}
			break;
		}

	}

	// 设置是否收藏的状态
	private void setCollectState(boolean isCollected) {
		if (isCollected) {
			collectText.setText(R.string.have_already_collect);
			Drawable drawable = getResources().getDrawable(
					R.drawable.bg_fanzhuanketang_shoucang_press);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; without this the icon has empty bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			collectText.setCompoundDrawables(drawable, null, null, null);
		} else {
			collectText.setText(R.string.collect);
			Drawable drawable = getResources().getDrawable(
					R.drawable.bg_fanzhuanketang_shoucang_nor);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			collectText.setCompoundDrawables(drawable, null, null, null);
		}
	}

	// 设置是否点赞的状态
	private void setPraiseState(boolean isPraised) {
		if (isPraised) {
			praiseText.setTextColor(getResources().getColor(R.color.red));
			Drawable drawable = getResources().getDrawable(
					R.drawable.bg_fanzhuanketang_zan_nor_seleted);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			praiseText.setCompoundDrawables(drawable, null, null, null);
		} else {
			praiseText.setTextColor(getResources().getColor(
					R.color.tishi_tv_text));
			Drawable drawable = getResources().getDrawable(
					R.drawable.bg_fanzhuanketang_zan_nor);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			praiseText.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Used by both the top-bar back button and the system back key, so the favorite flag is
	 * returned either way.
	 */
	public void finishWithResult() {
		Intent intent = new Intent(this,
				TeachersShowTeacherFlipsActivity.class);
		intent.putExtra("favorate_change", favorateChange);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the share library's single sign-on handler for this request code,
		// if one is registered; other results are ignored.
		UMSsoHandler ssoHandler = ShareUtil.socialService.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Shared by the link and id requests. onStart shows the loading view; nothing in this listener
	 * hides it, as progressChecker does that once playback advances.
	 */
	private class TeachersShowClassFlipListener implements
			ResponseListener<TeachersShowClassFlipResponse> {

		@Override
		public void onStart() {
			Logger.d("onStart", new Object[0]);
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCache(TeachersShowClassFlipResponse response) {
			Logger.d("onCacheResponse", new Object[0]);
			// Cached data is always treated as a new video, so the source is set and auto-play
			// tried from the cache.
			if (response != null && response.getSchoolClassFlip() != null) {

				Logger.d("onCacheResponse2", new Object[0]);
				flip = response.getSchoolClassFlip();
				bindFlip(true);

			}
		}

		@Override
		public void onFinish2() {
			Logger.d("onFinish", new Object[0]);
		}

		@Override
		public void onSuccess(TeachersShowClassFlipResponse response) {
			Logger.d("onResponse", new Object[0]);
			if (response != null && response.getSchoolClassFlip() != null) {
				Logger.d("onResponse2", new Object[0]);
				// A fresh response counts as a new video only if no entry is loaded yet or its
				// attachment URL differs. Example: cache and network both give URL A, so
				// isNewVideo is false and only text fields refresh while playback continues.
				boolean isNewVideo = flip == null
						|| !flip.getAttach()
								.getUrl()
								.equals(response.getSchoolClassFlip()
										.getAttach().getUrl());
				flip = response.getSchoolClassFlip();
				bindFlip(isNewVideo);
			}
		}

		@Override
		public void onError(VolleyError error) {
			// Shows the server's error text when the CustomError carries a non-empty message, and
			// the generic network error string in every other case.
			if (error instanceof CustomError) {
				CustomError customError = (CustomError) error;
				if (customError != null && customError.getResponse() != null
						&& customError.getResponse().getError() != null
						&& !TextUtils.isEmpty(customError.getResponse()
								.getError().getError())) {
					Toast.makeText(MyApplication.getInstance(),
							customError.getResponse().getError().getError(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.internet_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MyApplication.getInstance(),
						R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class FavoritesCreateFlipFavoriteListener implements
			ResponseListener<FavoritesCreateFlipFavoriteResponse> {

		@Override
		public void onStart() {

		}

		@Override
		public void onCache(FavoritesCreateFlipFavoriteResponse response) {

		}

		@Override
		public void onSuccess(FavoritesCreateFlipFavoriteResponse response) {
			// A null response shows a failure toast; a non-null response without a favorite
			// changes nothing.
			if (response == null) {
				Toast.makeText(TeachersShowTeacherFlipsDetailActivity.this,
						R.string.collect_fail, Toast.LENGTH_SHORT).show();
			} else if (response != null && response.getFavorite() != null) {
				favorateChange = 1;
				setCollectState(true);
			}
		}

		@Override
		public void onFinish2() {

		}

		@Override
		public void onError(VolleyError error) {
			if (error instanceof CustomError) {
				CustomError customError = (CustomError) error;
				if (customError != null && customError.getResponse() != null
						&& customError.getResponse().getError() != null
						&& !TextUtils.isEmpty(customError.getResponse()
								.getError().getError())) {
					Toast.makeText(MyApplication.getInstance(),
							customError.getResponse().getError().getError(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.internet_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MyApplication.getInstance(),
						R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class PraisesCreateFlipPraiseListener implements
			ResponseListener<ResultResponse> {

		@Override
		public void onStart() {

		}

		@Override
		public void onCache(ResultResponse response) {

		}

		@Override
		public void onFinish2() {

		}

		@Override
		public void onSuccess(ResultResponse response) {

			// A false status is handled the same as a missing response.
			if (response == null || !response.isStatus()) {
				Toast.makeText(TeachersShowTeacherFlipsDetailActivity.this,
						R.string.zan_fail, Toast.LENGTH_SHORT).show();
			} else if (response != null) {
				// A non-null response with a true status counts as success here. The count is
				// adjusted locally instead of being fetched again.
				flip.setPraiseCount(flip.getPraiseCount() + 1);
				flip.setIsPraise(1);
				praiseText.setText(flip.getPraiseCount() + "");
				setPraiseState(true);
			}
		}

		@Override
		public void onError(VolleyError error) {
			if (error instanceof CustomError) {
				CustomError customError = (CustomError) error;
				if (customError != null && customError.getResponse() != null
						&& customError.getResponse().getError() != null
						&& !TextUtils.isEmpty(customError.getResponse()
								.getError().getError())) {
					Toast.makeText(MyApplication.getInstance(),
							customError.getResponse().getError().getError(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.internet_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MyApplication.getInstance(),
						R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class PraisesDestroyFilpPraiseListener implements
			ResponseListener<ResultResponse> {

		@Override
		public void onStart() {

		}

		@Override
		public void onCache(ResultResponse response) {

		}

		@Override
		public void onSuccess(ResultResponse response) {

			// Mirrors the create listener: clears the flag and lowers the shown count by one
			// without fetching the entry again.
			if (response != null && response.isStatus()) {
				flip.setIsPraise(0);
				flip.setPraiseCount(flip.getPraiseCount() - 1);
				praiseText.setText(flip.getPraiseCount() + "");
				setPraiseState(false);
			} else {
				Toast.makeText(TeachersShowTeacherFlipsDetailActivity.this,
						R.string.cancel_zan_fail, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish2() {

		}

		@Override
		public void onError(VolleyError error) {
			if (error instanceof CustomError) {
				CustomError customError = (CustomError) error;
				if (customError != null && customError.getResponse() != null
						&& customError.getResponse().getError() != null
						&& !TextUtils.isEmpty(customError.getResponse()
								.getError().getError())) {
					Toast.makeText(MyApplication.getInstance(),
							customError.getResponse().getError().getError(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.internet_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MyApplication.getInstance(),
						R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 每秒检查一次播放进度，据此显示或隐藏加载提示
	Runnable progressChecker = new Runnable() {
		public void run() {
			// The variable named duration holds the current playback position, not the total
			// length.
			int duration = videoView.getCurrentPosition();
			Logger.d("old_duration: " + lastPosition + ", duration: "
					+ duration + ", !mIsPrepared: " + !isPrepared
					+ ", videoView.isPlaying(): " + videoView.isPlaying(),
					new Object[0]);
			// An unchanged position while not yet prepared or while playing means playback is
			// stalled. The loading view is shown only if the play button is hidden, that is, after
			// playback was requested. Example: ticks read 0 then 0 after a play click, so loading
			// shows; the next tick reads 1000, so the else branch marks the player prepared and
			// hides both views.
			if ((!isPrepared || videoView.isPlaying())
					&& lastPosition == duration) {
				Logger.d("1", new Object[0]);
				if (playButton.getVisibility() == View.GONE) {
					Logger.d("2", new Object[0]);
					loadingView.setVisibility(View.VISIBLE);
				}
			} else {
				Logger.d("3", new Object[0]);
				if (videoView.isPlaying() && lastPosition != duration) {
					Logger.d("4", new Object[0]);
					isPrepared = true;
					playButton.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				}
			}
			// Saves this sample so the next tick, one second later, can tell whether playback
			// moved.
			lastPosition = duration;

			handler.postDelayed(progressChecker, 1000);
		}
	};
}
