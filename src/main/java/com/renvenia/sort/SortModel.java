/*
 * Plain holder pairing a display name with its pinyin; both stay null until their setters run.
 */
package com.renvenia.sort;

public class SortModel {
    private String name;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
