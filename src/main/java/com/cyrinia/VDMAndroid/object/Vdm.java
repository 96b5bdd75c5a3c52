/*
 * Holds one post with its vote and comment counters and carries it between Android components as a
 * Parcel. The Parcel constructor used by CREATOR must read the fields in exactly the order
 * writeToParcel writes them. Text fields start as empty strings and numbers at zero, so a freshly
 * built Vdm parcels without null checks.
 */
package com.cyrinia.VDMAndroid.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

/**
 * Modele d'un vdm
 *
 */
public class Vdm implements Parcelable {

	public int id = 0;
	public CharSequence author = "";
	public CharSequence category = "";
	private CharSequence date = "";
	public int agree = 0;
	public int deserved = 0;
	public int comments = 0;
	public CharSequence text = "";	
	public int comments_flag = 0;
	public int vote_agree = 0;
	public int vote_deserved = 0;

	public Vdm() {}
	public Vdm(Parcel in) {
		this.id = in.readInt();
		this.author = in.readString();
		this.category = in.readString();
		this.date = in.readString();
		this.agree = in.readInt();
		this.deserved = in.readInt();
		this.comments = in.readInt();
		this.text = in.readString();	
		this.comments_flag = in.readInt();
		this.vote_agree = in.readInt();
		this.vote_deserved = in.readInt();

	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeInt(this.id);
		// toString() turns any CharSequence into plain text, so styling spans are lost across a
		// parcel round trip. A field set to null throws here.
		dest.writeString(this.author.toString());
		dest.writeString(this.category.toString());
		dest.writeString(this.date.toString());
		dest.writeInt(this.agree);
		dest.writeInt(this.deserved);
		dest.writeInt(this.comments);
		dest.writeString(this.text.toString());	
		dest.writeInt(this.comments_flag);
		dest.writeInt(this.vote_agree);
		dest.writeInt(this.vote_deserved);

	}
	
	/**
	 * As in Comment, this parses the RFC 3339 string into the caller's Time, shifts it to tz, and
	 * keeps only the formatted text.
	 */
	public void setDate(final Time time, final String tz, String formatString, final String dateString) {
		time.parse3339(dateString);
		time.switchTimezone(tz);
		this.date = time.format(formatString);
	}
	
	public CharSequence getDate() {
		return this.date;
	}

 public static final Parcelable.Creator<Vdm> CREATOR = new Parcelable.Creator<Vdm>() {
     public Vdm createFromParcel(Parcel in) {
         return new Vdm(in);
     }

     public Vdm[] newArray(int size) {
         return new Vdm[size];
     }
 };
}
