/*
 * Holds one comment on a post and moves it between Android components as a Parcel. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so adding or moving a field means changing both. The date is kept
 * only as text already formatted by setDate.
 */
package com.cyrinia.VDMAndroid.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

/**
 * Modele d'un commentaire
 *
 */
public class Comment  implements Parcelable {

	public int id;
    public int pub_id;
    public int in_reply_to;
    public int staff;
    public String author;
    public String authorUrl;
    private String date;
    public String text;
    public String authorPhoto;

    public Comment() {}

    public Comment(Parcel in) {
        this.id = in.readInt();
        this.pub_id = in.readInt();
        this.in_reply_to = in.readInt();
        this.staff = in.readInt();
        this.author = in.readString();
        this.authorUrl = in.readString();
        this.date = in.readString();
        this.text = in.readString();
        this.authorPhoto = in.readString();

    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {

		dest.writeInt(this.id);
		dest.writeInt(this.pub_id);
		dest.writeInt(this.in_reply_to);
		dest.writeInt(this.staff);
		dest.writeString(this.author);
		dest.writeString(this.authorUrl);
		dest.writeString(this.date);
		dest.writeString(this.text);
		dest.writeString(this.authorPhoto);

	}
	
	/**
	 * Mutates the caller's Time: it parses an RFC 3339 string, converts it to zone tz, then stores
	 * the text produced by formatString. A malformed string makes parse3339 throw.
	 */
	public void setDate(final Time time, final String tz, String formatString, final String dateString) {
		time.parse3339(dateString);
		time.switchTimezone(tz);
		this.date = time.format(formatString);
	}
	
	public CharSequence getDate() {
		return this.date;
	}

 public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
     public Comment createFromParcel(Parcel in) {
         return new Comment(in);
     }

     public Comment[] newArray(int size) {
         return new Comment[size];
     }
 };

}
