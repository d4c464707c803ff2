/*
 * Fires an event that carries one value to its subscribers.
 */
package com.dc.angry.api.interfaces;

public interface IEventDispatcher1<T> {
    void dispatch(T value);
}
