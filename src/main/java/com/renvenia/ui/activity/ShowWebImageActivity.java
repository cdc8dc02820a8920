/*
 * Shows a web image full screen with zoom support, closes on a tap, and offers to save it to the
 * photo album on a long press. The image URL comes from the "image" extra, and the image is cached
 * on disk so a long press can find the cached file. Saving inserts that file into MediaStore and
 * then asks the media scanner to index the result under the DCIM folder.
 */
package com.renvenia.ui.activity;

import android.app.AlertDialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.TimeUtil;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import net.pellato.android.duxue.common.util.ThemeUtils;

public class ShowWebImageActivity extends BaseActivity {
	/**
	 * The value of the "image" extra; it is used both to display the image and to look up its
	 * disk-cache file.
	 */
	String imageUrl;
	/**
	 * Kept only while the save dialog is open; both of its buttons set it back to null.
	 */
	AlertDialog saveDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.show_webimage);
		imageUrl = getIntent().getStringExtra("image");

		PhotoView photoView = (PhotoView) findViewById(R.id.show_webimage_imageview);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}

		});

		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The save dialog is offered only when the image has already reached the disk
				// cache; before that the long press does nothing.
				File f = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
				if (f != null)
					showSaveDialog(f.getPath());

				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

		// Disk caching must stay enabled, or the long-press lookup in the disk cache would find no
		// file.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(false)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, photoView, options);

	}

	public void saveImage(String path) {
		// The current time, formatted, becomes the title of the saved picture.
		String s = TimeUtil.formatDateTime(new Date());
		String uri = null;
		try {
			uri = MediaStore.Images.Media.insertImage(MyApplication
					.getInstance().getContentResolver(), path, s, "");
		} catch (FileNotFoundException e) {
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		if (uri != null) {
			// Only the file name is kept from the resolved path: "/a/b/123.jpg" splits into
			// segments ending in "123.jpg", and the scanner is pointed at the DCIM directory plus
			// "/123.jpg".
			String realFilePath = FileUtils.getPath(Uri.parse(uri), this);
			MediaScannerConnection.scanFile(MyApplication.getInstance(),
					new String[]{Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getPath()
							+ "/"
							+ realFilePath.split("/")[realFilePath.split("/").length - 1]},
					null, null);
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_success, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(MyApplication.getInstance(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
		}
	}


	final void showSaveDialog(final String path) {

		// A dialog that is still held is shown again as it is; a new one is built only after a
		// button has cleared the field.
		if (saveDialog != null) {
			saveDialog.show();
		} else {
			saveDialog = new AlertDialog.Builder(this).create();
			saveDialog.show();
			// The custom layout is set on the window after show(), so the AlertDialog's own layout
			// does not replace it.
			Window window = saveDialog.getWindow();
			// 设置窗口里的内容,提示文字、按钮..
			window.setContentView(R.layout.xingxing_dialog);
			TextView tipText = (TextView) window.findViewById(R.id.tipContentTextView);
			tipText.setText(R.string.want_save_in_album);
			Button okButton = (Button) window.findViewById(R.id.btn_ok);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The save is posted to run on a later turn of the main loop, after the dialog
					// has been cancelled.
					new Handler().post(new Runnable() {
						public void run() {
							saveImage(path);
						}
					});
					saveDialog.cancel();
					// Clearing the field makes the next long press build a new dialog.
					saveDialog = null;
				}
			});

			Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveDialog.cancel();
					saveDialog = null;
				}
			});

		}
	}
}
