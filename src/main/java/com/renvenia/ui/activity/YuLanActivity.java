/*
 * Previews a list of picked image URIs in a full-screen pager, starting at the index passed in the
 * intent. The page listener keeps currentPosition in step with the pager; removing a picture drops
 * the URI at that index, rebuilds the adapter and goes back to the first page. The finish button
 * either returns the remaining URIs to the caller as a result or opens the post screen with them,
 * depending on the isSetResult extra.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.widget.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.pellato.android.duxue.module.home.circle.PostClassCircleActivity;

/**
 * 预览
 * 
 */
public class YuLanActivity extends BaseActivity implements View.OnClickListener {

	private HackyViewPager viewPager;
	private boolean isSetResult;
	private ArrayList<Uri> uris = new ArrayList<Uri>();
	protected int currentPosition = 0;
	private int startPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_yulan);
		// The isSetResult extra decides what the finish button does; it defaults to false, which
		// opens the post screen.
		isSetResult = getIntent().getBooleanExtra("isSetResult", false);
		uris = getIntent().getParcelableArrayListExtra("uris");
		startPosition = getIntent().getIntExtra("position", 0);
		initViews();
		initPager();
	}

	public void initViews() {
	}

	@SuppressWarnings("deprecation")
	public void initPager() {
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		((Button) findViewById(R.id.wancheng)).setOnClickListener(this);
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// Runs after the adapter is set, so the pager can move to the requested start page.
		viewPager.setCurrentItem(startPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_bar:
			finish();
			break;
		case R.id.wancheng:
			// In both branches the remaining URIs go under the "uris" key; the activity closes
			// either way.
			if (isSetResult) {
				Intent i = new Intent(this, XiangCeActivity.class);
				i.putParcelableArrayListExtra("uris", uris);
				setResult(RESULT_OK, i);
			} else {
				Intent i = new Intent(this, PostClassCircleActivity.class);
				i.putParcelableArrayListExtra("uris", uris);
				startActivity(i);
			}
			finish();
			break;
		case R.id.right_btn:
			if (uris != null) {
				// The size check makes sure currentPosition is a valid index before the remove, so
				// nothing happens on an empty list.
				if (uris.size() > 0 && uris.size() >= currentPosition + 1) {
					uris.remove(currentPosition);
					// A new adapter rebuilds every page from the shortened list; currentPosition
					// is reset to 0 to match the pager's first page.
					viewPager.setAdapter(new PhotoPagerAdapter());
					currentPosition = 0;
				}
			}

			break;
		default:
			break;
		}
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public int getCount() {
			return uris.size();
		}

		public View createPhotoView(final ViewGroup container, int position) {
			final PhotoView view = new PhotoView(container.getContext());
			// Each page shows its URI with exact scaling through the app's image helper.
			ImageUtil.displayImageSimple(view, uris.get(position).toString(), 0, ImageScaleType.EXACTLY, false);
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
}
