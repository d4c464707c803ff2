/*
 * The SDK-side face of the event service; no caller in the tree names a method of it.
 */
package com.dc.angry.api.service.internal;

public interface IEventInnerService {
}
