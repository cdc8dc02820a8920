/*
 * Orders Contact objects by their screen pinyin string, putting "@" before everything and "#"
 * after everything; all other values compare lexicographically as whole strings.
 */
package com.renvenia.sort;

import java.util.Comparator;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 根据拼音来排列ListView里面的数据类
 * 
 */
@SuppressWarnings("rawtypes")
public class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		Contact sortModelLeft = (Contact) o1;
		Contact sortModelRight = (Contact) o2;

		return compareContacts(sortModelLeft, sortModelRight);
	}

	public int compareContacts(Contact sortModelLeft, Contact sortModelRight) {
		if(sortModelLeft.getScreenPinyin().equals(sortModelRight.getScreenPinyin())) {
			return 0;
		} else if(sortModelLeft.getScreenPinyin().equals("@") || sortModelRight.getScreenPinyin().equals("#")) {
			return -1;
		} else if(sortModelLeft.getScreenPinyin().equals("#") || sortModelRight.getScreenPinyin().equals("@")) {
			return 1;
		} else {
			return sortModelLeft.getScreenPinyin().compareTo(sortModelRight.getScreenPinyin());
		}
	}

}
