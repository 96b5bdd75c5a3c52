package com.cyrinia.VDMAndroid.handler;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Classe qui contient le necessaire pour traiter les fichiers XML.
 */
public class Handler extends DefaultHandler {

	/**
	 * String qui contient le contenu d'une balise.
	 */
	protected String str;
	/**
	 * StringBuilder qui recupere le texte.
	 */
	protected StringBuilder sb;
	/**
	 * Liste qui contient les balises crees.
	 */
	protected List<String> balise;
	/**
	 * Code erreur (str -> int).
	 */
	public int code;
	/**
	 * Liste d'erreur.
	 */
	public List<String> errors;

	@Override
	public void startDocument() throws SAXException {
		// New lists and buffer on each document, so a reused handler starts with no errors.
		balise = new ArrayList<String>();
		errors = new ArrayList<String>();
		sb = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		balise = null;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// balise holds the names of all open elements, so contains() tests the whole current path,
		// the element itself included.
		balise.add(name);
		// Text is gathered only since the latest start tag, so a parent's text is what follows its
		// last child's start.
		sb.setLength(0);
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		// Subclasses fill str before calling here, so their converted text is reused.
		if (str == null) {
			sb.trimToSize();
			str = Html.fromHtml(sb.toString()).toString();
		}
		if (balise != null) {
			// Integer.valueOf throws NumberFormatException if the code text is not a number.
			if (balise.contains("root") && name.equals("code"))
				code = Integer.valueOf(str);
			else if (balise.contains("errors")) {
				if (name.equals("error")) {
					errors.add(str);
				}
			}
			balise.remove(name);
		}
		// Cleared so the next element converts its own text.
		str = null;
	}

	@Override
	public void characters(char ch[], int start, int length) {
		sb.append(ch, start, length);
	}
}
