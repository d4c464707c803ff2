package com.dc.angry.api.service.internal;

/** A module that starts an outside SDK; it has no calls of its own. */
public interface IThirdSdkService {
}
