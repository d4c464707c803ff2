/*
 * Declares an empty final class with no members, so it adds no behavior.
 */
package com.dc.angry.api.service.external;

public final class ICustomerService$CustomerServiceEx_IA {}
