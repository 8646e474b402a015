/*
 * Carries a result code and description between Android components as a Parcelable. Fields default
 * to -1 and an empty string; writeToParcel writes the int then the string, and CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.xiaomi.channel.gamesdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Retobj implements Parcelable {
	private int retCode = -1;
	private String retDes = "";

	public Retobj() {
	}

	public Retobj(Parcel source) {
		// Reads must stay in the same order as writeToParcel writes (int, then string), or the
		// values come back mismatched.
		retCode = source.readInt();
		retDes = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetDes() {
		return retDes;
	}

	public void setRetDes(String retDes) {
		this.retDes = retDes;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(retCode);
		dest.writeString(retDes);
	}

	public static final Creator<Retobj> CREATOR = new Creator<Retobj>() {

		@Override
		public Retobj[] newArray(int size) {
			return new Retobj[size];
		}

		@Override
		public Retobj createFromParcel(Parcel source) {
			return new Retobj(source);
		}
	};
}
