package com.xiaomi.payment.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

/**
 * Per-fragment state saved in a Parcel; field order must match exactly between writeToParcel and
 * createFromParcel.
 */
class FragmentInfo implements Parcelable {
    public static final Parcelable.Creator<FragmentInfo> CREATOR = new Parcelable.Creator<FragmentInfo>() {
        @Override
        public FragmentInfo[] newArray(int arg0) {
            return new FragmentInfo[arg0];
        }

        @Override
        public FragmentInfo createFromParcel(Parcel arg0) {
            FragmentInfo conf = new FragmentInfo();
            conf.mToken = arg0.readString();
            // The flag set goes through Java serialization, so it arrives as a new HashSet
            // instance.
            conf.mFlags = (HashSet<String>) arg0.readSerializable();
            // Booleans are stored as one byte each, 1 for true and 0 for false.
            conf.mHidden = arg0.readByte() != 0;
            conf.mResultToPrevActivity = arg0.readByte() != 0;
            conf.mResultTo = arg0.readString();
            conf.mRequestCode = arg0.readInt();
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
    public void writeToParcel(Parcel arg0, int arg1) {
        // Write order must stay token, flags, hidden, result-to-previous, result target, request
        // code to match the reader.
        arg0.writeString(mToken);
        arg0.writeSerializable(mFlags);
        arg0.writeByte((byte) (mHidden ? 1 : 0));
        arg0.writeByte((byte) (mResultToPrevActivity ? 1 : 0));
        arg0.writeString(mResultTo);
        arg0.writeInt(mRequestCode);
    }
}
