/*
 * Sets up the app's shared services when the process starts and holds state that screens share
 * through static fields. onCreate records this object for getInstance, then sets up the logger,
 * the image loader, the job queue, the database helper and the chat helper, in that order. Other
 * code then reaches these through getInstance. getJobManager and getUploadNotifier hand out the
 * one MyJobManager built here.
 */
package com.renvenia.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.huanxin.MyHXSDKHelper;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * The application: the app-wide Context (getInstance()), the job queue, the image loader and the
 * state screens share through static fields.
 */
public class MyApplication extends Application {
    private static final String TAG = "duxue";

    /**
     * Set at the start of onCreate, so getInstance returns null before the application's onCreate
     * has run.
     */
    private static MyApplication instance;

    public static MainActivity mainActivity;

    public static int stateCode;

    public static int currentTab;

    public static int pendingTab;

    public static int sessionCount;

    public static int pendingCount;

    /**
     * Boxed and set to 0, so reading it before anything assigns it gives 0 rather than null.
     */
    public static Integer unreadCount = 0;

    public static boolean isLoginChecked;

    public static boolean isNotifyEnabled;

    public static boolean isSoundEnabled = true;

    public static boolean isUpdating;

    public static Contact currentUser;

    /**
     * Soft references, so the garbage collector may clear an entry under memory pressure and get()
     * can then return null.
     */
    public List<SoftReference<Activity>> activityRefs;

    public GroupChatActivity groupChatActivity;

    private MyJobManager jobManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Stored first so code reached from the setup steps below can already call getInstance().
        instance = this;
        super.onCreate();
        activityRefs = new ArrayList<SoftReference<Activity>>();
        Logger.init(TAG);
        // The image loader singleton must be configured here before any caller of getImageLoader
        // displays an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        jobManager = new MyJobManager(this);
        DatabaseHelper.getInstance();
        new MyHXSDKHelper().onInit(this);
    }

    public MyJobManager getJobManager() {
        return jobManager;
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Uploads that run outside the job queue report their end here, like the queue's own uploads.
     */
    public MyJobManager getUploadNotifier() {
        // The same object getJobManager returns, so upload counts from both paths land on one
        // counter.
        return jobManager;
    }
}
