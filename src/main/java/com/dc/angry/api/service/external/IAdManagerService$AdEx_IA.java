/*
 * Declares an empty final class without fields, methods or constructors.
 */
package com.dc.angry.api.service.external;

public final class IAdManagerService$AdEx_IA {}
