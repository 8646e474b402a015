/*
 * Stand-in for the account SDK's SendPhoneTicketParams (the vendor's SDK, which can't be had
 * here): the phone to text a sign-in code to, with the captcha typed when the server asked for one.
 */
package com.xiaomi.accountsdk.account.data;

public class SendPhoneTicketParams {
    public final String phone;
    public final String serviceId;
    public final String captchaCode;
    public final String ick;

    private SendPhoneTicketParams(Builder builder) {
        phone = builder.phone;
        serviceId = builder.serviceId;
        captchaCode = builder.captchaCode;
        ick = builder.ick;
    }

    public static Builder copyFrom(SendPhoneTicketParams params) {
        return new Builder().phone(params.phone).serviceId(params.serviceId)
                .captchaCode(params.captchaCode, params.ick);
    }

    public static class Builder {
        private String phone;
        private String serviceId;
        private String captchaCode;
        private String ick;

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        /** The number of the SIM that the phone-number service gave. */
        public Builder phoneHashActivatorToken(ActivatorPhoneInfo activatorPhoneInfo) {
            return phone(activatorPhoneInfo.phone);
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder captchaCode(String captchaCode, String ick) {
            this.captchaCode = captchaCode;
            this.ick = ick;
            return this;
        }

        public SendPhoneTicketParams build() {
            return new SendPhoneTicketParams(this);
        }
    }
}
