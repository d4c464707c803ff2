/*
 * Fixes how the NoneCompressor is registered. It is an ICompressHandler on path net, and the extra
 * label NONE_COMPRESS sets it apart from the GZIP and ZSTD handlers on that path. The instance
 * comes from the provider's getSingleTon, and the load, start and unload hooks do nothing.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.List;

public class NoneCompressMetadata extends ServiceProviderMetadata {
    public NoneCompressMetadata(InstanceProvider provider, List findings) {
      this.path = "net";
      this.serviceType = ICompressHandler.class;
      this.extra = "NONE_COMPRESS";
      this.serviceGetter = provider::getSingleTon;
      this.initialType = InitialType.JUST;
      this.serviceFindings = findings;
      this.onLoadAction = (ignored, configManager) -> { };
      this.onStartAction = (ignored1) -> { };
      this.onUnloadAction = (ignored2) -> { };
    }
  }
