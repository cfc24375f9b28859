package melvotra.gui;

import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.function.Predicate;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

import melvotra.Intl;

/**
 * A formatted text field whose text is parsed by a Format, with a filter on the values it takes and
 * a choice of whether empty text stands for null.
 */
@SuppressWarnings("serial")
public class guiFormattedFld<T> extends JFormattedTextField {
	private final Formatter<T> d_formatter;
	private final InputVerifier d_verifier;

	public guiFormattedFld(Format format, T value) {
		this(new Formatter<T>(format, null, false), value);
	}

	public guiFormattedFld(Formatter<T> formatter, T value) {
		super(new DefaultFormatterFactory(formatter), value);
		d_formatter = formatter;
		d_verifier = new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				try {
					d_formatter.stringToValue(getText());
					return true;
				} catch (ParseException ex) {
					return false;
				}
			}
		};
		setYieldFocusOnError(false);
	}

	/** whether each edit that gives a valid value commits it at once (else on Enter or focus loss) */
	public void setCommitOnValidEdit(boolean commit) {
		d_formatter.setCommitsOnValidEdit(commit);
	}

	/** when false, the focus stays in the field while its text is invalid */
	public void setYieldFocusOnError(boolean yield) {
		setInputVerifier(yield ? null : d_verifier);
	}

	public void addValueChangeListener(PropertyChangeListener l) {
		addPropertyChangeListener("value", l);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		return (T) super.getValue();
	}

	/**
	 * Parses text with a Format, refusing values the filter rejects, and taking empty text as null
	 * only when null is allowed.
	 */
	public static class Formatter<T> extends DefaultFormatter {
		private final Format d_format;
		private final Predicate<T> d_filter;
		private final boolean d_nullAllowed;

		public Formatter(Format format, Predicate<T> filter, boolean nullAllowed) {
			d_format = format;
			d_filter = filter;
			d_nullAllowed = nullAllowed;
			setOverwriteMode(false);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object stringToValue(String text) throws ParseException {
			String t = text.trim();
			if (t.isEmpty()) {
				if (d_nullAllowed) {
					return null;
				}
				throw new ParseException(Intl.intl("A value is required."), 0);
			}
			ParsePosition pos = new ParsePosition(0);
			Object value = d_format.parseObject(t, pos);
			if (value == null || pos.getIndex() != t.length()) {
				throw new ParseException(String.format(Intl.intl("Invalid value: %s"), t), Math.max(pos.getErrorIndex(), 0));
			}
			if (d_filter != null && !d_filter.test((T) value)) {
				throw new ParseException(String.format(Intl.intl("Value out of range: %s"), t), 0);
			}
			return value;
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			return (value == null) ? "" : d_format.format(value);
		}
	}
}
