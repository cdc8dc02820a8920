package com.renvenia.bean.data;

/**
 * A class as the older app version kept it.
 */
public class EduUserClass {
    public int id;
    public String className;
}
