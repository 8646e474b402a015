package com.xiaomi.payment.alipay;

/**
 * Reads the answer of Alipay's PayTask.pay: "resultStatus={STATUS};memo={...};result={...}", the
 * result holding the order's fields with success="true" when the order was paid.
 */
public class ResultChecker {

    private final String mTradeStatus;
    private final String mSuccess;

    public ResultChecker(String content) {
        // The status stops at the first "}" after its key, braces kept:
        // "resultStatus={9000};memo={};result={...}" gives "{9000}".
        mTradeStatus = field(content, "resultStatus=", false);
        // The result runs to the last "}" of the whole answer, so braces inside it stay in.
        String result = field(content, "result=", true);
        // Null when there is no result, no success key or no closing quote.
        mSuccess = result == null ? null : quoted(result, "success=\"");
    }

    /** The status with its braces, such as "{9000}" (paid) or "{6001}" (cancelled). */
    public String getTradeStatus() {
        return mTradeStatus;
    }

    /** "true" when the result says the order succeeded. */
    public String getSuccess() {
        return mSuccess;
    }

    /** The "{...}" after the key: up to the first "}", or for the last field, the last "}". */
    private static String field(String content, String key, boolean last) {
        int start = content.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        // A "}" before the key, or none at all (-1), makes end < start and gives null.
        int end = last ? content.lastIndexOf('}') : content.indexOf('}', start);
        return end < start ? null : content.substring(start, end + 1);
    }

    private static String quoted(String text, String key) {
        int start = text.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = text.indexOf('"', start);
        return end < 0 ? null : text.substring(start, end);
    }
}
