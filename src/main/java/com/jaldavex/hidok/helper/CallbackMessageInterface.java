/*
 * Callback that receives a single message string.
 */
package com.jaldavex.hidok.helper;

public interface CallbackMessageInterface {
    void run(String message);
}
