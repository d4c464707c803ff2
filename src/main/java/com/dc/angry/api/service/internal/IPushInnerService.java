package com.dc.angry.api.service.internal;

/** The SDK's inner push service. */
public interface IPushInnerService {
}
