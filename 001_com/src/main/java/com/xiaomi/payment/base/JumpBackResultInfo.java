/*
 * Parcelable carrier of a result passed back across steps: a result code, an optional Bundle of
 * data, a tag string and whether to close at once. The private Parcel constructor reads the fields
 * in the exact order writeToParcel writes them.
 */
package com.xiaomi.payment.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

class JumpBackResultInfo implements Parcelable {
    int mResultCode;

    Bundle mData;

    String mFlag;

    boolean mClose;

    public JumpBackResultInfo(int resultCode, Bundle data, String tag, boolean closeNow) {
        mResultCode = resultCode;
        mData = data;
        mFlag = tag;
        mClose = closeNow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mResultCode);
        // An int marker comes before the bundle so that a null mData can be recognized on reading:
        // 0 means absent, 1 means a bundle follows.
        if (mData != null) {
            out.writeInt(1);
            mData.writeToParcel(out, 0);
        } else {
            out.writeInt(0);
        }
        out.writeString(mFlag);
        out.writeByte((byte) (mClose ? 1 : 0));
    }

    public static final Parcelable.Creator<JumpBackResultInfo> CREATOR
            = new Parcelable.Creator<JumpBackResultInfo>() {
        @Override
        public JumpBackResultInfo createFromParcel(Parcel in) {
            return new JumpBackResultInfo(in);
        }

        @Override
        public JumpBackResultInfo[] newArray(int size) {
            return new JumpBackResultInfo[size];
        }
    };

    private JumpBackResultInfo(Parcel in) {
        mResultCode = in.readInt();
        // Mirrors the marker written above; without it, readBundle would be tried on data that is
        // not a bundle.
        if (in.readInt() != 0) {
            mData = in.readBundle();
        } else {
            mData = null;
        }
        mFlag = in.readString();
        mClose = in.readByte() != 0;
    }
}
