/*
 * Builds one Vdm from a moderation reply: each item start creates a fresh Vdm with its numeric id
 * attribute, and closing category, date and text elements fill it. Dates are formatted with one
 * shared Time, its timezone and a format string read from app resources at construction. When
 * several items appear, vdm holds only the last one.
 */
package com.cyrinia.VDMAndroid.handler;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;

import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.object.Vdm;

import org.xml.sax.Attributes;

/**
 * Handler pour le VDM du moderation.
 */
public class MODHandler extends Handler {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// //////////////////////////////////////////////////////////////////////////////////////////

	private final Time mTime = new Time();
	/**
	 * Read from the Time created just above, since field initializers run in order before the
	 * constructor body.
	 */
	private final String mTimezone = mTime.timezone;
	private final String mDateFormat;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Le vdm recupere du parsage.
	 */
	public Vdm vdm = null;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructeur du handler pour le moderation.
	 * 
	 * @param context
	 *            Le context de l'application.
	 */
	public MODHandler(Context context) {
		mDateFormat = context.getString(R.string.dateFormat);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		super.startElement(uri, name, qName, atts);
		// Integer.valueOf throws NumberFormatException if the id attribute is missing or not
		// numeric.
		if (name.equals("item")) {// Item representant un vdm :
			vdm = new Vdm();
			vdm.id = Integer.valueOf(atts.getValue("id"));
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		// There is no nesting check, so these elements expect an item to be open already; vdm
		// stays null until the first item starts.
		if (name.equals("category")) {
			vdm.category = str;
		} else if (name.equals("date")) {
			vdm.setDate(mTime, mTimezone, mDateFormat, str);
		} else if (name.equals("text")) {
			vdm.text = str;
		}
		super.endElement(uri, name, qName);
	}
}
