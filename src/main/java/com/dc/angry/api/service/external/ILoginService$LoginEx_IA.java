/*
 * An empty final class with no fields or methods.
 */
package com.dc.angry.api.service.external;

public final class ILoginService$LoginEx_IA {}
