/*
 * Stand-in for the account SDK's PhoneTokenRegisterParams (the vendor's SDK, which can't be had
 * here): registering a phone by the code texted to it, with a password when the user set one.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneTokenRegisterParams implements Parcelable {
    public final String phone;
    public final String ticket;
    public final String password;
    public final String region;
    public final ActivatorPhoneInfo activatorPhoneInfo;

    private PhoneTokenRegisterParams(Builder builder) {
        phone = builder.phone;
        ticket = builder.ticket;
        password = builder.password;
        region = builder.region;
        activatorPhoneInfo = builder.activatorPhoneInfo;
    }

    public static Builder copyFrom(PhoneTokenRegisterParams params) {
        Builder builder = new Builder().phoneTicket(params.phone, params.ticket)
                .password(params.password).region(params.region);
        builder.activatorPhoneInfo = params.activatorPhoneInfo;
        return builder;
    }

    public static class Builder {
        private String phone;
        private String ticket;
        private String password;
        private String region;
        private ActivatorPhoneInfo activatorPhoneInfo;

        public Builder phoneTicket(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        /** The number of the SIM that the phone-number service gave. */
        public Builder phoneHashActivatorToken(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            this.phone = activatorPhoneInfo.phone;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public PhoneTokenRegisterParams build() {
            return new PhoneTokenRegisterParams(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(ticket);
        dest.writeString(password);
        dest.writeString(region);
        dest.writeParcelable(activatorPhoneInfo, flags);
    }

    public static final Creator<PhoneTokenRegisterParams> CREATOR = new Creator<PhoneTokenRegisterParams>() {
        @Override
        public PhoneTokenRegisterParams createFromParcel(Parcel source) {
            Builder builder = new Builder().phoneTicket(source.readString(), source.readString())
                    .password(source.readString()).region(source.readString());
            builder.activatorPhoneInfo = source.readParcelable(ActivatorPhoneInfo.class.getClassLoader());
            return builder.build();
        }

        @Override
        public PhoneTokenRegisterParams[] newArray(int size) {
            return new PhoneTokenRegisterParams[size];
        }
    };
}
