/*
 * Stand-in for the vendor account SDK's RegisterUserInfo, which can't be had here: the account
 * server's answer on a phone being registered. Status 0: no account has the phone; 1: an account
 * may have given it up; 2: an account has it.
 */
package com.xiaomi.accountsdk.account.data;

public class RegisterUserInfo {
    private final int mStatus;
    private final String mUserId;
    private final String mUserName;
    private final String mTicketToken;

    public RegisterUserInfo(int status, String userId, String userName, String ticketToken) {
        mStatus = status;
        mUserId = userId;
        mUserName = userName;
        mTicketToken = ticketToken;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getTicketToken() {
        return mTicketToken;
    }

    /** The account's avatar address; the stand-in's accounts have none. */
    public String getAvartarAddress() {
        return null;
    }
}
