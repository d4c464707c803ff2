/*
 * Where the route data in use comes from: the region router's answer (APP_ROUTE) or, until that
 * arrives, the configured hosts (WEB_CONFIG).
 */
package com.dc.angry.abstraction.gateway.bean;

public enum RouteStage {
    APP_ROUTE, WEB_CONFIG
}
