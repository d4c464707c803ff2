/*
 * Supplies the framework with one metadata entry that registers ZstdCompressor through an
 * InstanceProvider, with an empty findings list, under the settings that ZstdCompressMetadata
 * fixes.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;

public class Provider$com$dc$angry$inner$data$compress$ZstdCompressHandler implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        return new ServiceProviderMetadata[] {new ZstdCompressMetadata(new InstanceProvider<>(
                ZstdCompressor::new), new ArrayList<>())};
    }
}
