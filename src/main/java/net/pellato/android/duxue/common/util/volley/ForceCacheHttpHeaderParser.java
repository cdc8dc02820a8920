package net.pellato.android.duxue.common.util.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class ForceCacheHttpHeaderParser extends HttpHeaderParser {

    /**
     * The entry always expires at now plus cacheExpiryTime milliseconds, e.g. 60000 keeps it one
     * minute.
     */
    public static Cache.Entry buildForceCacheEntry(NetworkResponse response, long cacheExpiryTime) {
        Cache.Entry entry = parseCacheHeaders(response);
        // With no entry from parseCacheHeaders(response), one is built from the raw response; a missing Date
        // header leaves serverDate at 0, a missing ETag leaves null.
        if (entry == null) {
            long serverDate = 0;

            Map<String, String> headers = response.headers;
            String headerValue;


            headerValue = headers.get("Date");

            if (headerValue != null) {
                serverDate = parseDateAsEpoch(headerValue);
            }


            headerValue = headers.get("ETag");


            entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = headerValue;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
        }

        // The expiry comes from the given duration, whatever the server's cache headers say
        long now = System.currentTimeMillis();
        entry.softTtl = now + cacheExpiryTime;
        // Both fields hold the same instant.
        entry.ttl = entry.softTtl;

        return entry;
    }


}
