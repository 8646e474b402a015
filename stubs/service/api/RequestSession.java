/* Stand-in for the hybrid bridge's service API (outside code): a call and where its answer goes. */
package service.api;

public class RequestSession {
    private final Request mRequest;
    private final ResultFuture mFuture = new ResultFuture();

    public RequestSession(Request request) {
        mRequest = request;
    }

    public Request getRequest() {
        return mRequest;
    }

    public ResultFuture getFuture() {
        return mFuture;
    }
}
