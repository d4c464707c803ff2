/*
 * Fires an event that carries no value to its subscribers.
 */
package com.dc.angry.api.interfaces;

public interface IEventDispatcher0 {
    void dispatch();
}
