/*
 * Volley cache entry with one extra long, updateTime, which this class only stores and returns.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.Cache;

public class UpdateTimeCacheEntry extends Cache.Entry {
    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
