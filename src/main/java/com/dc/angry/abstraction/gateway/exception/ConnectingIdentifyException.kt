/*
 * Marks a connect attempt refused because another one is already running.
 */
package com.dc.angry.abstraction.gateway.exception

class ConnectingIdentifyException : RuntimeException()
