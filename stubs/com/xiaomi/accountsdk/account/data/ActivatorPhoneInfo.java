/*
 * Stand-in for the account SDK's ActivatorPhoneInfo (the vendor's SDK, which can't be had here):
 * the phone number of the SIM in a slot, as the phone-number service gave it.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivatorPhoneInfo implements Parcelable {
    public final String phone;
    public final int slotId;

    public ActivatorPhoneInfo(String phone, int slotId) {
        this.phone = phone;
        this.slotId = slotId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeInt(slotId);
    }

    public static final Creator<ActivatorPhoneInfo> CREATOR = new Creator<ActivatorPhoneInfo>() {
        @Override
        public ActivatorPhoneInfo createFromParcel(Parcel source) {
            return new ActivatorPhoneInfo(source.readString(), source.readInt());
        }

        @Override
        public ActivatorPhoneInfo[] newArray(int size) {
            return new ActivatorPhoneInfo[size];
        }
    };
}
