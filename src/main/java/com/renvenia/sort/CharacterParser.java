package com.renvenia.sort;

import android.icu.text.Transliterator;

/**
 * Spells Chinese text in pinyin (lower case, no tone marks, no spaces), e.g. "王小明" gives
 * "wangxiaoming"; the first letter is what the A-Z lists sort and jump by. Uses the platform's
 * ICU Han-Latin transliterator; other characters pass through unchanged.
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final Transliterator transliterator;

    private CharacterParser() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public synchronized String getSpelling(String text) {
        if (text == null) {
            return "";
        }
        return transliterator.transliterate(text).replace(" ", "").toLowerCase();
    }

    public String toPinyin(String text) {
        return getSpelling(text);
    }
}
