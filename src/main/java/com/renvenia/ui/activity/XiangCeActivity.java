/*
 * A photo picker. It reads image file paths from the media store into photos, shows them in a grid
 * with check marks, and toggles paths in selected up to canSelectCount. Both lists are read by the
 * adapter and by the click handlers. Done either returns the chosen Uris to the calling screen or
 * opens the class circle post screen, depending on isSetResult. Preview opens YuLanActivity for a
 * result and delivers whatever list it returns.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.module.home.circle.PostClassCircleActivity;

public class XiangCeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = XiangCeActivity.class.getSimpleName();
	private static final int REQUEST_PREVIEW = 1;
	private static final int COLUMNS = 3;

	/**
	 * Taken from the "canSelectCount" extra, or 9 when that extra is missing.
	 */
	private int canSelectCount;
	/**
	 * True sends the selection back as this screen's result; false passes it on to the post
	 * screen.
	 */
	private boolean isSetResult;
	private final List<String> photos = new ArrayList<String>();
	/**
	 * Kept in tap order, so the delivered Uris follow the order in which photos were chosen.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private TextView doneButton;
	private PhotoAdapter adapter;
	/**
	 * Side of a square cell: screen width over 3 columns, e.g. 1080 px gives 360 px.
	 */
	private int cellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangce);
		canSelectCount = getIntent().getIntExtra("canSelectCount", 9);
		isSetResult = getIntent().getBooleanExtra("isSetResult", false);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		cellSize = metrics.widthPixels / COLUMNS;

		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		doneButton = (TextView) findViewById(R.id.tv_top_bar_right);
		doneButton.setOnClickListener(this);
		findViewById(R.id.tv_preview).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gv_photos);
		gridView.setNumColumns(COLUMNS);
		gridView.setEmptyView(findViewById(R.id.empty));
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes photos, the same list the adapter shows, so a tap maps to the
				// photo drawn in that cell.
				toggle(photos.get(position));
			}
		});

		// Must come after the adapter is set, since loadPhotos ends by calling
		// notifyDataSetChanged on it; the query runs on the main thread.
		loadPhotos();
		// Shows the starting count of 0 before any tap.
		updateDoneButton();
	}

	/**
	 * The device's pictures from the media store, newest first; rows whose file is gone are left out.
	 */
	private void loadPhotos() {
		// Cleared so that loading again does not add duplicates.
		photos.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows with no path and rows whose file no longer exists.
				if (path != null && new File(path).isFile()) {
					photos.add(path);
				}
			}
		} catch (RuntimeException e) {
			// A failing query, such as a SecurityException when storage permission is missing, is
			// logged; the grid keeps whatever was read, and the empty view shows if nothing was.
			LogUtil.error(TAG, "loadPhotos", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	final void toggle(String path) {
		// Tapping a chosen photo always deselects it, even at the limit; matching is by string
		// equality of the path.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= canSelectCount) {
			showToastMessage(getString(R.string.xiangce_max_count, canSelectCount));
			return;
		} else {
			selected.add(path);
		}
		// Redraws so the check marks match selected.
		adapter.notifyDataSetChanged();
		updateDoneButton();
	}

	private void updateDoneButton() {
		doneButton.setText(getString(R.string.xiangce_done_count, selected.size(), canSelectCount));
	}

	private ArrayList<Uri> selectedUris() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : selected) {
			uris.add(Uri.fromFile(new File(path)));
		}
		return uris;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
		case R.id.tv_top_bar_right:
			// Done with nothing chosen shows a toast and leaves the screen open.
			if (selected.isEmpty()) {
				showToastResId(R.string.xiangce_choose_none);
				break;
			}
			deliver(selectedUris());
			break;
		case R.id.tv_preview:
			if (selected.isEmpty()) {
				showToastResId(R.string.xiangce_choose_none);
				break;
			}
			Intent intent = new Intent(this, YuLanActivity.class);
			// Tells the preview to return its result, so its Done comes back to onActivityResult
			// here.
			intent.putExtra("isSetResult", true);
			intent.putParcelableArrayListExtra("uris", selectedUris());
			// The preview opens on the first chosen photo.
			intent.putExtra("position", 0);
			startActivityForResult(intent, REQUEST_PREVIEW);
			break;
		default:
			break;
		}
	}

	private void deliver(ArrayList<Uri> uris) {
		if (isSetResult) {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("uris", uris);
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, PostClassCircleActivity.class);
			intent.putParcelableArrayListExtra("uris", uris);
			startActivity(intent);
		}
		// Finishes in both branches, so when the post screen is opened it replaces the picker.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Done on the preview delivers what is left after any removals there.
		if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
			ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
			// A missing or empty list delivers nothing, and the picker stays open with its own
			// selection unchanged.
			if (uris != null && !uris.isEmpty()) {
				deliver(uris);
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(XiangCeActivity.this).inflate(R.layout.item_xiangce_photo, parent, false);
				// New cells are sized to cellSize squares; recycled views keep those layout
				// params.
				convertView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
			}
			String path = photos.get(position);
			ImageView photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
			// Loads through a file Uri with a placeholder drawable, so a recycled cell shows the
			// new path's image.
			ImageUtil.displayImageSimple(photoView, Uri.fromFile(new File(path)).toString(), R.drawable.df_img, ImageScaleType.EXACTLY, false);
			((ImageView) convertView.findViewById(R.id.iv_check)).setImageResource(
					selected.contains(path) ? R.drawable.btn_choose_press : R.drawable.btn_choose_nor);
			return convertView;
		}
	}
}
