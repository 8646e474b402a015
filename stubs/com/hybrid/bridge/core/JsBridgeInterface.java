/* Stand-in for the hybrid SDK's object that a page reaches as window.MiuiJsBridge (outside code). */
package com.hybrid.bridge.core;

public class JsBridgeInterface {
    private final JsBridge bridge;

    public JsBridgeInterface(JsBridge bridge) {
        this.bridge = bridge;
    }
}
