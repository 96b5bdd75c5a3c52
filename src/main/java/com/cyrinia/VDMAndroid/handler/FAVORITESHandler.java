/*
 * Parses an XML reply into a single success flag: when a code element closes, its decoded text
 * sets code to true for "1" or false for "0", and then the shared base handling runs.
 */
package com.cyrinia.VDMAndroid.handler;

import android.text.Html;

/**
 * Handler pour lier ou d√©lier un favori.
 */
public class FAVORITESHandler extends Handler {

	/**
	 * Hides the inherited int code field. Any other text leaves this flag at its previous value,
	 * which is false by default.
	 */
	public boolean code;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		if (name.equals("code")) {
			if (str.equals("1"))
				code = true;
			else if (str.equals("0"))
				code = false;
		}
		// Called last so the base reuses the str set here instead of rebuilding it, then clears it
		// to null.
		super.endElement(uri, name, qName);
	}

}
