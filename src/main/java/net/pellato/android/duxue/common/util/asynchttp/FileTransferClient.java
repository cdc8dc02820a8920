package net.pellato.android.duxue.common.util.asynchttp;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * File downloads and form uploads, on one client. A handler reports progress as the body moves;
 * params holding a file are sent as multipart.
 */
public class FileTransferClient {

    private static FileTransferClient instance;

    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized FileTransferClient getInstance() {
        if (instance == null) {
            instance = new FileTransferClient();
        }
        return instance;
    }

    public void download(String url, FileAsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }

    /**
     * Downloads started with a context can be cancelled with it.
     */
    public void download(Context context, String url, FileAsyncHttpResponseHandler handler) {
        client.get(context, url, handler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        client.cancelRequests(context, mayInterruptIfRunning);
    }
}
