/*
 * Treats a gateway exception as a token error only when its plugin code is between 230 and 233
 * inclusive; a null plugin code is never a token error.
 */
package com.dc.angry.abstraction.abs.exception;

import com.dc.angry.api.gateway.IBaseGatewayService;

public class ExceptionUtil {
    public static boolean isGatewayTokenError(IBaseGatewayService.GatewayEx ex) {
        if (ex.getPluginCode() == null) {
            return false;
        } else {
            return ex.getPluginCode() >= 230 && ex.getPluginCode() <= 233;
        }
    }
}
