/*
 * Builds an array of Vdm objects from a list reply. An items start allocates a 15-slot array, each
 * item start creates a Vdm with its id, and child elements closing while both items and item are
 * open fill that Vdm. Closing the item appends it, doubling the array when it is full, and closing
 * items trims the unused slots. Dates share one Time, its timezone and a format string supplied
 * from resources.
 */
package com.cyrinia.VDMAndroid.handler;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;

import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.object.Vdm;

import org.xml.sax.Attributes;

/**
 * Handler pour preparer une liste de vdms.
 */
public class VDMSHandler extends Handler {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// //////////////////////////////////////////////////////////////////////////////////////////

	private static final int COUNT_VDM = 15;

	/**
	 * Count of Vdms stored so far, which is also the next free slot in vdms.
	 */
	private int indexVdms;
	/**
	 * The Vdm being filled between an item's start and its end; it is null in between.
	 */
	private Vdm vdm;
	private final Time mTime = new Time();
	private final String mTimezone = mTime.timezone;
	private final String mDateFormat;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * La liste des vdms recuperes du parsage.
	 */
	public Vdm[] vdms;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructeur du handler pour les VDMs.
	 * 
	 * @param context
	 *            Le context de l'application.
	 */
	public VDMSHandler(Context context) {
		mDateFormat = context.getString(R.string.dateFormat);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		super.startElement(uri, name, qName, atts);
		if (name.equals("items")) {// Item contenant une liste de vdms :
			vdms = new Vdm[COUNT_VDM];
			indexVdms = 0;
		} else if (name.equals("item")) {// Item representant un vdm :
			vdm = new Vdm();
			vdm.id = Integer.valueOf(atts.getValue("id"));
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		// balise holds the open element names, and the base removes name only after this method
		// runs, so at an item's own end both names are still present.
		if (balise.contains("items") && balise.contains("item")) {// un vdm
			if (name.equals("author")) {
				vdm.author = str;
			} else if (name.equals("category")) {
				vdm.category = str;
			} else if (name.equals("date")) {
				vdm.setDate(mTime, mTimezone, mDateFormat, str);
			} else if (name.equals("agree")) {
				// An agree nested inside a vote element is the vote count; otherwise it is the
				// total.
				if (balise.contains("vote")) {
					// Empty text counts as zero so Integer.valueOf does not throw; non-numeric
					// text still throws NumberFormatException.
					if (str.isEmpty())
						str = "0";
					vdm.vote_agree = Integer.valueOf(str);
				} else {
					if (str.isEmpty())
						str = "0";
					vdm.agree = Integer.valueOf(str);
				}
			} else if (name.equals("deserved")) {
				if (balise.contains("vote")) {
					if (str.isEmpty())
						str = "0";
					vdm.vote_deserved = Integer.valueOf(str);
				} else {
					if (str.isEmpty())
						str = "0";
					vdm.deserved = Integer.valueOf(str);
				}
			} else if (name.equals("comments")) {
				if (str.isEmpty())
					str = "0";
				vdm.comments = Integer.valueOf(str);
			} else if (name.equals("text")) {
				vdm.text = str;
			} else if (name.equals("comments_flag")) {
				if (str.isEmpty())
					str = "0";
				vdm.comments_flag = Integer.valueOf(str);
			} else if (name.equals("item")) {
				// Example: the 16th item finds indexVdms equal to 15, which matches the length, so
				// the array grows to 30 before the item is stored at index 15.
				if (indexVdms == vdms.length) {
					Vdm[] grown = new Vdm[vdms.length * 2];
					System.arraycopy(vdms, 0, grown, 0, vdms.length);
					vdms = grown;
				}
				vdms[indexVdms] = vdm;
				indexVdms++;
				vdm = null;
			}
		} else if (name.equals("items")) {
			// Example: 7 items leave slots 7 to 14 null, so the array is cut to 7, and zero items
			// give an empty array. When the array is exactly full, as with 15 or 30 items, the
			// last slot is set and no copy is made.
			if (vdms[vdms.length - 1] == null) {
				Vdm[] temp = new Vdm[indexVdms];
				System.arraycopy(vdms, 0, temp, 0, temp.length);
				vdms = temp;
			}
		}
		super.endElement(uri, name, qName);
	}
}
