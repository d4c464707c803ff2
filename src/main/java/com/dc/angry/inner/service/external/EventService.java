/*
 * IEventService and IEventInnerService, one instance registered for both, holding the injected
 * IGameInfoCacheService. No caller in the tree names a method of either interface.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;

@ServiceProviders({
        @ServiceProvider(IEventService.class),
        @ServiceProvider(IEventInnerService.class)
})
public class EventService implements IEventService, IEventInnerService {
    IGameInfoCacheService mGameInfoCacheService;
}
