/* Stand-in for the hybrid bridge's service API (outside code): where a call's answer arrives. */
package service.api;

public class ResultFuture {
    private CallResult mResult;

    public synchronized void setResult(CallResult result) {
        mResult = result;
        notifyAll();
    }

    public synchronized CallResult getResult() {
        return mResult;
    }
}
