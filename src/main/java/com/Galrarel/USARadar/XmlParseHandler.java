/*
 * Base SAX handler that collects element text, plus static helpers that turn text into numbers and
 * dates. Character data builds up in text and is cleared at every element start and end. A
 * subclass must therefore read text in its endElement override before calling super.endElement.
 * None of the parsing helpers throw; on failure they return a default, a sentinel, false or null.
 */
package com.Galrarel.USARadar;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParseHandler extends DefaultHandler
{
	private static final String[] MONTHS = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	protected StringBuilder text;

	GregorianCalendar calendar = new GregorianCalendar();
	protected Preferences settings;

	XmlParseHandler(Preferences settings)
	{
		this.settings = settings;
		text = new StringBuilder();
	}

	/**
	 * Null, empty or unparsable text yields defaultvalue.
	 */
	static int parseIntOrDefault(String str, int defaultvalue) {
		int res = defaultvalue;
		try {
			if (str != null && str.length() > 0)
				res = Integer.parseInt(str);
		} catch(Exception ex) {
		}
		return res;
	}

    /**
     * Returns -1000 for null, empty or unparsable text. A comma decimal is retried with a dot, so
     * "12,5" becomes 12.5; a third attempt swaps dots for commas.
     */
    static public Float parseFloatOrDefault(String str) 
    {
    	    Float result = (float)-1000.0;
    	    try {
		    	try {
		    		try {
		    			if (str.length() > 0)
		    				result = Float.parseFloat(str);
		    			else 
		    				result = (float)-1000.0;   
		    		} catch(Exception ex1) {
		    			result = Float.parseFloat(str.replace(',', '.'));
		    		}		    	
		    	} catch(Exception ex2) {
		    		try {
		    			result = Float.parseFloat(str.replace('.', ','));
		    		} catch(Exception ex3) {
		    			result = (float)-1000.0;   
		    		}
		    	}
    	    } catch(Exception ex) {
    	    	result = (float)-1000.0;   
    	    }
	    	return result;
    }
	
	/**
	 * Stores the parsed value in values[index] and returns true. Null or empty text returns false
	 * without touching the array. Unparsable text or a bad index also ends as false, after the
	 * same comma and dot retries.
	 */
	protected static boolean parseDoubleInto(final String str, double values[], int index)
	{
		boolean result = false;
		try {
			if (str != null && values != null)
				if (str.length() > 0)
				{
					values[index] = Double.parseDouble(str);
					result = true;
				}
		} catch (Exception ex) {
			try {
				values[index] = Double.parseDouble(str.replace(',', '.'));
				result = true;
			} catch (Exception ex1) {
				try {
					values[index] = Double.parseDouble(str.replace('.', ','));
					result = true;
				} catch (Exception ex2) {
					result = false;
				}
		    }
		}
		return result;
	}
	
	public static Date parseDate(final String str) {
		Date result = null;
		try {
			result = parseIsoDateTime(str);
		} catch (Exception ex) {
		}
		return result;
	}

	private static Date parseIsoDateTime(final String str) {
		
		Date dt = null;
		try {
			if (str == null)
				return null;
				
			// Only a 19-character form without zone and a 25-character form with an hh:mm offset
			// are accepted; any other length returns null. The time separators may be ':' or '-'.
			if (str.length() == 19 || str.length() == 25) {
				if (!((str.charAt(4) == '-') && (str.charAt(7) == '-') && (str.charAt(10) == 'T') &&
					  ((str.charAt(13) == ':') || (str.charAt(13) == '-')) && 
					  ((str.charAt(16) == ':') || (str.charAt(16) == '-'))))
					return null;

				Integer y = Integer.parseInt(str.substring(0, 4));
				Integer m = Integer.parseInt(str.substring(5, 7));
				Integer d = Integer.parseInt(str.substring(8, 10));
				Integer hr = Integer.parseInt(str.substring(11, 13));
				Integer min = Integer.parseInt(str.substring(14, 16));
				Integer sec = Integer.parseInt(str.substring(17, 19));
				
				int hrdiff = 0;
				int mindiff = 0;
				// Only a '-' offset is applied, by adding it to the GMT reading, so 12:00:00 with
				// -05:00 becomes 17:00 GMT. A '+' offset is ignored and the time is read as GMT.
				if (str.length() == 25 && str.charAt(19) == '-' && str.charAt(22) == ':') {
				    hrdiff = Integer.parseInt(str.substring(20, 22));
				    mindiff = Integer.parseInt(str.substring(23, 25));
				}
				GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				// Calendar months are zero-based, hence m-1. Fields that are not digits throw and
				// end as null.
				calendar.set(y, m-1, d, hr, min, sec);
				calendar.set(GregorianCalendar.MILLISECOND, 0);
		        dt = calendar.getTime();
		        if (hrdiff != 0 || mindiff != 0)
		            dt.setTime(dt.getTime() + (hrdiff * 60 + mindiff) * 60 * 1000);
			}
		} catch (Exception ex) {
			dt = null;
		}
		return dt;
	}
	
	public boolean isValid()
	{
		return true;
	}

	public void characters(char ch[], int start, int length)
		throws SAXException
	{
		super.characters(ch, start, length);
		// Text is appended rather than assigned because SAX may split one text run over several
		// calls.
		text.append(ch, start, length);
	}

	public void endDocument()
		throws SAXException
	{
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		text.setLength(0);
		super.endElement(uri, localName, qName);
	}

	public void startDocument()
		throws SAXException
	{
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException
	{
		text.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}

}
