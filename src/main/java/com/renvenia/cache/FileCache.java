package com.renvenia.cache;

import java.io.File;

import net.pellato.android.duxue.common.util.FileUtils;

/**
 * Where chat voice recordings are kept: the same folder FileUtils gives for "chat".
 */
public class FileCache {

    private static final String CHAT_DIR = "chat";

    /**
     * The folder path, ending in the separator so a file name can be appended.
     */
    public static String getCachePath() {
        return FileUtils.getFile(CHAT_DIR, "voice").getParent() + File.separator;
    }
}
