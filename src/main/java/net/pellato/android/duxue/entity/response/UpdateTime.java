/*
 * Maps one OrmLite table row that pairs a cache key string with a long update time, held in the
 * cache_key and update_time columns.
 */
package net.pellato.android.duxue.entity.response;

import com.j256.ormlite.field.DatabaseField;

public class UpdateTime {
	
	/**
	 * OrmLite assigns this on insert because generatedId is set, and the class offers no getter or
	 * setter for it.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField(columnName = "cache_key")
	private String cacheKey;
	
	@DatabaseField(columnName = "update_time")
	private long updateTime;

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
