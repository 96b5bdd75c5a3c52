/*
 * Turns a moderation-action reply into a boolean: the closing code element sets code to true on
 * "1" and false on "0", and other text has no effect, before the base handler finishes the
 * element.
 */
package com.cyrinia.VDMAndroid.handler;

import android.text.Html;

/**
 * Handler pour faire une action avec un VDM en mod√©ration.
 */
public class MOD_REPHandler extends Handler {

	/**
	 * Shadows the base int code, which the base still fills from the same text when inside root.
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
		super.endElement(uri, name, qName);
	}

}
