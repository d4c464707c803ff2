/*
 * init() gives the metadata of each service that one generated provider offers.
 */
package com.dc.angry.base.apt.api;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;

public interface IGenProvider {
    ServiceProviderMetadata[] init();
}
