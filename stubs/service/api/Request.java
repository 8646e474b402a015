/* Stand-in for the hybrid bridge's service API (outside code): a page's call of a feature. */
package service.api;

public class Request {
    private final String mAction;
    private final String mRawParams;

    public Request(String action, String rawParams) {
        mAction = action;
        mRawParams = rawParams;
    }

    public String getAction() {
        return mAction;
    }

    /** The call's parameters, a JSON object's text. */
    public String getRawParams() {
        return mRawParams;
    }
}
