/*
 * Supplies a wheel's item texts by index, the item count, and the longest text length.
 */
package com.renvenia.widget.adapter;

public interface WheelOtherAdapter {

	String getItemText(int index);

	int getItemCount();

	int getMaxTextLength();
}
