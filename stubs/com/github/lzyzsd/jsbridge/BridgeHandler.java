// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served): a handler the page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    /** data: what the page sent; function: answers the page's callback (may be left unused). */
    void handler(String data, CallBackFunction function);
}
