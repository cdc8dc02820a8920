package com.renvenia.application;

import android.content.Context;

import com.path.android.jobqueue.JobManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's job queue. It also counts the file uploads in progress, which jobs and screens start
 * and finish outside the queue's own bookkeeping.
 */
public class MyJobManager extends JobManager {

    private final AtomicInteger uploadCount = new AtomicInteger();

    public MyJobManager(Context context) {
        super(context);
    }

    public void addUploadTask() {
        uploadCount.incrementAndGet();
    }

    /**
     * The count never drops below 0, so an upload that ends without having been added does no harm.
     */
    public void removeUploadTask() {
        int count;
        do {
            count = uploadCount.get();
        } while (count > 0 && !uploadCount.compareAndSet(count, count - 1));
    }

    public void notifyUploadFinished() {
        removeUploadTask();
    }
}
