package com.dc.angry.api.service.internal;

/** Manages the SDK's event actions. */
public interface IDCEventManagerService {
    void addEventAction();
}
