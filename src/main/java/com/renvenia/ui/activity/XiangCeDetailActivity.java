/*
 * Shows one footprint (an album post) full-screen: its text, a date title, and a swipeable pager
 * of zoomable photos, with buttons to praise, comment on or share it. The footprint arrives as a
 * serializable intent extra and is read by every handler. The praise and delete actions send
 * Volley requests; on success they put "is_praised" or "is_deleted" into the launching intent and
 * return it with RESULT_OK so the caller can refresh. The page-change listener keeps currentPage
 * up to date, and the save action reads that index to pick which photo to copy from the image
 * loader's disk cache into the system gallery.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.TimeUtil;
import com.renvenia.widget.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.FootprintsDestroyFootprintRequest;
import net.pellato.android.duxue.entity.request.PraisesCreateFootprintPraiseRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;

public class XiangCeDetailActivity extends BaseActivity implements View.OnClickListener {

	private HackyViewPager viewPager;
	/**
	 * Read from the intent in onCreate; praise handling changes it in place, so its praise list
	 * and flag stay in step with the UI.
	 */
	Footprint footprint;
	TextView praiseText;
	private Activity activity;
	/**
	 * Index of the photo on screen, updated by the pager listener; it starts at 0 because the
	 * pager opens on the first page.
	 */
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_xiangce_detail);
		activity = this;
		footprint = (Footprint) getIntent().getSerializableExtra("footprint");
		// A footprint with id 0 gets no text, top bar or pager, so none of the buttons get click
		// listeners.
		if (footprint.getId() != 0) {
			TextView content = (TextView) findViewById(R.id.content);
			content.setText(footprint.getDetail());
			initTopBar();
			initViewPager();
		}
	}

	/**
	 * Sets the title to the post date and wires the back, more, praise, comment and share controls
	 * to onClick.
	 */
	public void initTopBar() {

		String date = "";
		if (footprint.getDateline() != 0) {
			// Dateline is treated as seconds and scaled to milliseconds; for example 1500000000
			// becomes 1500000000000. A zero dateline leaves the title empty.
			date = TimeUtil.formatDate(footprint.getDateline() * 1000);
		}
		((TextView) findViewById(R.id.tv_top_bar_title)).setText(date);

		((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_top_bar_more)).setOnClickListener(this);

		findViewById(R.id.rl_btn_praise).setOnClickListener(this);
		findViewById(R.id.rl_btn_comment).setOnClickListener(this);
		findViewById(R.id.rl_btn_share).setOnClickListener(this);
		praiseText = (TextView) findViewById(R.id.tv_praise);
		// The label is only switched to the praised text when the post is already praised;
		// otherwise the layout's default text stays.
		if (footprint.isPraise()) {
			praiseText.setText("已赞");
		}
	}

	/**
	 * The adapter is attached only when there is at least one attachment, which is what lets
	 * PhotoPagerAdapter.getCount call size() on the list directly.
	 */
	public void initViewPager() {
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		if (footprint.getAttachments() != null && footprint.getAttachments().size() != 0) {
			viewPager.setAdapter(new PhotoPagerAdapter());
			// Keeps two pages on each side of the current one alive, so nearby photos are not
			// reloaded on every swipe.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) {
					currentPage = position;
				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	/**
	 * Copies the signed-in user's profile into a UsersShowResponse, so a locally made praise entry
	 * has the same user shape as praises loaded from the server.
	 */
	public UsersShowResponse buildCurrentUserResponse() {
		Contact currentUser = Common.getInstance().getCurrentUser();
		UsersShowResponse user = new UsersShowResponse();
		// This second instance is used only as the outer object that the inner Avatar class needs
		// to be created.
		UsersShowResponse userShowResponse = new UsersShowResponse();
		UsersShowResponse.Avatar avatar = userShowResponse.new Avatar();
		avatar.setSmall(currentUser.getAvatar().getSmall());
		avatar.setLarge(currentUser.getAvatar().getLarge());
		user.setAvatar(avatar);
		user.setScreenName(currentUser.getScreenName());
		user.setType(currentUser.getType());
		user.setId(currentUser.getId());
		// The app id is copied only when it is positive, so an unset value is not carried over.
		if (currentUser.getAppId() > 0) {
			user.setAppId(currentUser.getAppId());
		}
		user.setBackground(currentUser.getBackground());
		user.setCreatedAt(currentUser.getCreatedAt());
		user.setEmail(currentUser.getEmail());
		user.setGender(currentUser.getGender());
		user.setLocation(currentUser.getLocation());
		user.setQq(currentUser.getQq());
		user.setSign(currentUser.getSign());
		user.setLocationId(currentUser.getLocationId());
		user.setTelephone(currentUser.getTelephone());
		user.setUuid(currentUser.getUuid());
		return user;
	}

	/**
	 * Sends an uncached praise request for this footprint; results come back through the listener
	 * methods below.
	 */
	private void sendPraiseRequest() {

		PraisesCreateFootprintPraiseRequest request = new PraisesCreateFootprintPraiseRequest(footprint.getId(),
				new ResponseListener<PraisesCreateFootprintPraiseResponse>() {

					@Override
					public void onCache(PraisesCreateFootprintPraiseResponse data) {
						handleCachedPraise(data);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(PraisesCreateFootprintPraiseResponse response) {
						handlePraiseResponse(response);
					}

					@Override
					public void onFinish2() {
					}

					public void handleCachedPraise(PraisesCreateFootprintPraiseResponse result) {
					}

					// Three outcomes: a praise with a relate type means it was created, so the UI,
					// the local footprint and the activity result are updated; a praise without
					// one shows the already-praised toast; a null result or praise shows the
					// failure toast.
					public void handlePraiseResponse(PraisesCreateFootprintPraiseResponse result) {
						if ((result != null) && (result.getPraise() != null)) {
							if (result.getPraise().getRelateType() != null) {
								praiseText.setText(R.string.already_zan);
								// Only the user is set on the new praise; it is appended to the
								// local list, which is created first if the footprint had none.
								Footprint.Praise praise = new Footprint().new Praise();
								praise.setUser(buildCurrentUserResponse());
								if (null == footprint.getPraises()) {
									footprint.setPraises(new ArrayList<Footprint.Praise>());
								}
								footprint.getPraises().add(praise);
								footprint.setPraise(true);
								getIntent().putExtra("is_praised", true);
								// Returns the launching intent, now carrying is_praised, so the
								// caller sees the change when this screen closes.
								setResult(RESULT_OK, getIntent());
							} else {
								Toast.makeText(MyApplication.getInstance(), R.string.you_have_already_zan, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.zan_fail, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Server-side errors come wrapped in CustomError and carry their own
						// message to show; any other Volley error is reported as a network
						// problem.
						if ((error instanceof CustomError)) {
							InterfaceResponse response = ((CustomError) error).getResponse();
							Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;

		case R.id.iv_top_bar_more:
			showMoreDialog();
			break;

		case R.id.rl_btn_share:
			// Sharing is allowed only when the footprint is marked shareable; the title is built
			// from three strings and the image is the first photo, or empty when there are none.
			if (footprint.isShare()) {
				ShareUtil.share(this, getString(com.qiniu.android.R.string.app_name) + getString(R.string.is)
						+ getString(R.string.ui_photo), footprint.getDetail(), getFirstPhotoUrl(), footprint.getShortUrl(), "");
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.this_no_share, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_btn_praise:
			sendPraiseRequest();
			break;

		case R.id.rl_btn_comment:
			PingLunListActivity.start(this, footprint);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns an empty string rather than null when the footprint has no photos.
	 */
	private String getFirstPhotoUrl() {
		if (footprint.getAttachments() != null && footprint.getAttachments().size() != 0) {
			return footprint.getAttachments().get(0).getPhoto();
		}
		return "";
	}

	/**
	 * Saves the photo at currentPage to the gallery, named by the current date and time, using the
	 * file the image loader already cached on disk.
	 */
	public void saveCurrentImage() {
		String imageName = TimeUtil.formatDateTime(new Date());
		String savedUri = null;
		File file;
		try {
			// The URL is built the same way as in createPhotoView, so the disk cache key matches
			// the one used when the photo was displayed.
			String url = StringUtils.getNetworkImageUrl(footprint.getAttachments().get(currentPage).getPhoto());
			ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
			file = imageLoader.getDiskCache().get(url);
			savedUri = MediaStore.Images.Media.insertImage(MyApplication.getInstance().getContentResolver(), file.getPath(),
					imageName, "");
		} catch (FileNotFoundException e) {
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (savedUri != null) {
			String path = FileUtils.getPath(Uri.parse(savedUri), this);
			// Asks the media scanner to index a file in the public DCIM folder named after the
			// last path segment of the inserted image, so the gallery can list it.
			MediaScannerConnection.scanFile(MyApplication.getInstance(), new String[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
					+ "/" + path.split("/")[path.split("/").length - 1] }, null, null);
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a bottom menu with save, delete and cancel; it is opened from the top bar and by a
	 * long press on a photo.
	 */
	final void showMoreDialog() {
		View v = getWindow().peekDecorView();
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		// The soft keyboard is hidden first so it does not cover the menu.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 2);

		AlertDialog alert = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window only after show(), so it replaces the content the
		// dialog puts in place when it is shown.
		alert.show();

		Window window = alert.getWindow();
		window.setContentView(R.layout.dlg_handle_student);

		TextView view = (TextView) window.findViewById(R.id.tv_choice_0);

		view.setText(R.string.save_in_phone);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCurrentImage();
				// Each menu choice closes the menu after starting its action.
				alert.cancel();
			}
		});
		TextView delete = (TextView) window.findViewById(R.id.tv_choice_1);
		delete.setText(getString(R.string.delete_collection) + getString(R.string.class_circle));
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeleteConfirmDialog();
				alert.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.cancel();
			}
		});
	}

	/**
	 * Asks the user to confirm before deleting; only the right-hand OK button calls
	 * deleteFootprint.
	 */
	final void showDeleteConfirmDialog() {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(view);
		dialog.show();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window win = dialog.getWindow();
		// Pads the dialog by 20dp converted to pixels and widens the window to the full screen
		// width, so the dialog keeps an equal gap on each side.
		int padding = BaseInfoUtil.dip2px(MyApplication.getInstance(), 20);
		win.getDecorView().setPadding(padding, padding, padding, padding);
		params.copyFrom(win.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(R.string.hint);
		view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
		TextView content = (TextView) view.findViewById(R.id.tv_content);

		content.setVisibility(View.VISIBLE);
		content.setText(R.string.make_sure_delete);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_left.setText(R.string.cancel);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_right.setText(R.string.ok);

		tv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				deleteFootprint();
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends an uncached request to delete this footprint; on success the screen closes and the
	 * caller receives is_deleted.
	 */
	final void deleteFootprint() {

		FootprintsDestroyFootprintRequest request = new FootprintsDestroyFootprintRequest(footprint.getId(),
				new ResponseListener<ResultResponse>() {

					@Override
					public void onCache(ResultResponse data) {
						handleCachedDelete(data);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResultResponse response) {
						handleDeleteResponse(response);
					}

					@Override
					public void onError(VolleyError error) {
						if ((error instanceof CustomError)) {
							InterfaceResponse response = ((CustomError) error).getResponse();
							Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish2() {
					}

					public void handleCachedDelete(ResultResponse result) {
					}

					public void handleDeleteResponse(ResultResponse result) {
						// A null result shows nothing; a result with a false status shows the
						// delete-failed toast.
						if (null != result) {
							if (result.isStatus()) {
								Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
								getIntent().putExtra("is_deleted", true);
								setResult(RESULT_OK, getIntent());
								// Finishing right after setResult hands the caller an intent with
								// is_deleted set.
								finish();
							} else {
								Toast.makeText(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	/**
	 * Builds one PhotoView per attachment; each page object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public int getCount() {
			return footprint.getAttachments().size();
		}

		public View createPhotoView(final ViewGroup container, int position) {
			final PhotoView view = new PhotoView(container.getContext());
			ImageAttachment att = footprint.getAttachments().get(position);
			// imageUrl is the full image, while imgPathUrl is the screen-size version and stays
			// empty when the attachment has no photo.
			final String imageUrl = StringUtils.getNetworkImageUrl(att.getPhoto());
			String imgPathUrl = "";
			if ((att != null) && (att.getPhoto() != null)) {
				imgPathUrl = StringUtils.getScreenImageUrl(att.getPhoto());
			}
			ImageLoader imgLoader = ImageLoader.getInstance();
			// Show the screen-size image first when the full image is only in memory, then load the full one
			if ((MemoryCacheUtils.findCacheKeysForImageUri(imageUrl, imgLoader.getMemoryCache()) != null)
					&& (DiskCacheUtils.findInCache(imageUrl, imgLoader.getDiskCache()) == null)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.df_img)
						.showImageForEmptyUri(R.drawable.df_img).showImageOnFail(R.drawable.df_img).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false).build();

				ImageLoader.getInstance().displayImage(imgPathUrl, view, options);
				// After 500 ms the full image is loaded into the same view;
				// resetViewBeforeLoading(false) keeps the preview on screen while it loads.
				view.postDelayed(new Runnable() {
					public void run() {
						DisplayImageOptions options1 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheInMemory(true).cacheOnDisk(true)
								.resetViewBeforeLoading(false).build();
						ImageLoader.getInstance().displayImage(imageUrl, view, options1);
					}
				}, 500L);
			} else {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false).build();
				ImageLoader.getInstance().displayImage(imageUrl, view, options);
			}
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View tappedView, float x, float y) {
					// A single tap on a photo closes the screen.
					finish();
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The menu opens only when the full image is already in the disk cache,
					// because saving reads that cached file.
					File file = MyApplication.getInstance().getImageLoader().getDiskCache().get(imageUrl);
					if (null != file) {
						showMoreDialog();
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only when the back key event has a repeat count of exactly 1, and then still
		// passes the event to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
