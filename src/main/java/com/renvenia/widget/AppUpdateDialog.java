/*
 * Shows an app-update prompt and downloads the new APK into the public Downloads directory, then
 * opens it with the package installer. A forced update uses a non-cancelable progress dialog and
 * finishes the host Activity on cancel or completion; other updates download in the background
 * with progress in a single shared notification. State for that notification (manager, builder,
 * id, last percentage) and the dialog's cancel flag live in static fields shared by every call.
 * The context passed in must be an Activity whenever the forced paths can run, because they cast
 * it to finish it.
 */
package com.renvenia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.PreferenceUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;

import org.apache.http.Header;

public class AppUpdateDialog {

    /**
     * Created on first use by showNotification and reused by every later call.
     */
    static NotificationManager notificationManager;
    static final String TAG = AppUpdateDialog.class.getSimpleName();
    /**
     * Fixed id, so each progress update replaces the same notification, and success or failure
     * cancels it.
     */
    static int updateNotificationId = 858563;
    /**
     * Last percentage pushed to the notification, used to skip redundant updates.
     */
    static int downloadProgress = 0;
    /**
     * Built once; its icon and content intent are set only on that first build.
     */
    private static Notification.Builder notificationBuilder;
    /**
     * Set by the update button so the FORCE cancel listener can tell an accepted update from a
     * dismissal.
     */
    static boolean dialogShown = false;

