/*
 * IEngineLogService, holding the injected backend log service. No caller in the tree names a
 * method of this service, so it declares none.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.ano.ServiceProvider;

@ServiceProvider(IEngineLogService.class)
public class EngineLogService implements IEngineLogService {
    IBackendLogService mBackendLogService;
}
