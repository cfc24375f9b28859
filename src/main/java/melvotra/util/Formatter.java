package melvotra.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Formats numbers as text: to significant digits, fixed point, scientific or to a fixed width.
 */
public class Formatter
{
	/**
	 * Text of a number to a number of significant digits: fixed point for moderate magnitudes,
	 * scientific otherwise.
	 */
	public String format(double x, int sigs)
	{
		if (x == 0 || !Double.isFinite(x))
			return formatFloat(x, sigs);

		int exp = (int)Math.floor(Math.log10(Math.abs(x)));
		return (exp >= -4 && exp < sigs) ? formatFloat(x, sigs) : formatSci(x, sigs);
	}

	/**
	 * Fixed-point text of a number rounded to a number of significant digits.
	 */
	public String formatFloat(double x, int sigs)
	{
		NumberFormat form = NumberFormat.getInstance();
		form.setGroupingUsed(false);
		form.setMaximumFractionDigits(340);

		if (!Double.isFinite(x))
			return form.format(x);

		BigDecimal bd = new BigDecimal(x).round(new MathContext(sigs, RoundingMode.HALF_UP));
		return form.format(bd.stripTrailingZeros());
	}

	/**
	 * Scientific text of a number with a number of significant digits.
	 */
	public String formatSci(double x, int sigs)
	{
		DecimalFormat form = new DecimalFormat("0." + "#".repeat(Math.max(0, sigs - 1)) + "E0");
		form.setRoundingMode(RoundingMode.HALF_UP);
		form.setDecimalSeparatorAlwaysShown(false);
		return form.format(x);
	}

	/**
	 * Text of a number in at most a given number of characters, padded on the left to that width.
	 */
	public String formatFixedWidth(double x, int width)
	{
		String s = format(x, width);
		for (int sigs = width - 1; s.length() > width && sigs >= 1; sigs--)
			s = format(x, sigs);
		for (int sigs = width; s.length() > width && sigs >= 1; sigs--)
			s = formatSci(x, sigs);

		return " ".repeat(Math.max(0, width - s.length())) + s;
	}
}
