/*
 * Declares no methods of its own; it exists only as a service type.
 */
package com.dc.angry.api.service.internal;

public interface IPluginService {
}
