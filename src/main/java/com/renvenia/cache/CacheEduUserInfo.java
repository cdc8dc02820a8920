package com.renvenia.cache;

import com.renvenia.bean.data.EduUser;

import net.pellato.android.duxue.common.util.CacheUtil;

/**
 * The user as an older version of the app cached it.
 */
public class CacheEduUserInfo {

    private static final String KEY = "edu_user_info";

    /**
     * Null when nothing is cached.
     */
    public EduUser loadUserInfo() {
        return CacheUtil.get(KEY, EduUser.class);
    }

    public void clearCache() {
        CacheUtil.remove(KEY);
    }
}
