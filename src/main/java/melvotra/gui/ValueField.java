package melvotra.gui;

/**
 * A formatted field for a value of type T, as ValueFields makes them.
 */
@SuppressWarnings("serial")
public class ValueField<T> extends guiFormattedFld<T> {
	public ValueField(Formatter<T> formatter, T value) {
		super(formatter, value);
	}
}
