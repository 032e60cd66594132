// Stand-in for the Weex page engine's callback into page script (Weex is not served here): with no
// script here, whoever plays the page implements it.
package com.taobao.weex.bridge;

/**
 * Lacks Weex's invokeAndKeepAlive.
 */
public interface JSCallback {

    /** Answers once; the callback is spent. */
    void invoke(Object data);
}
