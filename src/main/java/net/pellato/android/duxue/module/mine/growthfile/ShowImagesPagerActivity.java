/*
 * Full-screen, swipeable viewer for a list of image attachments passed in the launching Intent.
 * onCreate reads the list, the starting index and a flag, then attaches a PhotoPagerAdapter that
 * inflates one page per attachment. Each page shows an already-cached screen-sized preview and
 * loads the large image through Universal Image Loader. The page-change listener and the adapter
 * share currentIndex and loadingPositions: the adapter records neighbour pages whose large image
 * is still loading, and onPageSelected starts a fresh load only for a newly selected page that is
 * neither loading nor on disk. Tapping a page closes the activity; long-pressing a large image
 * whose file is in the disk cache offers to save it to the gallery.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.TimeUtil;
import com.renvenia.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.bean.ImageAttachment;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImagesPagerActivity extends BaseActivity {

	private static final String TAG = ShowImagesPagerActivity.class
			.getSimpleName();
	/**
	 * Pages inside this pager carry their position as a tag, which onPageSelected uses to find
	 * them again.
	 */
	HackyViewPager viewPager;
	/**
	 * Read from the "attachments" extra; stays null when the extra is absent, in which case no
	 * adapter is ever set.
	 */
	ArrayList<ImageAttachment> attachments;
	/**
	 * Index of the last selected page, seeded from "current_index" (default 0); the adapter
	 * compares against it to pick a loading path, and onPageSelected overwrites it only after its
	 * own check.
	 */
	protected int currentIndex;
	private PhotoPagerAdapter adapter;
	// pages whose large image is still being loaded in the background
	HashSet<Integer> loadingPositions = new HashSet<>();
	/**
	 * When true, an attachment's photo value is used unchanged as the large-image path and no
	 * preview is shown.
	 */
	boolean doNotChange = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_showimages_pager);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		Intent intent = getIntent();
		// The cast is unchecked: the extra must be a serializable ArrayList of ImageAttachment, or
		// a ClassCastException surfaces on first use.
		if (intent != null && intent.hasExtra("attachments")) {
			attachments = (ArrayList<ImageAttachment>) intent
					.getSerializableExtra("attachments");
			currentIndex = intent.getIntExtra("current_index", 0);
			doNotChange = intent.getBooleanExtra("do_not_change", false);
		}
		// A missing or empty list leaves the pager without an adapter, so the screen stays blank.
		if (attachments != null && attachments.size() != 0) {
			adapter = new PhotoPagerAdapter();
			viewPager.setAdapter(adapter);
			// A limit of 1 keeps one neighbour on each side instantiated; opening at index 3 of 6
			// builds pages 2, 3 and 4 at once.
			viewPager.setOffscreenPageLimit(1);
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(final int position) {
							LogUtil.e(
									ShowImagesPagerActivity.class
											.getSimpleName(),
									"mCurrentIndex: " + currentIndex
											+ ", position: " + position
											+ "doNotNeed1Change:"
											+ doNotChange);
							ImageAttachment attachment = attachments
									.get(position);
							// Same path choice as createPhotoView, so both use the same disk-cache
							// key for a given attachment.
							final String bigImagePath;
							if (doNotChange) {
								bigImagePath = attachment.getPhoto();
							} else {
								if (!TextUtils.isEmpty(attachment
										.getLocalPath())) {
									bigImagePath = attachment.getLocalPath();
								} else {
									bigImagePath = StringUtils
											.getNetworkImageUrl(attachment
													.getPhoto());
								}
							}
							// A reload happens only if the selection really changed, the adapter
							// is not already loading that page, and the disk cache has no existing
							// file for the path. A cached File that does not exist still counts as
							// missing. Swiping from 2 to 3 while page 3's background load runs
							// skips this block.
							if (currentIndex != position
									&& !loadingPositions.contains(position)
									&& (ImageLoader.getInstance().getDiskCache()
											.get(bigImagePath) == null
											|| !ImageLoader.getInstance()
													.getDiskCache()
													.get(bigImagePath)
													.exists())) {
								// Null when the page is not currently instantiated, in which case
								// nothing is loaded here.
								View childAt = viewPager
										.findViewWithTag(position);
								if (null != childAt) {
									final PhotoView largeIV = (PhotoView) childAt
											.findViewById(R.id.iv_large);
									final ImageView smallIV = (ImageView) childAt
											.findViewById(R.id.iv_small);
									final ProgressBar pbLoading = (ProgressBar) childAt
											.findViewById(R.id.pb_loading);
									DisplayImageOptions optionBig = new DisplayImageOptions.Builder()
											.cacheOnDisk(true)
											.cacheInMemory(true)
											.imageScaleType(
													ImageScaleType.EXACTLY)
											.resetViewBeforeLoading(false)
											.showImageOnLoading(0)
											.build();
									// Resets any zoom left on the PhotoView before the new bitmap
									// arrives.
									largeIV.setScale(1);

									ImageLoader.getInstance().displayImage(
											bigImagePath, largeIV, optionBig,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String s, View view) {
												}

												@Override
												public void onLoadingFailed(
														String s, View view,
														FailReason failReason) {
													pbLoading
															.setVisibility(View.GONE);
													Toast.makeText(
															MyApplication
																	.getInstance(),
															R.string.down_load_original_pic_fail,
															Toast.LENGTH_SHORT)
															.show();

												}

												@Override
												public void onLoadingComplete(
														String s, View view,
														Bitmap bitmap) {
													pbLoading
															.setVisibility(View.GONE);
													smallIV.setVisibility(View.GONE);

												}

												@Override
												public void onLoadingCancelled(
														String s, View view) {
													pbLoading
															.setVisibility(View.GONE);
													Toast.makeText(
															MyApplication
																	.getInstance(),
															R.string.down_load_original_pic_fail,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
							}
							// Assigned last so the comparison above always sees the previously
							// selected index.
							currentIndex = position;
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			// currentIndex already equals this index, so createPhotoView treats this page as the
			// current one and takes the toast-on-failure path.
			viewPager.setCurrentItem(currentIndex);
		}
	}

	/**
	 * Uses each inflated page view itself as the key object, which is why isViewFromObject is an
	 * identity check.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			return createPhotoView(container, position);
		}

		@Override
		public int getCount() {
			return attachments.size();
		}

		/**
		 * Chooses the paths in three cases. If doNotChange is set, the photo value is used raw
		 * with no preview. Otherwise a non-empty local path is used with no preview. Failing both,
		 * a network URL plus a screen-sized URL are derived from the photo. The page is then wired
		 * for loading, tapping and long-pressing.
		 */
		public View createPhotoView(ViewGroup container, final int position) {
			String screenImagePath;
			final String bigImagePath;
			View containerView = LayoutInflater.from(container.getContext())
					.inflate(R.layout.view_vp_photo_view, null);
			final PhotoView ivLarged = (PhotoView) containerView
					.findViewById(R.id.iv_large);
			final ImageView ivSmall = (ImageView) containerView
					.findViewById(R.id.iv_small);
			final ProgressBar ivLoading = (ProgressBar) containerView
					.findViewById(R.id.pb_loading);
			ImageAttachment attachment = attachments.get(position);
			if (doNotChange) {
				bigImagePath = attachment.getPhoto();
				screenImagePath = null;
			} else {
				if (!TextUtils.isEmpty(attachment.getLocalPath())) {
					bigImagePath = attachment.getLocalPath();
					screenImagePath = null;
				} else {
					bigImagePath = StringUtils.getNetworkImageUrl(attachment
							.getPhoto());
					screenImagePath = StringUtils
							.getScreenImageUrl(attachment.getPhoto());
				}

			}
			// Options for the preview. optionBig below also keeps the view's current content and
			// shows no placeholder (resource 0) while the large image loads.
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();

			DisplayImageOptions optionBig = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.resetViewBeforeLoading(false)
					.showImageOnLoading(0).build();

			// The spinner stays visible until the large-image load completes, fails or is
			// cancelled.
			ivLoading.setVisibility(View.VISIBLE);
			LogUtil.e(TAG, "imageLoader.getDiskCache().get(bigImagePath): "
					+ ImageLoader.getInstance().getDiskCache()
							.get(bigImagePath));
			// The preview is displayed only if its URL is already in the disk or memory cache, so
			// it never starts a download of its own. It is always skipped for local or doNotChange
			// paths, whose screenImagePath is null.
			if (!TextUtils.isEmpty(screenImagePath)
					&& (ImageLoader.getInstance().getDiskCache()
							.get(screenImagePath) != null || MemoryCacheUtils
							.findCachedBitmapsForImageUri(screenImagePath,
									ImageLoader.getInstance().getMemoryCache()) != null)) {
				ivSmall.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(screenImagePath, ivSmall,
						option, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
			}
			// For the current page, every failure or cancel shows a toast. Neighbour pages instead
			// register in loadingPositions and toast only if the user has swiped onto them in the
			// meantime.
			if (currentIndex == position) {
				ImageLoader.getInstance().displayImage(bigImagePath, ivLarged,
						optionBig, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								ivLoading.setVisibility(View.GONE);
								Toast.makeText(MyApplication.getInstance(),
										R.string.down_load_original_pic_fail,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								ivLoading.setVisibility(View.GONE);
								ivSmall.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
								ivLoading.setVisibility(View.GONE);
								Toast.makeText(MyApplication.getInstance(),
										R.string.down_load_original_pic_fail,
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				ImageLoader.getInstance().displayImage(bigImagePath, ivLarged,
						optionBig, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {
								// Marks this page as loading so onPageSelected does not start a
								// duplicate load for it.
								loadingPositions.add(position);
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								// Removed on every outcome (failure, completion, cancel), so a
								// later selection can retry the load.
								loadingPositions.remove(position);
								ivLoading.setVisibility(View.GONE);
								if (viewPager.getCurrentItem() == position) {
									Toast.makeText(MyApplication.getInstance(),
											R.string.down_load_original_pic_fail,
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								loadingPositions.remove(position);
								ivLoading.setVisibility(View.GONE);
								// The preview is hidden only once the large image is on screen, so
								// it covers the gap while loading.
								ivSmall.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
								loadingPositions.remove(position);
								ivLoading.setVisibility(View.GONE);
								if (viewPager.getCurrentItem() == position) {
									Toast.makeText(MyApplication.getInstance(),
											R.string.down_load_original_pic_fail,
											Toast.LENGTH_SHORT).show();
								}
							}
						});

			}
			// A tap on the preview, the spinner or the large image finishes the activity.
			ivSmall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			ivLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			ivLarged.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});

			// Looks up the downloaded file in the application's loader disk cache under
			// bigImagePath; nothing happens if it is absent. Returning false leaves the long-press
			// unconsumed.
			ivLarged.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					File imageFile = MyApplication.getInstance()
							.getImageLoader().getDiskCache().get(bigImagePath);
					if (null != imageFile) {
						showSaveDialog(imageFile.toString());
					}
					return false;
				}
			});
			// The tag set right after this is what onPageSelected matches with findViewWithTag.
			container.addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			containerView.setTag(position);
			return containerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned from instantiateItem, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Copies the file at path s into the MediaStore, titled with the formatted current time and
	 * given an empty description, then triggers a media scan and toasts success or failure.
	 */
	public void saveImage(String s) {
		String mImageUrl = s;
		// Stays null if insertImage throws or returns null, which leads to the failure toast
		// below.
		String path = null;
		String note = TimeUtil.formatDateTime(new Date());
		try {
			path = MediaStore.Images.Media.insertImage(MyApplication
					.getInstance().getContentResolver(), mImageUrl, note, "");
		} catch (FileNotFoundException e) {
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		if (null != path) {
			String filePath = FileUtils.getPath(Uri.parse(path),
					ShowImagesPagerActivity.this);
			// Scans a file in the public DCIM folder named after the last segment of the resolved
			// path; for example, "/x/y/123.jpg" splits on "/" into ["", "x", "y", "123.jpg"], so
			// "<DCIM>/123.jpg" is scanned.
			MediaScannerConnection.scanFile(MyApplication.getInstance(),
					new String[] { Environment
							.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DCIM).getPath()
							+ "/"
							+ filePath.split("/")[filePath.split("/").length - 1] },
					null, null);
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MyApplication.getInstance(),
					R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a confirm dialog asking whether to save the image file at path s to the album; only
	 * the right button leads to saveImage.
	 */
	private void showSaveDialog(final String s) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(dialogLayout);
		// The window attributes are changed after show(): the dialog is stretched to full width
		// with its height wrapping content.
		dialog.show();
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// A 20dp inset on the decor view keeps the full-width dialog off the screen edges.
		int padding = BaseInfoUtil.dip2px(MyApplication.getInstance(), 20.0F);
		window.getDecorView().setPadding(padding, padding, padding, padding);
		localLayoutParams.copyFrom(window.getAttributes());
		localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(localLayoutParams);
		TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.hint);
		dialogLayout.findViewById(R.id.view_divider).setVisibility(
				View.VISIBLE);
		TextView tvContent = (TextView) dialogLayout
				.findViewById(R.id.tv_content);
		((TextView) dialogLayout.findViewById(R.id.tv_content))
				.setVisibility(View.VISIBLE);
		tvContent.setText(R.string.want_save_in_album);

		TextView tvLeft = (TextView) dialogLayout.findViewById(R.id.tv_left);
		tvLeft.setText(R.string.cancel);
		TextView tvRight = (TextView) dialogLayout.findViewById(R.id.tv_right);
		tvRight.setText(R.string.ok);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is cancelled first, and the save is posted to the Handler of the
				// clicking thread, so it runs after this click callback returns.
				dialog.cancel();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						saveImage(s);
					}
				});
			}
		});
	}
}
