/*
 * Looks up a service object by its class, answering an instance of that type.
 */
package com.dc.angry.api.gateway;

public interface IBackendService {
    <T> T getService(Class<T> cls);
}
