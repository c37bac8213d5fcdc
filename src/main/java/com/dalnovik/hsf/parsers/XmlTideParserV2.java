/*
 * Parses tide prediction XML into per-day parcels. The openXmlFile overloads turn a path or a
 * stream into a normalized DOM Document, using a builder from newDocumentBuilder. parseXmlFile
 * reads every item element and adds one TideParcel per item to the TideDayParcel for its date
 * text. The map it returns is keyed by that text.
 */
package com.dalnovik.hsf.parsers;

import com.dalnovik.hsf.TideDayParcel;
import com.dalnovik.hsf.TideParcel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlTideParserV2
{
	public static Document openXmlFile(String originalXmlFileName) throws SAXException, IOException, ParserConfigurationException
	{
		File xmlFile = new File(originalXmlFileName);
		DocumentBuilder dBuilder = newDocumentBuilder();
		Document doc = dBuilder.parse(xmlFile);
		// Normalizing merges adjacent text nodes before parseXmlFile reads values with
		// getTextContent.
		doc.getDocumentElement().normalize();
		return doc;
	}
	
	public static Document openXmlFile(InputStream inputXmlStream) throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilder dBuilder = newDocumentBuilder();
		Document doc = dBuilder.parse(inputXmlStream);
		doc.getDocumentElement().normalize();
		return doc;
	}
	
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed document where the parser supports it
		try
		{
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e) { }
		return dbFactory.newDocumentBuilder();
	}
	
	/**
	 * Expects a stationname element and, in every item, date, time, pred_in_ft and highlow
	 * children. A missing one makes item(0) return null, and the call throws NullPointerException.
	 * With no items the map comes back empty.
	 */
	public static Map<String, TideDayParcel> parseXmlFile(Document doc, String placeName)
	{
		NodeList items = doc.getElementsByTagName("item");
		String stationName = doc.getElementsByTagName("stationname").item(0).getTextContent();
		
		Map<String, TideDayParcel> parcels = new HashMap<String, TideDayParcel>();
		
		for(int i = 0; i < items.getLength(); i++)
		{
			Element e = (Element)items.item(i);
			
			String day = e.getElementsByTagName("date").item(0).getTextContent();
			String time = e.getElementsByTagName("time").item(0).getTextContent();
			String height = e.getElementsByTagName("pred_in_ft").item(0).getTextContent();
			// The comparison is exact apart from case, so "h" or "H" marks a high tide. Anything
			// else, including padded text such as " h", marks a low one.
			boolean isHigh = e.getElementsByTagName("highlow").item(0).getTextContent().compareToIgnoreCase("h") == 0;
			
			// Items that share a date text land in one parcel. The location is placeName, or the
			// document's station name when placeName is null.
			if(parcels.containsKey(day) == false)
			{
				TideDayParcel p = new TideDayParcel();
				p.location = placeName == null ? stationName : placeName;
				p.day = day;
				parcels.put(day, p);
			}
			
			TideDayParcel p = parcels.get(day);
			TideParcel t = new TideParcel();
			t.time = time;
			t.isHigh = isHigh;
			t.height = height;
			p.tides.add(t);
		}
		
		return parcels;
	}
}
