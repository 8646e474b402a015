/*
 * Stand-in for the vendor account SDK's InvalidPhoneOrTicketException, which can't be had here: the phone number or its verification ticket is wrong.
 */
package com.xiaomi.accountsdk.account.exception;

public class InvalidPhoneOrTicketException extends Exception {
    public InvalidPhoneOrTicketException(String message) {
        super(message);
    }
}
