/*
 * Stand-in for the account SDK's PhoneTicketLoginParams (the vendor's SDK, which can't be had
 * here): signing in by a phone and the code texted to it, or by a SIM's number that the
 * phone-number service has verified.
 */
package com.xiaomi.accountsdk.account.data;

public class PhoneTicketLoginParams {
    public final String phone;
    public final String ticket;
    public final String serviceId;
    public final ActivatorPhoneInfo activatorPhoneInfo;

    private PhoneTicketLoginParams(Builder builder) {
        phone = builder.phone;
        ticket = builder.ticket;
        serviceId = builder.serviceId;
        activatorPhoneInfo = builder.activatorPhoneInfo;
    }

    public static Builder copyFrom(PhoneTicketLoginParams params) {
        Builder builder = new Builder().phoneTicket(params.phone, params.ticket).serviceId(params.serviceId);
        builder.activatorPhoneInfo = params.activatorPhoneInfo;
        return builder;
    }

    public static class Builder {
        private String phone;
        private String ticket;
        private String serviceId;
        private ActivatorPhoneInfo activatorPhoneInfo;

        public Builder phoneTicket(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        public Builder verifiedActivatorPhone(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            this.phone = activatorPhoneInfo.phone;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public PhoneTicketLoginParams build() {
            return new PhoneTicketLoginParams(this);
        }
    }
}
