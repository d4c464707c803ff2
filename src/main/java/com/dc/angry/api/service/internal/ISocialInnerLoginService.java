package com.dc.angry.api.service.internal;

/**
 * The SDK's side of a social login service: whether it is the login of the package's channel.
 */
public interface ISocialInnerLoginService {
    boolean isChannel();

    void setIsChannel(boolean isChannel);
}
