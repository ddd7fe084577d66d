/*
 * Inclusive integer range where a null bound leaves that side open; UNBOUNDED has both null and
 * contains every value. parse only returns a min/max pair, format writes bounds around a
 * separator, and equals and hashCode compare both bounds null-safely.
 */
package app.util;

import java.text.ParseException;
import java.util.Objects;

public class IntRange {
	public static final IntRange UNBOUNDED = new IntRange();
	protected final Integer min;
	protected final Integer max;

	protected IntRange() {
		min = null;
		max = null;
	}

	protected IntRange(Integer min, Integer max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * With no separator one number sets both bounds, so " 7 " gives (7, 7); otherwise either side
	 * may be blank for an open end, so "3-" with "-" gives (3, null). A second separator throws
	 * ParseException at the offset after the first; non-numbers throw NumberFormatException.
	 */
	public static Pair<Integer, Integer> parse(String s, String sep) throws ParseException {
		Integer min;
		Integer max;

		int index = s.indexOf(sep);
		if (index < 0) {
			s = s.trim();

			min = s.isEmpty() ? null : Integer.parseInt(s);
			max = min;
		} else {
			String a = s.substring(0, index).trim();
			String b;
			int next = index + sep.length();
			if (next < s.length()) {
				b = s.substring(next).trim();
			} else {
				b = "";
			}

			if (b.contains(sep)) {
				throw new ParseException("Invalid format exception", next);
			}

			min = a.isEmpty() ? null : Integer.parseInt(a);
			max = b.isEmpty() ? null : Integer.parseInt(b);
		}

		return new Pair<>(min, max);
	}

	/**
	 * A null bound prints as nothing, so (null, 5) with "," gives ",5", which parse reads back as
	 * (null, 5).
	 */
	public String format(String sep) {
		StringBuilder builder = new StringBuilder();

		if (min != null)
			builder.append(min);
		builder.append(sep);
		if (max != null)
			builder.append(max);

		return builder.toString();
	}

	/**
	 * Both bounds are inclusive: a 1 to 5 range holds 1 and 5 but not 5.5.
	 */
	public boolean contains(double value) {
		if (min != null && value < min)
			return false;
		if (max != null && value > max)
			return false;
		return true;
	}

	public boolean contains(int value) {
		if (min != null && value < min)
			return false;
		if (max != null && value > max)
			return false;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntRange)) return false;
		if (this == o) return true;

		IntRange that = (IntRange) o;

		if (!CompareUtil.equalsNullSafe(this.min, that.min)) return false;
		return CompareUtil.equalsNullSafe(this.max, that.max);
	}

	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}

	@Override
	public String toString() {
		return format(",");
	}
}
