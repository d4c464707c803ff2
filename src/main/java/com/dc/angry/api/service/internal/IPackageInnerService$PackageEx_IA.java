/*
 * Empty final class with no members or behaviour.
 */
package com.dc.angry.api.service.internal;

public final class IPackageInnerService$PackageEx_IA {}
