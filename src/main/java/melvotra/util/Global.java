/*
 * Formats doubles for display and turns locale-aware text such as "12ft" or "3.5 in" into a
 * UnitDouble. The general format calls pass the value to the shared Formatter, and formatGraph
 * builds its own DecimalFormat. Unit parsing runs in layers: parseUnitDouble splits the text into
 * a number part and a unit part, and parseDouble only accepts text it consumes in full. parseUnit
 * resolves the unit through javax.measure and retries with degree signs added before temperature
 * letters, and tryParseUnit rejects units that are incompatible with an expected unit.
 */
package melvotra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

import melvotra.Intl;
import melvotra.units.UnitDouble;

public class Global
{
    public static String s_engLenFormat = "ft;in;"; // feet; inches
    
    /**
     * Number of significant digits that format(double) uses.
     */
    public static final int NUM_DISPLAY_SIG_DIGS = 6;
    
    public static final Formatter FORMATTER = new Formatter();
    
    /**
     * Display marks for feet and inches: the prime and double-prime characters.
     */
    private static Map<Unit,String> s_unitDisplays = new HashMap<Unit,String>();
    static
    {
    	s_unitDisplays.put(NonSI.FOOT, "'");
    	s_unitDisplays.put(NonSI.INCH, "\"");
    }
    
    public static String formatFixedWidth(double x, int width)
	{
	    return FORMATTER.formatFixedWidth(x, width);
	}

    public static String formatFloat(double x, int sigs)
	{
	    return FORMATTER.formatFloat(x, sigs);
	}

    public static String formatSci(double x, int sigs)
	{
	    return FORMATTER.formatSci(x, sigs);
	}
    
    public static String format(double x)
    {
        return format(x, NUM_DISPLAY_SIG_DIGS);
    }
    
    public static String format(double x, int sigs)
    {
        return FORMATTER.format(x, sigs);
    }

    /**
     * Formats a number for graphs and other situations where
     * a more compressed format is desired.
     * 
     * @param x    value to format
     * @return     formatted text
     */
    public static String formatGraph(double x)
    {
        DecimalFormat form = new DecimalFormat();

        // The pattern depends on magnitude and leaves grouping off, so 1234.5 gives "1234.5" and 5
        // gives "5.00". In a '.' locale, 0.5 gives ".500" because "#" needs no integer digit.
        // Values of 9999 or more, and those of 0.099 or less apart from zero, go to scientific
        // form, so 0.05 gives "5.0E-02".
        if (Math.abs(x)==0)
            form.applyPattern("##0.0");
        else if ((Math.abs(x) < 9999) && (Math.abs(x) >= 100))
            form.applyPattern("###0.0");
        else if ((Math.abs(x) < 100) && (Math.abs(x) >= 1))
            form.applyPattern("#0.00");
        else if ((Math.abs(x) < 1) && (Math.abs(x) > 0.099))
            form.applyPattern("#.000");
        else
            form.applyPattern("0.0##E00");
        
        return form.format(x);
    }
    
    /**
     * Performs a safe and i18n aware conversion of a string to a double
     * 
     * @param t        string to convert
     * @return         converted value
     * @throws ParseException if the text is unparsable
     */
    public static double parseDouble(CharSequence t) throws ParseException
    {
    	return parseDouble(t, Locale.getDefault());
    }
    
    /**
     * Performs a safe and i18n aware conversion of a string to a double
     * 
     * @param t        string to convert
     * @param locale   locale of text
     * @return         converted value
     * @throws ParseException if the text is unparsable
     */
    public static double parseDouble(CharSequence t, Locale locale) throws ParseException
    {
        NumberFormat form = NumberFormat.getInstance(locale);

        ParsePosition pos = new ParsePosition(0);
        // The text is upper-cased so a lower-case exponent "e" is read like "E".
        String st = t.toString().toUpperCase();
        
        // A lone "+" is kept so that it fails below instead of becoming an empty string.
        if (st.startsWith("+") && st.length()>1) st = st.substring(1);
        
        // Drops the plus sign after the exponent letter, so "1.5E+3" becomes "1.5E3" before
        // NumberFormat reads it. A match at index 0 is left unchanged.
        int i = st.indexOf("E+");
        if (i>0 && st.length()>i+1)
        	st = st.substring(0,i) + "E" + st.substring(i+2, st.length());
        
        Number ns = form.parse(st.toUpperCase(), pos);

        // NumberFormat stops at the first character it can't use, so "12FT" would yield 12 at
        // index 2. Comparing the index with the length rejects any trailing text, and
        // parseUnitDouble depends on that rejection.
        if (ns==null || pos.getIndex()!=st.length())
        {
        	String msg = String.format(Intl.intl("Unparseable number: %s"), t);
            throw new ParseException(msg, pos.getIndex());
        }
        else
            return ns.doubleValue();
    }

    public static UnitDouble parseUnitDouble(CharSequence t) throws ParseException
    {
    	return parseUnitDouble(t, null);
    }

