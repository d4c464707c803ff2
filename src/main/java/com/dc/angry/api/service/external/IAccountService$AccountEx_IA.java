/*
 * Declares an empty final class with no members, so it carries no behavior.
 */
package com.dc.angry.api.service.external;

public final class IAccountService$AccountEx_IA {}
