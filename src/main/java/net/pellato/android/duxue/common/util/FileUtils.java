package net.pellato.android.duxue.common.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.renvenia.application.MyApplication;

import java.io.File;

/**
 * Files of the app: working files under its external files directory (internal storage when
 * there is none), temporary ones under its cache directory, Uri to path, and an Intent that opens
 * a file.
 */
public class FileUtils {

    /** A file in the given sub-directory of the app's files, whose directory is created. */
    public static File getFile(String dir, String name) {
        Context context = MyApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        return inDir(new File(base != null ? base : context.getFilesDir(), dir), name);
    }

    public static File getFile(String name) {
        return getFile("", name);
    }

    public static File getTempFile(String dir, String name) {
        Context context = MyApplication.getInstance();
        File base = context.getExternalCacheDir();
        return inDir(new File(base != null ? base : context.getCacheDir(), dir), name);
    }

    public static String getPath(Uri uri) {
        return getPath(uri, MyApplication.getInstance());
    }

    /**
     * The file system path of a file or content Uri: the media store's data column where it has
     * one, else the Uri's own path.
     */
    public static String getPath(Uri uri, Context context) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                LogUtil.debug("FileUtils", "getPath: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /** ACTION_VIEW for the file, typed by its extension. */
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        return intent;
    }

    private static File inDir(File dir, String name) {
        dir.mkdirs();
        return new File(dir, name);
    }
}
