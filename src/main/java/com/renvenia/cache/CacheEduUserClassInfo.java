package com.renvenia.cache;

import com.renvenia.bean.data.EduUserClass;

import java.util.List;

import net.pellato.android.duxue.common.util.CacheUtil;

/**
 * The user's classes as an older version of the app cached them.
 */
public class CacheEduUserClassInfo {

    private static final String KEY = "edu_user_class_info";

    public static class ClassInfo {
        public List<EduUserClass> classes;
    }

    /**
     * Null when nothing is cached.
     */
    public ClassInfo loadClassInfo() {
        return CacheUtil.get(KEY, ClassInfo.class);
    }

    public void clearCache() {
        CacheUtil.remove(KEY);
    }
}
