/*
 * SAX handler that builds one MapArea per alert element and fills it from the text of the child
 * elements that follow.
 */
package com.Galrarel.USARadar;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class AlertsXmlParser extends XmlParseHandler
{

	AlertsXmlParser(Preferences settings)
	{
		super(settings);
		alerts = new ArrayList();
		currentAlert = null;
	}

	@Override
	public final boolean isValid()
	{
		// An empty feed counts as invalid, not as zero alerts.
		return alerts != null && alerts.size() > 0;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if (localName.compareTo("alert") == 0)
		{
			// The alert is added to the list at its start tag, so child elements that close later
			// write into it.
			currentAlert = new MapArea();
			alerts.add(currentAlert);
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Each branch reads the text collected by the base handler before super.endElement runs;
		// elements seen before the first alert are ignored because currentAlert is still null.
		if (currentAlert != null && localName.compareTo("type") == 0)
		{
		   currentAlert.setSubtitle(text.toString());
		} else
		if (currentAlert != null && localName.compareTo("desc") == 0)
		{
		   currentAlert.setTitle(text.toString());
		} else
		if (currentAlert != null && qName.compareTo("beg") == 0)
		{
			currentAlert.setFromDate(parseDate(text.toString()));
		} else
		if (currentAlert != null && qName.compareTo("end") == 0)
		{
			currentAlert.setToDate(parseDate(text.toString()));
		} else
		if (currentAlert != null && qName.compareTo("poli") == 0)
		{
			currentAlert.parsePolygons(text.toString());
		} else
		if (currentAlert != null && qName.compareTo("hours") == 0)
		{
			currentAlert.setHours(parseIntOrDefault(text.toString(), 0));
		} else
		if (currentAlert != null && qName.compareTo("ID") == 0)
		{
			currentAlert.setTypeCode(parseIntOrDefault(text.toString(), 0));
		} else
		if (currentAlert != null && qName.compareTo("typeID") == 0)
		{
			currentAlert.setCategoryId(parseIntOrDefault(text.toString(), 0));
		} else
		if (currentAlert != null && qName.compareTo("classID") == 0)
		{
			currentAlert.setClassId(parseIntOrDefault(text.toString(), 0));
		}
		super.endElement(uri, localName, qName);
	}

	public ArrayList alerts;
	/**
	 * Not cleared at the alert end tag, so a matching element after one alert and before the next
	 * still writes into the last alert.
	 */
	public MapArea currentAlert;
}