    /**
     * Builds and shows the prompt; a NullPointerException or IllegalStateException while building
     * or showing is logged and no dialog appears.
     */
    public static void showUpdateDialog(final Context context, final Type type, final boolean forced,
                                        final int versionCode, final String versionName, final String updateLog, final String downloadUrl) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String title, negativeString;
            // The blocking wording and "exit" button apply only when the type is FORCE and forced
            // is true together.
            if (type == Type.FORCE && forced) {
                title = "重要更新，请您先更新后再使用";
                negativeString = "退出应用";
            } else {
                title = context.getString(R.string.new_update_found);
                negativeString = context.getString(R.string.next_time);
            }
            // The update log may carry literal backslash-n sequences, which are turned into real
            // line breaks; a null log leaves just the version line.
            builder.setTitle(title)
                    .setMessage("版本号: V" + versionName + "\n" + (updateLog == null ? "" : updateLog.replace("\\n", "\n")))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.update_version), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String apkName;
                            int channel = 2;
                            switch (channel) {
                                case 1:
                                    apkName = "xiaotaiyang_v";
                                    break;
                                case 2:
                                    apkName = "tiantianxiaoyuan_v";
                                    break;
                                default:
                                    apkName = "duxue_v";
                                    break;
                            }
                            // The forced case gets the blocking progress dialog; every other case
                            // downloads in the background with a notification. The file name is
                            // the prefix plus the version name, e.g. version "1.2" gives prefix +
                            // "1.2.apk".
                            if (type == Type.FORCE && forced) {
                                downloadApkWithDialog(context, downloadUrl, apkName + versionName + ".apk");
                            } else {
                                downloadApkSilently(context, downloadUrl, apkName + versionName + ".apk");
                            }
                            // Must be set before cancel(), otherwise the FORCE cancel listener
                            // would finish the Activity.
                            dialogShown = true;
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Declining a forced update closes the Activity.
                            if (type == Type.FORCE && forced) {
                                ((Activity) context).finish();
                            }
                        }
                    });
            // The skip button appears only when forced is true but the type is not FORCE; it
            // stores the version code so that version can be ignored later.
            if (forced && type != Type.FORCE) {
                builder.setNeutralButton(context.getString(R.string.skip_this_version), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveIgnoredVersion(context, versionCode);
                        dialog.cancel();
                    }
                });
            }
            final AlertDialog dialog = builder.create();
            // For FORCE dialogs any cancel, such as the back key since the dialog is cancelable,
            // finishes the Activity unless the update button was pressed first.
            if (type == Type.FORCE) {
                dialogShown = false;
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!dialogShown) {
                            ((Activity) context).finish();
                            dialogShown = false;
                        }
                    }
                });
            }
            dialog.show();
        } catch (NullPointerException e) {
            LogUtil.logException(TAG, "showUpdateDialog: ", e);
        } catch (IllegalStateException e) {
            LogUtil.logException(TAG, "showUpdateDialog: ", e);
        }
    }


    /**
     * Only one ignored version is kept; a new call overwrites the previous code.
     */
    static void saveIgnoredVersion(Context context, int versionCode) {
        PreferenceUtils.putInt(context, "ignore_version_code", versionCode);
    }

    /**
     * Returns without doing anything if the string is not a well-formed URL; otherwise hands it to
     * any app that can view it.
     */
    private static void openInBrowser(Context context, String url) {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }


    /**
     * Runs only when external storage is mounted; otherwise it returns with no notification or
     * message. It shows the notification at 0% before the request starts.
     */
    static void downloadApkSilently(final Context context, String downloadUrl, String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showUpdatingNotification(context, 0);


            LogUtil.e(TAG, "DIRECTORY_DOWNLOADS: " + Environment.DIRECTORY_DOWNLOADS + ", getExternalStoragePublicDirectory: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File destinationFile = new File(dir + File.separator + fileName);

            FileTransferClient.getInstance().download(context, downloadUrl, new FileAsyncHttpResponseHandler(destinationFile) {

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    LogUtil.e(TAG, "onProgress: " + bytesWritten + "/" + totalSize);
                    // Skips early callbacks and sizes under 100 bytes, which also keeps the
                    // division below from running with a zero total.
                    if (bytesWritten < 100 || totalSize < 100) {
                        return;
                    }
                    // The long cast keeps bytesWritten*100 from overflowing int on large files;
                    // e.g. 5,000,000 of 20,000,000 bytes gives 25.
                    int prog = (int) ((long) (bytesWritten) * 100 / totalSize);
                    int loadedKbProg = (int) (bytesWritten / 1024);
                    int totalKbProg = (int) (totalSize / 1024);
                    // Notifies only when the whole percentage changes, so there are at most about
                    // one hundred updates.
                    if (downloadProgress != prog) {
                        showUpdatingNotification(context, prog);
                        downloadProgress = prog;
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File s) {
                    // On failure the progress notification is removed and a short failure toast is
                    // shown.
                    notificationManager.cancel(updateNotificationId);
                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // The installer is started from the application context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is required.
                    notificationManager.cancel(updateNotificationId);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    MyApplication.getInstance().startActivity(intent);
                }
            });

        }


    }

    /**
     * Title is the app name followed by the updating text; no content intent is attached.
     */
    public static void showUpdatingNotification(Context context, int progress) {
        String str = context.getResources().getString(com.qiniu.android.R.string.app_name);
        String text = str + "正在更新";
        showNotification(context, progress, text, updateNotificationId, null);
    }

    /**
     * Passing -1 as smallIconId only suppresses the progress bar and percentage; the value is
     * never used as an icon. Lazily creates the shared manager and builder, so pendingIntent takes
     * effect only on the very first call.
     */
    public static void showNotification(Context context, int progress, String title, int notificationId, PendingIntent pendingIntent, int smallIconId) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(context.getApplicationContext());
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setSmallIcon(ThemeUtils.resolveThemeAttr(context, R.attr.launcherIcon).resourceId);
            notificationBuilder.setContentIntent(pendingIntent);
        }
        notificationBuilder.setContentTitle(title);
        // -1 leaves out the progress bar and percentage
        if (smallIconId != -1) {
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText(progress + "%");
        }
        notificationManager.notify(notificationId, notificationBuilder.getNotification());
    }

    /**
     * Passes 1 so the progress bar and percentage are always shown.
     */
    public static void showNotification(Context context, int progress, String title, int notificationId, PendingIntent pendingIntent) {
        showNotification(context, progress, title, notificationId, pendingIntent, 1);
    }

    /**
     * Shows a non-cancelable progress dialog while downloading; if storage is unavailable or any
     * exception escapes setup, the user is told by toast to download from the website.
     */
    static void downloadApkWithDialog(final Context context, String downloadUrl, String fileName) {
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                LogUtil.e(TAG, "DIRECTORY_DOWNLOADS: " + Environment.DIRECTORY_DOWNLOADS + ", getExternalStoragePublicDirectory: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File destinationFile = new File(dir + File.separator + fileName);

                final Dialog dialog = new Dialog(context, R.style.dialog);
                View view = LayoutInflater.from(context).inflate(R.layout.dlg_download_progress, null);
                dialog.setContentView(view);
                dialog.show();
                // Blocks back-key and outside-touch dismissal, leaving the Cancel text as the only
                // way out while downloading.
                dialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                // Pads the window by 20dp on each side and stretches it to full width with content
                // height.
                int left = BaseInfoUtil.dp2px(MyApplication.getInstance(), 20f);
                window.getDecorView().setPadding(left, left, left, left);
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                titleView.setText("正在下载升级包");
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
                final TextView contentView = (TextView) view.findViewById(R.id.tv_content);
                contentView.setText("连接服务器");
                TextView tvLeft = (TextView) view.findViewById(R.id.tv_left);
                tvLeft.setText("取消");
                // Cancel aborts all requests for this context and closes the Activity.
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        FileTransferClient.getInstance().cancelRequests(context, true);
                        ((Activity) context).finish();
                    }
                });
                // Any cancel of the dialog, including the one after a successful download,
                // finishes the Activity.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((Activity) context).finish();
                    }
                });
                FileTransferClient.getInstance().download(context, downloadUrl, new FileAsyncHttpResponseHandler(destinationFile) {

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        LogUtil.e(TAG, "onProgress: " + bytesWritten + "/" + totalSize);
                        if (bytesWritten < 100 || totalSize < 100) {
                            return;
                        }
                        // Shows both a percentage and KB counts; e.g. 512,000 of 2,048,000 bytes
                        // gives 25 and "500KB/2000KB".
                        int prog = (int) ((long) (bytesWritten) * 100 / totalSize);
                        int loadedKbProg = (int) (bytesWritten / 1024);
                        int totalKbProg = (int) (totalSize / 1024);
                        progressBar.setProgress(prog);
                        contentView.setText(loadedKbProg + "KB/" + totalKbProg + "KB");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File s) {
                        titleView.setText("下载升级包失败");
                        contentView.setText("请您检查网络连接或稍候重试");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        MyApplication.getInstance().startActivity(intent);
                        dialog.cancel();
                        ((Activity) context).finish();
                    }
                });


            } else {
                LogUtil.e(TAG, "downloadApk: !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)");
                Toast.makeText(MyApplication.getInstance(), "无法写入下载文件，请前往网站下载新版", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            LogUtil.logException(TAG, "downloadApk: ", e);
            Toast.makeText(MyApplication.getInstance(), "下载升级包失败，请前往网站下载新版", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * FORCE together with forced=true selects the blocking flow; AUTO and MANUAL are handled alike
     * here.
     */
    public enum Type {
        AUTO, MANUAL, FORCE
    }

    /**
     * Only static members are used, so instances are never created.
     */
    private AppUpdateDialog() {

    }

}