    public static UnitDouble parseUnitDouble(CharSequence t, Unit defUnit) throws ParseException
    {
    	return parseUnitDouble(t, defUnit, Locale.getDefault());
    }
    
	public static UnitDouble parseUnitDouble(CharSequence t, Unit defUnit, Locale loc) throws ParseException
    {
		StringTokenizer st = new StringTokenizer(t.toString(), " ");
		final int tokenCount = st.countTokens();
		
		// Empty or all-space text gives null, not an exception.
		if (tokenCount==0)
		{
			return null;
		}
		else if (tokenCount==1)
		{
			String text = st.nextToken();
			
			// scan along considering ever-lesser prefixes of the text as the number
			// (and correspondingly ever-larger suffixes as the unit)
			// until the number is successfully parsed
			
			ParseException pex = null;
			
			// The longest prefix that parses wins. For "12ft", "12ft" and "12f" fail, then "12"
			// parses and "ft" becomes the unit. With no unit text, the value takes defUnit, or the
			// dimensionless Unit.ONE when defUnit is null.
			for (int i=text.length(); i>=1; i--)
			{
				CharSequence numText = text.subSequence(0, i);
				
				double num;
				try
				{
					num = parseDouble(numText, loc);
				}
				catch (ParseException ex)
				{
					// Keeps the first failure, which concerns the full text, as the error to
					// report if no prefix parses.
					if (pex == null)
						pex = ex;
					continue;
				}
				
				CharSequence unitText = text.subSequence(i, text.length());
				
				if (unitText.length()==0)
					return new UnitDouble(num, (defUnit==null) ? Unit.ONE : defUnit);
				
				Unit u = parseUnit(unitText, defUnit);
				return new UnitDouble(num, u);
			}
			
			// some malformed text was passed in, we cannot recover
			assert pex != null;
			if (pex != null)
				throw pex;
			else
				throw new ParseException("", 0);
		}
		else if (tokenCount==2)
			return parseUnitDouble(st.nextToken(), st.nextToken(), defUnit, loc);
		else
			throw new ParseException(String.format(Intl.intl("Unparseable unit value: %s"), t), 0);
    }
    
    private static UnitDouble parseUnitDouble(CharSequence numText, CharSequence unitText, Unit match, Locale loc) throws ParseException
	{
		double num = parseDouble(numText, loc);
		Unit u = Global.parseUnit(unitText, match);
		return new UnitDouble(num, u);
	}

    private static Unit parseUnit(CharSequence unit, Unit defUnit) throws ParseException
    {
		try
		{
			return tryParseUnit(unit, defUnit);
		}
		catch (ParseException e)
		{
			// retry with degree signs inserted before temperature letters
			
			CharSequence t =  replaceTemp(unit);
			
			if (t==null)
				throw e;
			
			try
			{
				return tryParseUnit(t, defUnit);
			}
			catch (ParseException ex)
			{
				// that was our best guess
				throw e;
			}
		}
    }

	private static CharSequence replaceTemp(CharSequence text)
    {
    	StringBuilder withDegrees = null;
    	
		for (int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			
			// Each F, C or R not already preceded by a degree sign gets one, so "F" becomes "°F".
			// The builder is created only at the first match, copying the text before it, which
			// lets a null return mean nothing changed.
			if ((c=='F' || c=='C' || c=='R') && (i==0 || text.charAt(i-1)!='\u00B0'))
			{	
				if (withDegrees==null)
				{
					withDegrees = new StringBuilder();
					withDegrees.append(text, 0, i);
				}
				
				withDegrees.append('\u00B0');
				withDegrees.append(c);				
			}
			else
			{
				if (withDegrees!=null)
					withDegrees.append(c);
			}
		}
		
		return withDegrees;
    }

	private static Unit tryParseUnit(CharSequence t, Unit match) throws ParseException
	{
		try
		{
			Unit unit = Unit.valueOf(t);				
			
			// When match is null any unit is accepted. Otherwise the unit has to be compatible
			// with it, so a defUnit of feet rejects "kg".
			if (match!=null && !UnitDouble.areCompatible(unit, match))
			{
				String msg = Intl.intl("Invalid unit: \"%1$s\" is incompatible with \"%2$s\".");
				throw new ParseException(String.format(msg, t, match.toString()), 0);
			}
			
			return unit;
		}
		catch (ParseException ex)
		{
			throw ex;
		}
		catch (Throwable ex)
		{
			// unparseable unit			
			throw new ParseException(String.format(Intl.intl("Unrecognized unit: %s"), t), 0);
		}
	}    
    
	public static String format(UnitDouble v)
	{
	    return format(v.getValueNoUnit(), v.getUnit());
	}
	
	public static String format(double x, Unit u)
	{
	    String s = format(x);
		// A null unit, or one whose text is empty, yields only the number. Otherwise the result is
		// the number, one space, then the unit's text.
		String uStr = (u!=null) ? u.toString() : "";
		
		if (uStr.isEmpty())
			return s;
		
		StringBuilder sb = new StringBuilder(s);
		sb.append(' ');
		sb.append(uStr);
		return sb.toString();		
	}
}
