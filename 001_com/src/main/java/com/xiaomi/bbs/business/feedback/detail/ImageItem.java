/*
 * Parcelable record of a local image file: display name, file path, a date string and a size. The
 * public constructor rejects a path that is empty or that names no existing file. The Parcel
 * constructor does not repeat that check. Equality and the hash depend only on the path.
 */
package com.xiaomi.bbs.business.feedback.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.bbs.base.asynctask.NoProguard;

import java.io.File;

public class ImageItem implements Parcelable, NoProguard {
    private final String data;
    private final float size;
    private final String displayName;

    @SuppressWarnings("unused")
    private final String dateAdded;

    /**
     * The fields are assigned before the check because checkData reads data. A failed check throws
     * an IllegalArgumentException with no message.
     */
    public ImageItem(String displayName, String filePath, String dateAdded, float size) {
        this.displayName = displayName;
        this.data = filePath;
        this.dateAdded = dateAdded;
        this.size = size;

        if (!checkData()) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: name, path, date, size.
     * Changing one order without the other mixes up the fields.
     */
    protected ImageItem(Parcel in) {
        displayName = in.readString();
        data = in.readString();
        dateAdded = in.readString();
        size = in.readFloat();
    }

    private boolean checkData() {
        // Both conditions must hold: a non-empty path, and a file at that path that exists when
        // the object is built.
        return !TextUtils.isEmpty(data) && new File(data).exists();
    }

    public String getData() {
        return data;
    }

    public float getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    /**
     * Two items with the same path are equal whatever their name, date or size.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageItem item = (ImageItem) o;
        return data.equals(item.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes dateAdded as well, even though no getter exposes it, so that a read back from the
     * parcel restores all four fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(data);
        dest.writeString(dateAdded);
        dest.writeFloat(size);
    }
}
