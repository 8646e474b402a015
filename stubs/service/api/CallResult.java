/*
 * Stand-in for the hybrid bridge's service API (outside code): a feature call's answer to the
 * page, code 0 with data on success, else an error code and message.
 */
package service.api;

public class CallResult {
    private final int mCode;
    private final String mMessage;
    private final Object mData;

    public CallResult(Object data) {
        this(0, "success", data);
    }

    public CallResult(int code) {
        this(code, null, null);
    }

    public CallResult(int code, String message) {
        this(code, message, null);
    }

    private CallResult(int code, String message, Object data) {
        mCode = code;
        mMessage = message;
        mData = data;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getData() {
        return mData;
    }
}
