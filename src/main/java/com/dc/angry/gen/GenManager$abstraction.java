/*
 * Contributes the providers of the abstraction module (AKLogger, published as IThirdSdkService, and
 * the Google Play pay service) and
 * declares no service routes, in the same two-method shape as GenManager$inner.
 */
package com.dc.angry.gen;

import com.dc.angry.abstraction.impl.log.Provider$com$dc$angry$abstraction$impl$log$AKLogger;
import com.dc.angry.abstraction.impl.pay.Provider$com$dc$angry$abstraction$impl$pay$GooglePayService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$abstraction implements IGenManager {

    @Override
    public Map<Type, String> getServiceDefines() {
        return new HashMap<>();
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$abstraction$impl$log$AKLogger(),
                new Provider$com$dc$angry$abstraction$impl$pay$GooglePayService()
        };
    }

}
