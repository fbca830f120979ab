/*
 * Generic callback that receives one value of type `T`.
 */
package com.jaldavex.hidok.helper;

public interface CallbackObjectInterface<T> {
    void run(T value);
}
