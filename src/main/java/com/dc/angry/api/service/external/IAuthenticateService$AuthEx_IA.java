/*
 * Declares an empty final class that holds no members and no behavior.
 */
package com.dc.angry.api.service.external;

public final class IAuthenticateService$AuthEx_IA {}
