/*
 * Holds the one distribute log processor of the SDK's gateway.
 */
package com.dc.angry.abstraction.gateway.newlog;

public class DistributeLogProcessorDelegate {
    private static final DistributeLogProcessor SDK_PROCESSOR = new DistributeLogProcessor(NewDistributeLog.GATEWAY_TYPE_SDK);

    private DistributeLogProcessorDelegate() {
    }

    public static DistributeLogProcessor sdkProcessor() {
        return SDK_PROCESSOR;
    }
}
