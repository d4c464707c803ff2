package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.external.ICustomerService;

import com.dc.angry.api.service.external.IPayService;

/**
 * Game information the SDK keeps: the last role the game reported.
 */
public interface IGameInfoCacheService {
    IPayService.Role getCachedRoleInfo();

    void cacheCustomerInfo(ICustomerService.CustomerInfo customerInfo);

    void cacheRoleInfo(IPayService.Role roleInfo);

    ICustomerService.CustomerInfo getCachedCustomerInfo();
}
