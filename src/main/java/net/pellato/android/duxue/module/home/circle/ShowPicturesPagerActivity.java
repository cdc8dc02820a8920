/*
 * Shows a list of image URIs, passed in the launching Intent, as full-screen zoomable pages,
 * opening at a given index with an "n/total" title. Tapping a photo shows or hides the top bar.
 * The right icon, when deletion is allowed, asks for confirmation, then removes the current URI
 * from the shared list and rebuilds the pager. The back icon, the back key and deleting the last
 * picture all finish with RESULT_OK and return the possibly shortened list under "uris". The page
 * adapter reads the `uris` list directly, so the list must not be edited without installing a
 * fresh adapter.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;

public class ShowPicturesPagerActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ShowPicturesPagerActivity.class
			.getSimpleName();
	HackyViewPager viewPager;
	/**
	 * Shared by the adapter and the delete dialog; deletion edits it in place, and the edited list
	 * is the one handed back to the caller.
	 */
	ArrayList<Uri> uris;
	View topBar;
	/**
	 * Zero-based index of the page on screen; the title shows it plus one.
	 */
	protected int currentIndex;
	PhotoPagerAdapter pagerAdapter;
	TextView titleView;
	private ImageView rightImage;
	/**
	 * Stays true when the Intent has no "delete_able" extra.
	 */
	private boolean deleteAble = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_show_pictures_pager);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		topBar = findViewById(R.id.rl_top_bar);
		ImageView back = (ImageView) findViewById(R.id.iv_top_bar_back);
		back.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_top_bar_title);
		rightImage = (ImageView) findViewById(R.id.iv_top_bar_right);
		rightImage.setOnClickListener(this);
		Intent intent = getIntent();

		// The start index is read only together with the list, and it is not checked against the
		// list size.
		if (intent != null && intent.hasExtra("uris")) {
			this.uris = (ArrayList<Uri>) intent.getSerializableExtra("uris");
			currentIndex = intent.getIntExtra("current_index", 0);
		}

		if (intent != null && intent.hasExtra("delete_able")) {
			deleteAble = intent.getBooleanExtra("delete_able", true);
		}

		// A missing or empty list finishes at once without setting a result, so nothing below ever
		// runs with a null list.
		if (uris == null || uris.size() == 0) {
			finish();
			return;
		} else {
			// The additions run left to right as integers before the string joins, so index 2 of 5
			// pictures gives "3/5" and not "21/5".
			titleView.setText(currentIndex + 1 + "/" + uris.size());
		}

		// onClick also checks deleteAble, so the dialog stays unreachable even apart from the
		// hidden icon.
		if (!deleteAble)
			findViewById(R.id.iv_top_bar_right).setVisibility(View.GONE);

		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (currentIndex != position) {
					// Pages are tagged with their Integer position in createPhotoView, so this
					// finds the newly selected page if it exists and resets its zoom.
					View v = viewPager.findViewWithTag(position);
					if (v != null) {
						((PhotoView) v).setScale(1.0F);
					}

					currentIndex = position;
					titleView.setText(currentIndex + 1 + "/" + uris.size());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finishWithResult();
			break;
		case R.id.iv_top_bar_right:
			if (deleteAble)
				showDeleteDialog();
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void showDeleteDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(dialogView);
		dialog.show();
		// The window's attributes are copied after show(), and only width and height are changed,
		// to make the dialog span the screen inside the 20 dp padding.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		int padding = BaseInfoUtil.dpToPx(MyApplication.getInstance(), 20.0F);
		window.getDecorView().setPadding(padding, padding, padding, padding);
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
		title.setText(R.string.hint);
		dialogView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
		TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
		content.setVisibility(View.VISIBLE);
		content.setText(R.string.are_you_sure_delete);
		TextView cancel = (TextView) dialogView.findViewById(R.id.tv_left);
		cancel.setText(R.string.cancel);
		TextView ok = (TextView) dialogView.findViewById(R.id.tv_right);
		ok.setText(R.string.ok);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// This is remove(int), so it removes by position. For example, with 3 pictures and
				// index 2 shown, 2 remain, the index becomes 1 and the title reads "2/2". With
				// index 0 shown, it stays 0 and shows the former second picture.
				uris.remove(currentIndex);
				if (uris.size() > 0) {
					currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
					titleView.setText(currentIndex + 1 + "/" + uris.size());
					// A fresh adapter makes the pager drop its current pages and rebuild them from
					// the shortened list, at the new index.
					pagerAdapter = new PhotoPagerAdapter();
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(currentIndex);

				} else {
					finishWithResult();
				}
			}
		});
	}

	/**
	 * Puts the current list, with any deletions, under "uris" as the result before finishing.
	 */
	final void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("uris", uris);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Builds one PhotoView per page on demand from `uris`, and destroyItem removes that view from
	 * the container again.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPhotoView(container, position);
			return view;
		}

		@Override
		public int getCount() {
			return uris.size();
		}

		public View createPhotoView(ViewGroup container, int position) {
			PhotoView view = new PhotoView(container.getContext());
			String uriString = uris.get(position).toString();

			LogUtil.e(TAG, "uriString: " + uriString
					+ ", uriString.charAt(uriString.length() - 5): "
					+ uriString.charAt(uriString.length() - 5));
			// Only strings starting with "http" are rewritten through
			// StringUtils.getNetworkImageUrl; other URIs go to the image loader as they are.
			if (uriString.startsWith("http")) { // 判断传入的是否是网络图片
				uriString = StringUtils.getNetworkImageUrl(uriString);
				LogUtil.e(TAG, "uriString: " + uriString);
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.black).considerExifParams(true).cacheInMemory(true).build();
			MyApplication.getInstance().getImageLoader()
					.displayImage(uriString, view, options);
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (topBar.getVisibility() != View.VISIBLE)
						topBar.setVisibility(View.VISIBLE);
					else
						topBar.setVisibility(View.GONE);
				}
			});
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// This tag is what onPageSelected looks up to reset the zoom.
			view.setTag(position);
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

	/**
	 * Serves pages from its own list of ready-made views. A view that is no longer in the list
	 * reports POSITION_NONE, so the pager discards it.
	 */
	class PicturesPagerAdapter extends PagerAdapter {
		private ArrayList<View> views = new ArrayList<View>();

		@Override
		public int getItemPosition(Object object) {
			int index = views.indexOf(object);
			if (index == -1)
				return POSITION_NONE;
			else
				return index;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int addView(View v) {
			return addViewAt(v, views.size());
		}

		public int addViewAt(View v, int index) {
			views.add(index, v);
			return index;
		}

		public int removeView(ViewPager pager, View v) {
			return removeViewAt(pager, views.indexOf(v));
		}

		/**
		 * Detaching and then re-attaching this adapter makes the pager discard all pages and
		 * recreate them from the list without the removed view.
		 */
		public int removeViewAt(ViewPager pager, int index) {
			pager.setAdapter(null);
			views.remove(index);
			pager.setAdapter(this);
			return index;
		}

		public View getViewAt(int index) {
			return views.get(index);
		}
	}
}
