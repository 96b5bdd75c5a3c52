/*
 * Parses one Vdm and its comments from a single reply. Elements closing while both items and item
 * are open fill vdm, and those closing while both comments and comment are open fill the current
 * Comment, which is appended to mComs when its comment ends. Closing a comments element outside
 * those contexts copies mComs into the public coms array. The author photo and url are read from
 * attributes at start, since attributes are not passed at end. Dates share one Time, its timezone
 * and a format string from resources.
 */
package com.cyrinia.VDMAndroid.handler;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;

import com.cyrinia.VDMAndroid.R;
import com.cyrinia.VDMAndroid.object.Comment;
import com.cyrinia.VDMAndroid.object.Vdm;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Handler pour preparer un vdm et ces commentaires.
 */
public class VDM_COMSHandler extends Handler {

	// //////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// //////////////////////////////////////////////////////////////////////////////////////////

	private final List<Comment> mComs = new ArrayList<Comment>();
	/**
	 * The Comment being built between a comment start and its end.
	 */
	private Comment com;
	private final Time mTime = new Time();
	private final String mTimezone = mTime.timezone;
	private final String mDateFormat;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Le vdm recupere du parsage.
	 */
	public Vdm vdm;
	/**
	 * La liste des commentaires recuperes du parsage.
	 */
	public Comment[] coms;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructeur du handler pour les commentaires.
	 * 
	 * @param context
	 *            Le context de l'application.
	 */
	public VDM_COMSHandler(Context context) {
		mDateFormat = context.getString(R.string.dateFormat);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// METODS
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		super.startElement(uri, name, qName, atts);
		if (name.equals("item")) {// Item representant un vdm :
			vdm = new Vdm();
			vdm.id = Integer.valueOf(atts.getValue("id"));
		} else if (name.equals("comments")) {// Item contenant une liste de commentaires :
			// les commentaires sont accumules puis copies dans coms a la fin de la liste
			coms = new Comment[0];
			// Any comments element start empties the list and resets coms, so a comments child
			// inside an item resets them as well.
			mComs.clear();
		} else if (name.equals("comment")) {// Item qui est un commentaire :
			com = new Comment();
			// id, pub_id and staff are required: a missing or non-numeric one makes
			// Integer.valueOf throw NumberFormatException.
			com.id = Integer.valueOf(atts.getValue("id"));
			com.pub_id = Integer.valueOf(atts.getValue("pub_id"));
			com.staff = Integer.valueOf(atts.getValue("staff"));
			// in_reply_to is optional; when it is absent, the field keeps its default value.
			String irt = atts.getValue("in_reply_to");
			if (irt != null)
				com.in_reply_to = Integer.valueOf(irt);
		}
		// Checked after super.startElement, so a comment that has just opened already appears in
		// balise.
		if (balise.contains("comments") && balise.contains("comment")) {
			if (name.equals("author")) {// url de leur photo de profil :
				com.authorPhoto = atts.getValue("photo");
				com.authorUrl = atts.getValue("url");
			}
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		sb.trimToSize();
		str = Html.fromHtml(sb.toString()).toString();
		// The vdm branch is tested first, so a comments count inside an item goes to vdm.comments
		// and never to the list copy below.
		if (balise.contains("items") && balise.contains("item")) {// un vdm
			if (name.equals("author")) {
				vdm.author = str;
			} else if (name.equals("category")) {
				vdm.category = str;
			} else if (name.equals("date")) {
				vdm.setDate(mTime, mTimezone, mDateFormat, str);
			} else if (name.equals("agree")) {
				if (balise.contains("vote")) {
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
			}
		} else if (balise.contains("comments") && balise.contains("comment")) {// un commentaire
			if (name.equals("author")) {
				com.author = str;
			} else if (name.equals("date")) {
				com.setDate(mTime, mTimezone, mDateFormat, str);
			} else if (name.equals("text")) {
				com.text = str;
			} else if (name.equals("comment")) {
				// A comment is kept only when the vdm reported a positive count, so an item must
				// have been parsed first. With a count of 0, every comment is dropped and com is
				// not cleared.
				if (vdm.comments > 0) {
					mComs.add(com);
					com = null;
				}
			}
		} else if (name.equals("comments")) {
			// Example: three appended comments yield a Comment[3] in document order.
			coms = mComs.toArray(new Comment[mComs.size()]);
		}
		super.endElement(uri, name, qName);
	}
}
