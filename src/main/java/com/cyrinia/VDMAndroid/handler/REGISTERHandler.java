/*
 * Reads an account-creation reply: a token element's decoded text is stored in token and its
 * arrival is logged, while a code of "1" or "0" sets the boolean code. Unlike the login handler,
 * no root check applies.
 */
package com.cyrinia.VDMAndroid.handler;

import android.text.Html;

import com.cyrinia.VDMAndroid.system.API;

/**
 * Handler pour la creation du compte.
 */
public class REGISTERHandler extends Handler {

	public String token = null;
	public boolean code;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		if (name.equals("token")) {
			token = str;
			API.log("token received");
		} else if (name.equals("code")) {
			// Other values, including empty text, keep code at false or at its prior value.
			if (str.equals("1"))
				code = true;
			else if (str.equals("0"))
				code = false;
		}
		super.endElement(uri, name, qName);
	}

}
