/*
 * Stand-in for the Huafubao SMS pay SDK's listener (outside code that can't be had here).
 */
package com.umpay.huafubao;

public interface HuafubaoListener {
    void onResult(String resultCode, String orderId);

    boolean onError(int errorCode, String errorMsg);
}
