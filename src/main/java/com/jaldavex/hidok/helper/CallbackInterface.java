/*
 * Callback with no argument and no result, invoked through `run`.
 */
package com.jaldavex.hidok.helper;

public interface CallbackInterface {
    void run();
}
