/*
 * Reads a login reply, keeping the login and token texts found while a root element is open. The
 * token's arrival is logged without its value, and the base class still records errors and the
 * numeric code.
 */
package com.cyrinia.VDMAndroid.handler;

import android.text.Html;

import com.cyrinia.VDMAndroid.system.API;

/**
 * Handler pour se connecter et recuperer un token.
 */
public class LoginHandler extends Handler {

	public String login;
	public String token;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		// Elements outside root are ignored here, so a login or token at the top level is not
		// captured.
		if (balise.contains("root")) {
			if (name.equals("login")) {
				login = str;
			} else if (name.equals("token")) {
				token = str;
				API.log("token received");
			}
		}
		super.endElement(uri, name, qName);
	}

}
