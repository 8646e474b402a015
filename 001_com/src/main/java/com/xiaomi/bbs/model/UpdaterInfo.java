/*
 * Holds the result of an update check, with the download URL, version, a force flag and
 * description strings filled by Gson. It also carries that result between Android components as a
 * Parcelable. getDescList wraps each raw string in a DescType and caches the list, and
 * writeToParcel always writes that derived list. After unparceling, only mDescList is set and
 * updateDesc stays null. The field order in writeToParcel must match createFromParcel exactly.
 */
package com.xiaomi.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdaterInfo implements Parcelable {

    public boolean mUpdate = false;

    @SerializedName("apkurl")
    public String mUpdateUrl;

    @SerializedName("version")
    public String mVersion;

    @SerializedName("forceUpdate")
    public boolean mForce;

    public ArrayList<String> updateDesc;

    private ArrayList<DescType> mDescList;

    /**
     * Returns the cached list if one exists, otherwise builds it from updateDesc; for example
     * ["a","b"] gives two DescType with mDesc "a" and "b" and a null mDescType. Returns null when
     * both lists are null.
     */
    public ArrayList<DescType> getDescList() {
        if (mDescList != null) return mDescList;
        if (updateDesc != null) {
            mDescList = new ArrayList<DescType>();
            for (int i = 0; i < updateDesc.size(); i++) {
                DescType desc = new DescType();
                desc.mDesc = updateDesc.get(i);
                mDescList.add(desc);
            }
        }
        return mDescList;
    }

    public void setDescList(ArrayList<DescType> descList) {
        this.mDescList = descList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUpdateUrl);
        dest.writeString(mVersion);
        dest.writeByte((byte) (mForce ? 1 : 0));
        dest.writeByte((byte) (mUpdate ? 1 : 0));
        // Each DescType is written as a Serializable value, so its fields travel through Java
        // serialization.
        dest.writeList(getDescList());
    }

    public static final Parcelable.Creator<UpdaterInfo> CREATOR = new Parcelable.Creator<UpdaterInfo>() {

        @Override
        public UpdaterInfo[] newArray(int size) {
            return new UpdaterInfo[size];
        }

        @Override
        public UpdaterInfo createFromParcel(Parcel source) {
            UpdaterInfo updaterInfo = new UpdaterInfo();
            updaterInfo.mUpdateUrl = source.readString();
            updaterInfo.mVersion = source.readString();
            updaterInfo.mForce = source.readByte() != 0;
            updaterInfo.mUpdate = source.readByte() != 0;
            // readList adds into an existing list, so one must be created before reading.
            updaterInfo.mDescList = new ArrayList<DescType>();
            source.readList(updaterInfo.mDescList, DescType.class.getClassLoader());
            return updaterInfo;
        }
    };

    @Override
    public String toString() {
        // Calling getDescList here can build and cache mDescList as a side effect.
        return "UpdaterInfo{" +
                "mDescList=" + getDescList() +
                ", mUpdateUrl='" + mUpdateUrl + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mForce=" + mForce +
                '}';
    }

    public static class DescType implements Serializable {

        public String mDesc;

        public String mDescType;

        @Override
        public String toString() {
            return "DescType{" +
                    "mDesc='" + mDesc + '\'' +
                    ", mDescType='" + mDescType + '\'' +
                    '}';
        }
    }
}
