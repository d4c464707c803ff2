/*
 * A method-free interface; an implementing class takes on no obligations.
 */
package com.dc.angry.api.service.helper;

public interface IInvokerInterceptHelper {
}
