/*
 * Parcelable record of a picked image, holding its path, album id, display name, date added as
 * text and size, so it can travel between picker screens in Intent extras. Equality is by path
 * only.
 */
package com.xiaomi.bbs.activity.photoPicker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PickImageResult implements Parcelable {
	public String path;
	public String bucketId;
	public String displayName;
	public String dateAdded;
	public float size;

	protected PickImageResult(Parcel in) {
		// Reads the fields in the same order writeToParcel writes them; changing either order
		// alone scrambles the fields read back.
		path = (String) in.readValue(String.class.getClassLoader());
		bucketId = (String) in.readValue(String.class.getClassLoader());
		displayName = (String) in.readValue(String.class.getClassLoader());
		dateAdded = (String) in.readValue(String.class.getClassLoader());
		// Size is written as a boxed Float and unboxed here.
		size = (float) in.readValue(Float.class.getClassLoader());
	}

	public PickImageResult(String path, String bucketId, String displayName, String dateAdded, float size) {
		this.path = path;
		this.bucketId = bucketId;
		this.displayName = displayName;
		this.dateAdded = dateAdded;
		this.size = size;
	}

	/**
	 * Sets path and album only; the name and date become empty strings and size becomes 0.
	 */
	public PickImageResult(String path, String bucketId) {
		this.path = path;
		this.bucketId = bucketId;
		this.displayName = "";
		this.dateAdded = "";
		this.size = 0;
	}

	public PickImageResult() {}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PickImageResult) {
			// Two null paths count as different; any other pair matches only when the path strings
			// are equal.
			if (path == null && ((PickImageResult) o).path == null) {
				return false;
			}
			return TextUtils.equals(path, ((PickImageResult) o).path);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Every instance has the same hash, which keeps hashCode consistent with the path-based
		// equals.
		return 0;
	}

	@Override
	public String toString() {
		// Returns the path, which can be null.
		return path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(path);
		dest.writeValue(bucketId);
		dest.writeValue(displayName);
		dest.writeValue(dateAdded);
		dest.writeValue(size);
	}

	public static final Parcelable.Creator<PickImageResult> CREATOR = new Parcelable.Creator() {
		public PickImageResult createFromParcel(Parcel in) {
			return new PickImageResult(in);
		}

		public PickImageResult[] newArray(int size) {
			return new PickImageResult[size];
		}
	};
}
