/*
 * Parcelable record of a fragment's bookkeeping: a token, a set of string flags, a hidden state,
 * where its result goes and a request code. writeToParcel and createFromParcel must handle the
 * fields in the same order and with the same types, so adding a field means changing both.
 */
package com.xiaomi.payment.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

class FragmentInfo implements Parcelable {
    public static final Parcelable.Creator<FragmentInfo> CREATOR = new Parcelable.Creator<FragmentInfo>() {
        @Override
        public FragmentInfo[] newArray(int size) {
            return new FragmentInfo[size];
        }

        @Override
        public FragmentInfo createFromParcel(Parcel source) {
            FragmentInfo conf = new FragmentInfo();
            conf.mToken = source.readString();
            // Read back through serialization with an unchecked cast; this replaces the empty set
            // made by the field initializer.
            conf.mFlags = (HashSet<String>) source.readSerializable();
            // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            conf.mHidden = source.readByte() != 0;
            conf.mResultToPrevActivity = source.readByte() != 0;
            conf.mResultTo = source.readString();
            conf.mRequestCode = source.readInt();
            return conf;
        }
    };

    String mToken;
    HashSet<String> mFlags = new HashSet<String>();
    boolean mHidden;
    boolean mResultToPrevActivity;
    String mResultTo;
    int mRequestCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mToken);
        dest.writeSerializable(mFlags);
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeByte((byte) (mResultToPrevActivity ? 1 : 0));
        dest.writeString(mResultTo);
        dest.writeInt(mRequestCode);
    }
}
