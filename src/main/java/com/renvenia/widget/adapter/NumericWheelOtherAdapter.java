package com.renvenia.widget.adapter;

/**
 * Wheel of consecutive integers from minValue to maxValue, both inclusive.
 */
public class NumericWheelOtherAdapter implements WheelOtherAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX = 9;

	/** The default min value */
	private static final int DEFAULT_MIN = 0;

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;

	/**
	 * Default constructor
	 */
	public NumericWheelOtherAdapter() {
		this(DEFAULT_MIN, DEFAULT_MAX);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelOtherAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelOtherAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItemText(int index) {
		// Index 0 maps to minValue, e.g. min 5 gives "5" at index 0. Out-of-range indexes return
		// null.
		if (index >= 0 && index < getItemCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		// Inclusive count: 0..9 gives 10. If maxValue is below minValue the count is zero or
		// negative and no index is in range.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaxTextLength() {
		// Width of the larger magnitude, plus one for a minus sign, e.g. -12..5 gives 3. The
		// format string is not taken into account.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		if (minValue < 0) {
			len++;
		}
		return len;
	}
}
