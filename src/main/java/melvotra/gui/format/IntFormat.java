package melvotra.gui.format;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A Format of Integer values in the default locale; parsing gives an Integer, and refuses a number
 * that is not a whole int.
 */
@SuppressWarnings("serial")
public class IntFormat extends java.text.Format {
	private final NumberFormat d_fmt;

	public IntFormat() {
		d_fmt = NumberFormat.getIntegerInstance();
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		return d_fmt.format(obj, toAppendTo, pos);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int start = pos.getIndex();
		Number n = d_fmt.parse(source, pos);
		if (n == null) {
			return null;
		}
		if (n.longValue() != n.intValue() || n.doubleValue() != n.longValue()) {
			pos.setIndex(start);
			pos.setErrorIndex(start);
			return null;
		}
		return n.intValue();
	}
}
