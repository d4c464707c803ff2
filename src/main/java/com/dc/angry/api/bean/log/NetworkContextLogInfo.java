/*
 * A network-context entry for the backend log (type_network_context); sent as it is.
 */
package com.dc.angry.api.bean.log;

public class NetworkContextLogInfo extends AbsLogInfo {
}
