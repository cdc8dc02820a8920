/*
 * Runs Volley's standard HTTP stack, but first tells an InterfaceRequest's listener that the
 * request has started and has the request load its cache, both on the main thread.
 */
package net.pellato.android.duxue.common.util.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import net.pellato.android.duxue.entity.request.InterfaceRequest;

public class OnStartHurlStack extends com.android.volley.toolbox.HurlStack {

    public OnStartHurlStack() {
        // No URL rewriter is used.
        super(null);
    }

    @Override
    public org.apache.http.HttpResponse performRequest(final com.android.volley.Request<?> request, Map<String, String> additionalHeaders) throws IOException, com.android.volley.AuthFailureError {
        // The notification is posted, not awaited, so the network call may begin before onStart
        // runs.
        notifyRequestStarted(request);
        return super.performRequest(request, additionalHeaders);
    }

    protected void notifyRequestStarted(final com.android.volley.Request request) throws IOException {
        if (request instanceof InterfaceRequest) {
            // Hands the callbacks to the main looper, off Volley's network thread; onStart runs
            // before loadCache.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((InterfaceRequest) request).getListener().onStart();
                    ((InterfaceRequest) request).loadCache();
                }
            });
        }
    }
}
